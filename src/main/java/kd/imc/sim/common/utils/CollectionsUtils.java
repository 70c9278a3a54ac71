/*
 * Turns a comma-separated string into a list of its items, and gives an immutable empty list for
 * null or blank input.
 */
package kd.imc.sim.common.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class CollectionsUtils {

    public static List<String> getListFromStr(String value) {
        if (value == null || value.trim().isEmpty()) {
            return Collections.emptyList();
        }
        // The regex consumes whitespace around each comma, so "a , b" gives [a, b], and empty
        // items such as the middle one in "a,,b" are filtered out.
        return Arrays.stream(value.split("\\s*,\\s*"))
                .filter(StringUtils::isNotEmpty)
                .collect(Collectors.toList());
    }
}
