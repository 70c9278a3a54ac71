/*
 * Fills the signature fields of a non-invoice bill from its organization's drawer strategy.
 */
package kd.imc.bdm.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.util.DynamicObjectUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 开票人策略 bdm_drawer_strategy（org 组织，drawer 开票人，payee 收款人，reviewer 复核人）
 */
public class DrawerStrategyHelper {

    /**
     * One list serves both as the select fields of the load and as the fields filled, so the two
     * stay aligned.
     */
    private static final String[] DRAWER_FIELDS = {"drawer", "payee", "reviewer"};

    /**
     * 发票以外的单据（如红字信息表，组织字段 org）按组织的开票人策略补全开票人、收款人、复核人
     */
    public static void setOtherObjDrawers(DynamicObject obj) {
        long orgId = DynamicObjectUtil.getDynamicObjectLongValue(obj.get("org"));
        DynamicObject strategy = BusinessDataServiceHelper.loadSingle("bdm_drawer_strategy",
                String.join(",", DRAWER_FIELDS), new QFilter("org", "=", orgId).toArray());
        if (strategy == null) {
            return;
        }
        for (String field : DRAWER_FIELDS) {
            // Only blank fields are filled and values already on the object are kept; with no
            // strategy, nothing changes.
            if (StringUtils.isBlank(obj.getString(field))) {
                obj.set(field, strategy.getString(field));
            }
        }
    }
}
