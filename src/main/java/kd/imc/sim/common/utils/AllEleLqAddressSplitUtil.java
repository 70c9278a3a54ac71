/*
 * Splits a Chinese address into province, city, area and detail with a single regular expression.
 * Addresses beginning with one of two special prefixes use a second expression, and on no match
 * the whole text is kept as detail.
 */
package kd.imc.sim.common.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.imc.sim.common.untrans.SimConstellationUntrans;

import org.apache.commons.lang3.StringUtils;

/**
 * 乐企特定业务地址切分：省份 province、地市 city、区县 area、详细地址 detail
 */
public class AllEleLqAddressSplitUtil {

    /**
     * Both expressions must define the named groups province, city, area and detail, because split
     * reads each by name and Matcher.group throws IllegalArgumentException for an unknown group.
     */
    private static final Pattern ADDRESS = Pattern.compile(SimConstellationUntrans.AllEleLqAddressSplitUtil_01);

    /** 海南省、重庆市下直接设县，县也按地市切分 */
    private static final Pattern COUNTY_AS_CITY_ADDRESS = Pattern.compile(SimConstellationUntrans.AllEleLqAddressSplitUtil_02);

    private static final String[] GROUPS = {"province", "city", "area", "detail"};

    /**
     * 切分不出省份时，省市区为空，详细地址为整个地址
     */
    public static Map<String, String> split(String address) {
        // Null becomes an empty string and surrounding blanks are trimmed before matching.
        String text = StringUtils.defaultString(address).trim();
        boolean countyAsCity = text.startsWith(SimConstellationUntrans.AllEleLqAddressSplitUtil_03)
                || text.startsWith(SimConstellationUntrans.AllEleLqAddressSplitUtil_04);
        Matcher matcher = (countyAsCity ? COUNTY_AS_CITY_ADDRESS : ADDRESS).matcher(text);
        // matches() requires the whole address to fit the pattern, not just a prefix.
        boolean matched = matcher.matches();
        Map<String, String> result = new HashMap<>(GROUPS.length);
        for (String group : GROUPS) {
            // An optional group that did not take part in the match returns null, so a value in
            // the map may be null even when the match succeeded.
            result.put(group, matched ? matcher.group(group) : "");
        }
        if (!matched) {
            // On no match, province, city and area stay "" and detail holds the trimmed address.
            result.put("detail", text);
        }
        return result;
    }
}
