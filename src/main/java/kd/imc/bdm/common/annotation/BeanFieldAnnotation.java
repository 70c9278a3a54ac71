/*
 * Runtime-retained field annotation pairing a bean field with a DynamicObject property name, an
 * entry element class and a decimal scale. Omitted attributes read as the empty string,
 * Object.class and 0.
 */
package kd.imc.bdm.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Bean 字段与 DynamicObject 属性的映射：dynamicFiled 为属性名，classType 为分录元素类型，scale 为小数位数
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BeanFieldAnnotation {

    String dynamicFiled() default "";

    Class<?> classType() default Object.class;

    int scale() default 0;
}
