/*
 * Creates a buyer title from an issued invoice when the organization enables saving from bills. It
 * reads the setting and returns early if the setting is off or absent, or if the buyer name is
 * blank. It skips buyers whose name already exists for the organization; otherwise it saves a new
 * title built from the buyer fields.
 */
package kd.imc.bdm.common.helper;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.util.DynamicObjectUtil;

/**
 * 按设置（bdm_invtitle_setting.savefrombill）从发票保存购方抬头
 */
public class InvTitleSettingHelper {

    public static void dealInvTitleBySetting(DynamicObject invoice) {
        long orgId = DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid"));
        DynamicObject setting = QueryServiceHelper.queryOne("bdm_invtitle_setting", "savefrombill",
                new QFilter("org", "=", orgId).toArray());
        String buyerName = invoice.getString("buyername");
        if (setting == null || !setting.getBoolean("savefrombill") || StringUtils.isBlank(buyerName)) {
            return;
        }
        QFilter filter = ImcBaseDataHelper.getInvTitleFilter(orgId).and("name", "=", buyerName);
        // Duplicates are judged by name within the organization only, so an existing name with a
        // different tax number does not get a second title.
        if (QueryServiceHelper.exists("bdm_invice_title_strate", filter.toArray())) {
            return;
        }
        DynamicObject title = BusinessDataServiceHelper.newDynamicObject("bdm_invice_title_strate");
        // org is set with the long key from orgid, matching the filter used above.
        title.set("org", orgId);
        title.set("name", buyerName);
        title.set("taxno", invoice.getString("buyertaxno"));
        title.set("addr", invoice.getString("buyeraddr"));
        title.set("openingbank", invoice.getString("buyerbank"));
        title.set("mobilephone", invoice.getString("buyerphone"));
        title.set("email", invoice.getString("buyeremail"));
        SaveServiceHelper.save(new DynamicObject[]{title});
    }
}
