/*
 * Tells whether an organization may send text messages: true only when its setting row exists and
 * msgsendauth is set.
 */
package kd.imc.bdm.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 短信发送权限（bdm_msg_auth_setting.msgsendauth，默认无权限）
 */
public class MsgSendAuthHelper {

    public static boolean msgSendAuthByOrgId(long orgId) {
        DynamicObject setting = QueryServiceHelper.queryOne("bdm_msg_auth_setting", "msgsendauth",
                new QFilter("org", "=", orgId).toArray());
        return setting != null && setting.getBoolean("msgsendauth");
    }
}
