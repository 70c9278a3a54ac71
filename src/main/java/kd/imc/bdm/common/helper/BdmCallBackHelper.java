/*
 * Helpers for form plugins that dispatch callbacks reflectively: one names the plugin's class, the
 * other unwraps a callback failure and reports it.
 */
package kd.imc.bdm.common.helper;

import java.lang.reflect.InvocationTargetException;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 表单回调：回调处理方法（@CallBackAnnotation）写在插件类上
 */
public class BdmCallBackHelper {

    private static final Log log = LogFactory.getLog(BdmCallBackHelper.class);

    /**
     * 持有回调处理方法的类名
     */
    public static String getTargetClassName(AbstractFormPlugin that) {
        // Uses the runtime class, so a plugin subclass yields its own name.
        return that.getClass().getName();
    }

    /**
     * 回调方法抛出的异常，提示其原因
     */
    public static void handleException(AbstractFormPlugin that, InvocationTargetException e) {
        // Falls back to the wrapper when there is no target exception; a cause without a message
        // is shown by its toString.
        Throwable cause = e.getTargetException() == null ? e : e.getTargetException();
        log.error("回调处理异常", cause);
        that.getView().showErrorNotification(cause.getMessage() == null ? cause.toString() : cause.getMessage());
    }
}
