/*
 * Loads the whole issuing-parameter record of one organization through a single org-equals filter;
 * callers handle the null case themselves.
 */
package kd.imc.bdm.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 开票参数设置（bdm_issue_inv_setting）
 */
public class IssueInvSettingHelper {

    /** 组织的开票参数设置，未设置时为 null */
    public static DynamicObject getIssueInvSetting(long orgId) {
        return BusinessDataServiceHelper.loadSingle("bdm_issue_inv_setting", new QFilter("org", "=", orgId).toArray());
    }
}
