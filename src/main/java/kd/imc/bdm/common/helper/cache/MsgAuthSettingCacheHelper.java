/*
 * Reads an org's checkphone setting from bdm_msg_auth_setting on every call. The code holds no
 * cache despite the class name.
 */
package kd.imc.bdm.common.helper.cache;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.constant.CheckPhoneEnum;

/**
 * 组织的消息设置（bdm_msg_auth_setting）
 */
public class MsgAuthSettingCacheHelper {

    /** 电子发票购方手机邮箱校验设置，未设置时为默认（必填其一） */
    public static String getCacheCheckPhoneByOrgId(long orgId) {
        DynamicObject setting = QueryServiceHelper.queryOne("bdm_msg_auth_setting", "checkphone",
                new QFilter("org", "=", orgId).toArray());
        // A missing record and a blank value both fall back to the CheckPhoneEnum.DEFAULT code, so
        // the result is never blank.
        String checkPhone = setting == null ? "" : setting.getString("checkphone");
        return StringUtils.isBlank(checkPhone) ? CheckPhoneEnum.DEFAULT.getCode() : checkPhone;
    }
}
