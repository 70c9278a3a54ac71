/*
 * getIntegerValueByParamConfig builds on getCacheValue, which never returns null.
 */
package kd.imc.bdm.common.helper;

import kd.imc.bdm.common.util.ImcConfigUtil;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * 单项参数配置：bdm_config 中配置类型与配置项同名的配置
 */
public class ConfigCacheHelper {

    public static String getCacheValue(String key) {
        return StringUtils.defaultString(ImcConfigUtil.getValue(key, key));
    }

    /**
     * 整数参数，未配置或不是整数时为 0
     */
    public static int getIntegerValueByParamConfig(String key) {
        // The value is trimmed before parsing, so " 15 " gives 15, while abc or an empty value
        // gives 0.
        return NumberUtils.toInt(StringUtils.trim(getCacheValue(key)));
    }
}
