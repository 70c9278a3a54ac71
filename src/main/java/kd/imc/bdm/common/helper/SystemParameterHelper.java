/*
 * Reads per-organization parameters stored as fields of one bdm_system_parameter record, selected
 * by org and by app code "bdm" or "sim". Each of the three typed getters loads that record again.
 * A missing record is replaced by a new empty object, so the caller gets field defaults instead of
 * a null dereference.
 */
package kd.imc.bdm.common.helper;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 组织的系统参数：bdm_system_parameter 每个组织、每个应用（bdm/sim）一条，参数为其字段
 */
public class SystemParameterHelper {

    private static final String ENTITY = "bdm_system_parameter";

    public static String getBdmParameter(long orgId, String key) {
        return getParameter(orgId, "bdm").getString(key);
    }

    public static boolean getBdmParameterBoolean(long orgId, String key) {
        return getParameter(orgId, "bdm").getBoolean(key);
    }

    public static BigDecimal getSimParameterBigDecimal(long orgId, String key) {
        return getParameter(orgId, "sim").getBigDecimal(key);
    }

    /** 未设置时返回空参数（各参数取默认值） */
    private static DynamicObject getParameter(long orgId, String app) {
        // No caching here: reading several keys costs one database query per key.
        DynamicObject parameter = BusinessDataServiceHelper.loadSingle(ENTITY,
                new QFilter("org", "=", orgId).and("app", "=", app).toArray());
        // The new object is never saved; it only supplies default field values when the org has no
        // record for the app.
        return parameter == null ? BusinessDataServiceHelper.newDynamicObject(ENTITY) : parameter;
    }
}
