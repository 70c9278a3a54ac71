/*
 * Looks up the push-mail setting of the invoice's organization, loading only the send type and
 * grouping rule fields.
 */
package kd.imc.bdm.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.util.DynamicObjectUtil;

/**
 * 发票批量推送邮件设置 bdm_push_mail_setting（org 组织，mailsendtype 发送方式：1 定时，mailsendgrouprule 定时发送分组规则）
 */
public class BatchPushMailSettingHelper {

    /**
     * 发票所属组织的邮件推送设置，没有时为 null（即时发送）
     */
    public static DynamicObject matchBatchPushMailSetting(DynamicObject invoice) {
        // orgid may hold an organization object or a key; the utility reduces it to the long key
        // used in the filter.
        long orgId = DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid"));
        return BusinessDataServiceHelper.loadSingle("bdm_push_mail_setting", "mailsendtype,mailsendgrouprule",
                new QFilter("org", "=", orgId).toArray());
    }
}
