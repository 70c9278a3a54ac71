/*
 * Copies a DynamicObject's properties into a new bean of the given class by looking up each
 * non-collection field, including inherited ones, under its lower-cased name and converting the
 * value through DynamicObjectUtil.getValue.
 */
package kd.imc.bdm.common.util;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * DynamicObject 转简单 Bean：字段按同名（不区分大小写）属性取值，集合字段不处理
 */
public class BeanUtil {

    public static <T> T dynamicObject2SimpleBean(DynamicObject object, Class<T> clazz) {
        T bean = DynamicObjectUtil.newInstance(clazz);
        for (Field field : DynamicObjectUtil.getFields(clazz)) {
            if (!Collection.class.isAssignableFrom(field.getType())) {
                // Locale.ENGLISH keeps the lower-casing independent of the default locale; scale 0
                // keeps decimals at their stored scale, and an empty property leaves the field at
                // its default.
                Object value = DynamicObjectUtil.getValue(object, field.getName().toLowerCase(Locale.ENGLISH), field.getType(), 0);
                DynamicObjectUtil.setFieldValue(field, bean, value);
            }
        }
        return bean;
    }
}
