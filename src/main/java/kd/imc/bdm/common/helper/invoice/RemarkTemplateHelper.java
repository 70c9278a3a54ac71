/*
 * Fills a localized remark template with the red info sheet number and the original blue invoice
 * code and number.
 */
package kd.imc.bdm.common.helper.invoice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;

/**
 * 发票备注模板
 */
public class RemarkTemplateHelper {

    /** 红字信息表开具红票的备注：信息表编号及对应蓝票代码号码，后接申请原因 */
    public static String generateRedInfoRemark(DynamicObject redInfo) {
        // The text comes from ResManager under key RemarkTemplateHelper_0. Positional %1$s to %3$s
        // keep the arguments correct if a translation reorders them.
        return String.format(ResManager.loadKDString("开具红字发票信息表编号:%1$s。对应正数发票代码:%2$s,号码:%3$s ",
                        "RemarkTemplateHelper_0", "imc-bdm-common"), redInfo.getString("infocode"),
                redInfo.getString("originalinvoicecode"), redInfo.getString("originalinvoiceno"));
    }
}
