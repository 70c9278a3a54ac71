// Part of the platform stand-in (kd.bos): the type of a data entity (a main entity, an entry or a query row).
// Properties come from the schema file (entity-schema.json) where the entity has one, else from the values held.
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.orm.DataStore;

public class DynamicObjectType {

    private final String mainEntity;
    private final List<String> entryPath;
    private Collection<DynamicObject> samples;
    private List<String> fixedFields;

    public DynamicObjectType(String mainEntity, List<String> entryPath) {
        this.mainEntity = mainEntity;
        this.entryPath = entryPath == null ? Collections.<String>emptyList() : entryPath;
    }

    /** 查询结果行的类型：属性即查询的字段 */
    public static DynamicObjectType ofFields(String name, List<String> fields) {
        DynamicObjectType type = new DynamicObjectType(name, null);
        type.fixedFields = fields;
        return type;
    }

    public DynamicObjectType withSamples(Collection<DynamicObject> samples) {
        DynamicObjectType type = new DynamicObjectType(mainEntity, entryPath);
        type.samples = samples;
        type.fixedFields = fixedFields;
        return type;
    }

    public DynamicObjectType entryType(String entryName) {
        List<String> path = new ArrayList<>(entryPath);
        path.add(entryName);
        return new DynamicObjectType(mainEntity, path);
    }

    public String getName() {
        return entryPath.isEmpty() ? mainEntity : entryPath.get(entryPath.size() - 1);
    }

    public String getMainEntity() {
        return mainEntity;
    }

    public List<String> getEntryPath() {
        return entryPath;
    }

    public boolean isEntry() {
        return !entryPath.isEmpty();
    }

    public DataEntityPropertyCollection getProperties() {
        DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
        if (fixedFields != null) {
            for (String field : fixedFields) {
                properties.add(new FieldProp(field));
            }
            return properties;
        }
        // 元数据文件中声明的属性，加上所持有的值里的其他属性
        Map<String, Object> schema = DataStore.schemaOf(mainEntity, entryPath);
        Map<String, Object> seen = new LinkedHashMap<>();
        if (schema != null) {
            for (Map.Entry<String, Object> e : schema.entrySet()) {
                properties.add(toProperty(e.getKey(), e.getValue()));
            }
            seen.putAll(schema);
        }
        for (DynamicObject sample : samples != null ? samples : DataStore.rowsOf(this)) {
            for (Map.Entry<String, Object> e : sample.values().entrySet()) {
                Object old = seen.get(e.getKey());
                if (old == null || !(old instanceof BigDecimal || old instanceof DynamicObjectCollection)) {
                    seen.put(e.getKey(), e.getValue());
                }
            }
        }
        seen.putIfAbsent("id", null);
        for (Map.Entry<String, Object> e : seen.entrySet()) {
            Object v = e.getValue();
            if (schema != null && schema.containsKey(e.getKey())) {
                continue;
            }
            if (v instanceof DynamicObjectCollection) {
                properties.add(new EntryProp(e.getKey(), ((DynamicObjectCollection) v).getDynamicObjectType()));
            } else {
                properties.add(v instanceof BigDecimal ? new DecimalProp(e.getKey()) : new FieldProp(e.getKey()));
            }
        }
        return properties;
    }

    private IDataEntityProperty toProperty(String name, Object kind) {
        if (kind instanceof Map) {
            return new EntryProp(name, entryType(name));
        }
        return "decimal".equals(kind) ? new DecimalProp(name) : new FieldProp(name);
    }

    @Override
    public String toString() {
        return entryPath.isEmpty() ? mainEntity : mainEntity + "." + String.join(".", entryPath);
    }
}
