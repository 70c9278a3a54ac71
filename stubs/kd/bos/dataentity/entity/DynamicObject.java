// Part of the platform stand-in (kd.bos): a schemaless data entity (a record, an entry row or a query row).
// Typed getters convert between value types and default when the property is unset.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.DataStore;

public class DynamicObject extends DataEntityBase {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    /** 创建或加载后改过的属性（更新已有记录时只写这些属性及分录） */
    private final Set<String> changed = new HashSet<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    /** 平台替身内部使用：属性值表 */
    public Map<String, Object> values() {
        return values;
    }

    /** 平台替身内部使用：改过的属性 */
    public Set<String> changed() {
        return changed;
    }

    public DynamicObjectType getDataEntityType() {
        return type.withSamples(Collections.singletonList(this));
    }

    public DynamicObjectType getDynamicObjectType() {
        return getDataEntityType();
    }

    @Override
    public Object getPkValue() {
        Long pk = DataStore.toPk(values.get("id"));
        return pk == null ? 0L : pk;
    }

    public Object get(String name) {
        Object value = DataStore.refIfDeclared(type, name, values.get(name));
        if (value instanceof DataStore.Ref) {
            value = DataStore.resolve((DataStore.Ref) value);
            values.put(name, value);
        }
        return value;
    }

    public void set(String name, Object value) {
        values.put(name, value);
        changed.add(name);
    }

    public String getString(String name) {
        Object value = get(name);
        if (value == null) {
            return "";
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        return String.valueOf(value);
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (value instanceof DynamicObject) {
            return BigDecimal.valueOf((Long) ((DynamicObject) value).getPkValue());
        }
        String text = value == null ? "" : String.valueOf(value).trim();
        return text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text);
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof Number && !(value instanceof BigDecimal)) {
            return ((Number) value).longValue();
        }
        return getBigDecimal(name).longValue();
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        String text = value == null ? "" : String.valueOf(value).trim();
        return "1".equals(text) || "true".equalsIgnoreCase(text);
    }

    public Date getDate(String name) {
        Object value = get(name);
        return value instanceof Date ? (Date) value : null;
    }

    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        if (value == null || value instanceof DynamicObject) {
            return (DynamicObject) value;
        }
        // 引用只存了主键：返回只带主键的对象
        DynamicObject ref = new DynamicObject(new DynamicObjectType("", null));
        ref.set("id", DataStore.toPk(value));
        return ref;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = values.get(name);
        if (value instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) value;
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(type.entryType(name));
        values.put(name, rows);
        return rows;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
