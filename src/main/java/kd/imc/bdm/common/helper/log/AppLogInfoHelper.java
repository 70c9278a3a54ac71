/*
 * Builds an AppLogInfo holding the operation name, description, org, app and form id. It is only
 * returned; nothing here writes it to a log.
 */
package kd.imc.bdm.common.helper.log;

import kd.bos.log.api.AppLogInfo;

/**
 * 应用操作日志
 */
public class AppLogInfoHelper {

    public static AppLogInfo buildLogInfo(String opName, String msg, long orgId, String appNumber, String formId) {
        AppLogInfo logInfo = new AppLogInfo();
        logInfo.setOpName(opName);
        logInfo.setOpDescription(msg);
        logInfo.setOrgID(orgId);
        logInfo.setBizAppID(appNumber);
        logInfo.setBizObjID(formId);
        return logInfo;
    }
}
