/*
 * Runtime-retained method annotation carrying one or more callback identifiers and a CallBackEnum
 * kind; neither has a default, so every use must supply both.
 */
package kd.imc.bdm.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kd.imc.bdm.common.constant.CallBackEnum;

/**
 * 标记表单回调处理方法：value 为回调标识，callback 为回调类型（确认框关闭/页面关闭）
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CallBackAnnotation {

    String[] value();

    CallBackEnum callback();
}
