/*
 * Narrows the org's red confirmation bill filter from ImcBaseDataHelper to the bill whose number
 * equals infoCode.
 */
package kd.imc.bdm.common.helper;

import kd.bos.orm.query.QFilter;

/**
 * 红字确认单查询条件
 */
public class RedConfirmHelper {

    /** 组织可用的红字确认单中编号为 infoCode 的 */
    public static QFilter getFilter(String infoCode, long orgId) {
        return ImcBaseDataHelper.getRedConfirmFilter(orgId).and("number", "=", infoCode);
    }
}
