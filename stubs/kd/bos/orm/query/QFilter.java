// Part of the platform stand-in (kd.bos): a query condition, evaluated in memory against the stand-in's records.
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;

/**
 * Evaluated in Java against stored records through DataStore.valuesAt, not turned into SQL; a path
 * that crosses an entry yields one value per row and the condition holds if any row matches, while
 * != and not in hold only when no row matches.
 */
public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    /** 依次追加的 and / or 条件：{"AND"|"OR", QFilter} */
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter other) {
        nests.add(new Object[]{"AND", other});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter other) {
        nests.add(new Object[]{"OR", other});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** 平台替身内部使用：记录是否满足条件（从左到右求值） */
    public boolean matches(DynamicObject record) {
        boolean result = matchSelf(record);
        for (Object[] nest : nests) {
            boolean other = ((QFilter) nest[1]).matches(record);
            result = "AND".equals(nest[0]) ? result && other : result || other;
        }
        return result;
    }

    public static boolean matchesAll(QFilter[] filters, DynamicObject record) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.matches(record)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean matchSelf(DynamicObject record) {
        List<Object> candidates;
        if (property.matches("-?\\d+")) {
            candidates = Arrays.<Object>asList(Long.valueOf(property));
        } else {
            candidates = DataStore.valuesAt(record, property);
        }
        switch (cp) {
            case "!=":
            case "<>":
                return !anyMatch(candidates, "=");
            case "not in":
                return !anyMatch(candidates, "in");
            default:
                return anyMatch(candidates, cp);
        }
    }

    private boolean anyMatch(List<Object> candidates, String op) {
        for (Object candidate : candidates) {
            if (test(candidate, op)) {
                return true;
            }
        }
        return false;
    }

    private boolean test(Object actual, String op) {
        switch (op) {
            case "=":
                return compare(actual, value) == 0;
            case "in":
                for (Object v : asList(value)) {
                    if (compare(actual, v) == 0) {
                        return true;
                    }
                }
                return false;
            case ">":
                return compare(actual, value) > 0;
            case ">=":
                return compare(actual, value) >= 0;
            case "<":
                return compare(actual, value) < 0;
            case "<=":
                return compare(actual, value) <= 0;
            case "like":
                String regex = Pattern.quote(String.valueOf(value)).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
                return actual != null && Pattern.compile(regex, Pattern.DOTALL).matcher(String.valueOf(DataStore.flat(actual))).matches();
            default:
                // The constructor accepts any operator text, so an unknown operator throws only
                // here, when a record is first tested.
                throw new IllegalArgumentException("unsupported compare operator: " + cp);
        }
    }

    private static List<Object> asList(Object value) {
        List<Object> list = new ArrayList<>();
        if (value instanceof Collection) {
            list.addAll((Collection<?>) value);
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
        } else {
            list.add(value);
        }
        return list;
    }

    /** 比较两个值：数字按数值，日期按时间，其余按文本；未设置的值按对方类型的默认值（""、0、false） */
    public static int compare(Object a, Object b) {
        a = DataStore.flat(a);
        b = DataStore.flat(b);
        if (a == null && b == null) {
            return 0;
        }
        if (a == null || b == null) {
            Object other = a == null ? b : a;
            Object dflt = other instanceof BigDecimal ? BigDecimal.ZERO : other instanceof Date ? new Date(0) : "";
            return a == null ? compare(dflt, b) : compare(a, dflt);
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        BigDecimal x = toNumber(a);
        BigDecimal y = toNumber(b);
        if (x != null && y != null && (a instanceof BigDecimal || b instanceof BigDecimal)) {
            return x.compareTo(y);
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    private static BigDecimal toNumber(Object v) {
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        try {
            return v instanceof String && !((String) v).trim().isEmpty() ? new BigDecimal(((String) v).trim()) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append('(').append(property).append(' ').append(cp).append(' ').append(text(value));
        for (Object[] nest : nests) {
            sb.append(' ').append(nest[0]).append(' ').append(nest[1]);
        }
        return sb.append(')').toString();
    }

    private static String text(Object value) {
        if (value instanceof Collection || value != null && value.getClass().isArray()) {
            return asList(value).toString();
        }
        return value instanceof String ? "'" + value + "'" : String.valueOf(DataStore.flat(value));
    }
}
