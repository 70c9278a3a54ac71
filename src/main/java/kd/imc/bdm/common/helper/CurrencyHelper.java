/*
 * Classifies a currency object as foreign by its number code.
 */
package kd.imc.bdm.common.helper;

import kd.bos.dataentity.entity.DynamicObject;

import org.apache.commons.lang3.StringUtils;

/**
 * 币别
 */
public class CurrencyHelper {

    /** 本位币（人民币）编码 */
    private static final String LOCAL_CURRENCY = "CNY";

    /**
     * 单据币别是否为外币
     */
    public static boolean isFrom(DynamicObject currency) {
        if (currency == null) {
            return false;
        }
        String number = currency.getString("number");
        // A null currency or a blank number counts as local; the comparison ignores case, so cny
        // is local too.
        return StringUtils.isNotBlank(number) && !LOCAL_CURRENCY.equalsIgnoreCase(number);
    }
}
