/*
 * Reads configuration values from the bdm_config entity in three ways: one at a time, all values
 * of one type, or by an enum that supplies the type, the key and a fallback default. Each call
 * queries the entity directly.
 */
package kd.imc.bdm.common.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.enums.CacheKeyEnum;

/**
 * 发票云参数配置：bdm_config 一行一项（configtype 配置类型，configkey 配置项，configvalue 配置值）
 */
public class ImcConfigUtil {

    private static final String ENTITY = "bdm_config";

    /**
     * 配置值，未配置时为 null
     */
    public static String getValue(String configType, String configKey) {
        DynamicObject config = QueryServiceHelper.queryOne(ENTITY, "configvalue",
                new QFilter("configtype", "=", configType).and("configkey", "=", configKey).toArray());
        // A missing row gives null, which the enum overload replaces with its default.
        return config == null ? null : config.getString("configvalue");
    }

    /**
     * 配置类型下的全部配置项：配置项 -> 配置值
     */
    public static Map<String, String> getValue(String configType) {
        // The initial capacity of 8 is only a sizing hint; the map grows as needed.
        Map<String, String> values = new HashMap<>(8);
        for (DynamicObject config : QueryServiceHelper.query(ENTITY, "configkey,configvalue",
                new QFilter("configtype", "=", configType).toArray())) {
            // If the same key appears in more than one row, the row read last wins.
            values.put(config.getString("configkey"), config.getString("configvalue"));
        }
        return values;
    }

    /**
     * 按枚举的配置类型、配置项取值，未配置时取枚举的默认值
     */
    public static String getValue(CacheKeyEnum cacheKey) {
        String value = getValue(cacheKey.getConfigType(), cacheKey.getConfigKey());
        // Only a missing row falls back to the default; a row that exists is returned even if its
        // value is blank.
        return value == null ? cacheKey.getDefaultValue() : value;
    }
}
