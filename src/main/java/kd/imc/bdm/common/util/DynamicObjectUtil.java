/*
 * Converts between DynamicObject records, JSON and annotated beans, and copies one DynamicObject
 * into another. Copying and JSON conversion walk the record's property list and recurse into entry
 * collections, so nested rows are handled at any depth. Bean conversion goes through the
 * package-private getFields, getValue, newInstance and setFieldValue helpers, which BeanUtil also
 * uses. Fields are read and written by reflection, never through getters or setters. Reflection
 * failures are rethrown as KDBizException carrying only the original message.
 */
package kd.imc.bdm.common.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDBizException;
import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

import org.apache.commons.lang3.StringUtils;

/**
 * DynamicObject 的复制，及与 JSON、Bean 的转换。
 * Bean 一侧按字段上的 BeanFieldAnnotation 映射：dynamicFiled 属性名（为空时同字段名），classType 分录元素类型，scale 小数位数
 */
public class DynamicObjectUtil {

    /**
     * 引用的主键：传入 DynamicObject 或主键值，空时为 0
     */
    public static long getDynamicObjectLongValue(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        // Accepts a DynamicObject, a BigDecimal, a number or numeric text: "42" gives 42, null
        // gives 0, and 4.9 is truncated to 4; non-numeric text throws NumberFormatException.
        return BigDecimalUtil.transDecimal(value).longValue();
    }

    public static boolean checkDynamicObjectHasField(DynamicObject object, String field) {
        // Compares names case-sensitively against the entity type's declared properties,
        // regardless of whether a value is set.
        for (IDataEntityProperty property : object.getDataEntityType().getProperties()) {
            if (property.getName().equals(field)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 复制全部属性及分录（主键除外，分录行新建）
     */
    public static void copyDynamicObject(DynamicObject source, DynamicObject target) {
        copy(source, target, true);
    }

    /**
     * 复制表头属性（主键、分录除外）
     */
    public static void copyDynamicObjectWithOutItems(DynamicObject source, DynamicObject target) {
        copy(source, target, false);
    }

    private static void copy(DynamicObject source, DynamicObject target, boolean withItems) {
        for (IDataEntityProperty property : source.getDataEntityType().getProperties()) {
            String name = property.getName();
            // The primary key is never copied, neither in the header nor in entry rows, so the
            // target keeps its own id and new rows keep theirs.
            if ("id".equals(name)) {
                continue;
            }
            if (property instanceof EntryProp) {
                // With withItems false, entry properties are skipped entirely and the target's
                // existing rows stay as they are.
                if (withItems) {
                    DynamicObjectCollection targetRows = target.getDynamicObjectCollection(name);
                    // Clearing first makes the target's rows replace rather than extend, e.g. 3
                    // source rows copied over 5 target rows leave 3.
                    targetRows.clear();
                    for (DynamicObject row : source.getDynamicObjectCollection(name)) {
                        copy(row, targetRows.addNew(), true);
                    }
                }
            } else {
                target.set(name, source.get(name));
            }
        }
    }

    /**
     * 转 JSON：引用取主键，日期为 yyyy-MM-dd HH:mm:ss，分录为数组
     */
    public static void dynamicObject2JsonContainItems(DynamicObject object, JSONObject json) {
        for (IDataEntityProperty property : object.getDataEntityType().getProperties()) {
            String name = property.getName();
            // Entry properties are read as collections so they become JSON arrays of nested
            // objects built by this same method.
            Object value = property instanceof EntryProp ? object.getDynamicObjectCollection(name) : object.get(name);
            if (value instanceof DynamicObjectCollection) {
                JSONArray rows = new JSONArray();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    JSONObject rowJson = new JSONObject();
                    dynamicObject2JsonContainItems(row, rowJson);
                    rows.add(rowJson);
                }
                value = rows;
            } else if (value instanceof DynamicObject) {
                // A referenced record is written as its primary key only, not as a nested object.
                value = ((DynamicObject) value).getPkValue();
            } else if (value instanceof Date) {
                value = DateUtils.format((Date) value, "yyyy-MM-dd HH:mm:ss");
            }
            json.put(name, value);
        }
    }

    /**
     * Bean 的注解字段写入 DynamicObject（空值不写），列表字段写为分录，返回该 DynamicObject
     */
    public static DynamicObject bean2DynamicObject(Object bean, DynamicObject object) {
        for (Field field : getFields(bean.getClass())) {
            BeanFieldAnnotation annotation = field.getAnnotation(BeanFieldAnnotation.class);
            Object value = getFieldValue(field, bean);
            // Fields without the annotation and null values are skipped, so a null bean field
            // never clears the target property.
            if (annotation == null || value == null) {
                continue;
            }
            String name = getPropertyName(field, annotation);
            // Only a List whose annotation names a classType becomes entry rows, each item
            // converted recursively into a new row; a List without classType is set as a plain
            // value.
            if (value instanceof List && annotation.classType() != Object.class) {
                DynamicObjectCollection rows = object.getDynamicObjectCollection(name);
                rows.clear();
                for (Object item : (List<?>) value) {
                    bean2DynamicObject(item, rows.addNew());
                }
            } else if (value instanceof BigDecimal && annotation.scale() > 0) {
                // A positive scale rounds half up, e.g. scale 2 turns 1.005 into 1.01 and 2.344
                // into 2.34.
                object.set(name, ((BigDecimal) value).setScale(annotation.scale(), RoundingMode.HALF_UP));
            } else {
                object.set(name, value);
            }
        }
        return object;
    }

    /**
     * DynamicObject 转 Bean：注解字段取对应属性，按字段类型转换，分录转为 classType 的列表
     */
    public static <T> T dynamicObject2Bean(Class<T> clazz, DynamicObject object) {
        T bean = newInstance(clazz);
        for (Field field : getFields(clazz)) {
            BeanFieldAnnotation annotation = field.getAnnotation(BeanFieldAnnotation.class);
            if (annotation == null) {
                continue;
            }
            String name = getPropertyName(field, annotation);
            Object value;
            if (List.class.isAssignableFrom(field.getType()) && annotation.classType() != Object.class) {
                // If the property holds no entry collection, the field keeps its initial value
                // rather than receiving an empty list.
                if (!(object.get(name) instanceof DynamicObjectCollection)) {
                    continue;
                }
                List<Object> items = new ArrayList<>();
                for (DynamicObject row : object.getDynamicObjectCollection(name)) {
                    items.add(dynamicObject2Bean(annotation.classType(), row));
                }
                value = items;
            } else {
                value = getValue(object, name, field.getType(), annotation.scale());
            }
            setFieldValue(field, bean, value);
        }
        return bean;
    }

    /**
     * 属性值按类型转换，属性无值时为 null
     */
    static Object getValue(DynamicObject object, String name, Class<?> type, int scale) {
        Object value = object.get(name);
        if (value == null) {
            // Returns null before any typed getter runs, so every branch below can assume a value
            // is present.
            return null;
        }
        if (type == String.class) {
            return object.getString(name);
        }
        if (type == BigDecimal.class) {
            BigDecimal decimal = object.getBigDecimal(name);
            // With scale 0 the stored scale is kept; only a positive scale rounds half up.
            return scale > 0 ? decimal.setScale(scale, RoundingMode.HALF_UP) : decimal;
        }
        if (type == Long.class || type == long.class) {
            return object.getLong(name);
        }
        if (type == Integer.class || type == int.class) {
            return object.getInt(name);
        }
        if (type == Boolean.class || type == boolean.class) {
            return object.getBoolean(name);
        }
        if (type == Date.class) {
            return object.getDate(name);
        }
        // Any other field type receives the raw value only if it is already an instance of that
        // type; otherwise null, which setFieldValue ignores.
        return type.isInstance(value) ? value : null;
    }

    /** 类及其父类的实例字段 */
    static List<Field> getFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        // Subclass fields come first, then each superclass up to but excluding Object; static
        // fields are skipped.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    // Making each field accessible lets private fields be read and written
                    // directly.
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    static <T> T newInstance(Class<T> clazz) {
        try {
            // Requires an accessible no-argument constructor; a reflection failure surfaces as
            // KDBizException with the reflection message.
            return clazz.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new KDBizException(e.getMessage());
        }
    }

    /** 空值不写（基本类型字段保留默认值） */
    static void setFieldValue(Field field, Object bean, Object value) {
        if (value == null) {
            return;
        }
        try {
            // Field.set rejects a value of the wrong type with IllegalArgumentException, which is
            // not caught here.
            field.set(bean, value);
        } catch (IllegalAccessException e) {
            throw new KDBizException(e.getMessage());
        }
    }

    private static Object getFieldValue(Field field, Object bean) {
        try {
            return field.get(bean);
        } catch (IllegalAccessException e) {
            throw new KDBizException(e.getMessage());
        }
    }

    private static String getPropertyName(Field field, BeanFieldAnnotation annotation) {
        // A blank dynamicFiled falls back to the Java field name, e.g. a field seq with no name
        // maps to property seq.
        return StringUtils.isBlank(annotation.dynamicFiled()) ? field.getName() : annotation.dynamicFiled();
    }
}
