/*
 * Treats two buyer names as equal when they match after trimming, with null counted as empty, and
 * after removing every "(个人)" marker in either ASCII or full-width parentheses.
 */
package kd.imc.sim.common.utils;

import org.apache.commons.lang3.StringUtils;

/**
 *  购方名称匹配
 */
public class BuyerNameCampareUtil {

    public static boolean compareBuyerName(String buyerName, String checkBuyerName) {
        checkBuyerName = StringUtils.trimToEmpty(checkBuyerName)
                .replaceAll("\\(个人\\)","").replaceAll("（个人）", "");
        buyerName = StringUtils.trimToEmpty(buyerName)
                .replaceAll("\\(个人\\)","").replaceAll("（个人）", "");
        return checkBuyerName.equals(buyerName);
    }
}
