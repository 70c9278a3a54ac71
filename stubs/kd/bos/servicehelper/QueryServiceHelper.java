// Part of the platform stand-in (kd.bos): flat queries on the data store. One row per record, or per entry row when an
// entry field ("items.x") is selected; row keys are the aliases ("a as b") or the select tokens ("orgid.id").
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    private QueryServiceHelper() {
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null, -1);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters,
                                                String orderBy, int top) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String token : selectFields.split(",")) {
            String[] parts = token.trim().split("(?i)\\s+as\\s+");
            if (!parts[0].isEmpty()) {
                fields.put(parts.length > 1 ? parts[1].trim() : parts[0], parts[0]);
            }
        }
        List<DynamicObject> records = DataStore.select(entityName, filters, null);
        DataStore.sort(records, orderBy, fields);
        DynamicObjectType rowType = DynamicObjectType.ofFields(entityName, new ArrayList<>(fields.keySet()));
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType);
        for (DynamicObject record : records) {
            String entry = null;
            for (String path : fields.values()) {
                String head = path.split("\\.")[0];
                if (path.contains(".") && record.values().get(head) instanceof DynamicObjectCollection) {
                    entry = head;
                    break;
                }
            }
            List<DynamicObject> entryRows = entry == null ? null : record.getDynamicObjectCollection(entry);
            int count = entryRows == null || entryRows.isEmpty() ? 1 : entryRows.size();
            for (int i = 0; i < count && (top < 0 || rows.size() < top); i++) {
                DynamicObject row = new DynamicObject(rowType);
                for (Map.Entry<String, String> field : fields.entrySet()) {
                    String path = field.getValue();
                    Object value;
                    if (entry != null && path.startsWith(entry + ".")) {
                        value = entryRows.isEmpty() ? null : first(entryRows.get(i), path.substring(entry.length() + 1));
                    } else {
                        value = first(record, path);
                    }
                    row.set(field.getKey(), value);
                }
                rows.add(row);
            }
        }
        return rows;
    }

    private static Object first(DynamicObject record, String path) {
        List<Object> values = DataStore.valuesAt(record, path);
        Object value = values.isEmpty() ? null : values.get(0);
        return value instanceof DynamicObject || value instanceof DataStore.Ref ? DataStore.toPk(value) : value;
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !DataStore.select(entityName, filters, null).isEmpty();
    }

    public static boolean exists(String entityName, Object pk) {
        return DataStore.get(entityName, pk) != null;
    }
}
