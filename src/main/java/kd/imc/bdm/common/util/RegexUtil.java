/*
 * Checks the format of email addresses and taxpayer identification numbers.
 */
package kd.imc.bdm.common.util;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * 邮箱、纳税人识别号格式校验
 */
public class RegexUtil {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /** 纳税人识别号：15、17、18 或 20 位数字或大写字母 */
    private static final Pattern NSRSBH = Pattern.compile("^([0-9A-Z]{15}|[0-9A-Z]{17,18}|[0-9A-Z]{20})$");

    public static boolean isEmail(String email) {
        // Trims the input before matching; null returns false.
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    /**
     * @param allowEmpty 为空时是否算合法
     */
    public static boolean isNsrsbh(String taxNo, boolean allowEmpty) {
        if (StringUtils.isBlank(taxNo)) {
            return allowEmpty;
        }
        // The input is not trimmed and the match is case-sensitive, so lowercase letters or a
        // length of 16 or 19 fail.
        return NSRSBH.matcher(taxNo).matches();
    }
}
