/*
 * Dispatches form callback events to annotated methods by reflection. callBack resolves the target
 * class name for the plugin. handleCallBack then scans that class's public methods for
 * CallBackAnnotation entries whose callback kind and value match the event, and invokes each match
 * on a new instance.
 */
package kd.imc.sim.common.helper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.imc.bdm.common.annotation.CallBackAnnotation;
import kd.imc.bdm.common.constant.CallBackEnum;
import kd.imc.bdm.common.helper.BdmCallBackHelper;
import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public class SimCallBackHelper {

	@SdkDeprecated
    public static void callBack(AbstractFormPlugin that, Object event) {
        String targetClassName = BdmCallBackHelper.getTargetClassName(that);
        handleCallBack(that, targetClassName, event);
    }

    private static void handleCallBack(AbstractFormPlugin that, String targetClassName, Object event) {
        // The event must be a MessageBoxClosedEvent or a ClosedCallBackEvent; any other type
        // throws ClassCastException here, outside the try, so it reaches the caller.
        String eventKey;
        if (event instanceof MessageBoxClosedEvent) {
            eventKey = ((MessageBoxClosedEvent) event).getCallBackId();
        } else {
            eventKey = ((ClosedCallBackEvent) event).getActionId();
        }
        try {
            // Message-box close events map to CONFIRM and all other events map to CLOSED, which
            // must equal the annotation's callback kind.
            CallBackEnum callBackEnum = event instanceof MessageBoxClosedEvent ? CallBackEnum.CONFIRM : CallBackEnum.CLOSED;
            Class<?> clazz = Class.forName(targetClassName);
            Method[] methods = clazz.getMethods();
            for (Method method : methods) {
                CallBackAnnotation annotation = method.getAnnotation(CallBackAnnotation.class);
                if (annotation != null) {
                    String[] values = annotation.value();
                    if (annotation.callback() == callBackEnum) {
                        for (String value : values) {
                            // break leaves only the value loop, so several matching methods each
                            // run; each needs a public no-argument constructor and must accept the
                            // plugin and the event as its two arguments.
                            if (value.equals(eventKey)) {
                                method.invoke(clazz.newInstance(), that, event);
                                break;
                            }
                        }
                    }
                }
            }
        } catch (InvocationTargetException e) {
            // Exceptions thrown inside a callback go to BdmCallBackHelper, while reflection
            // failures such as a missing class are shown to the user as an error notification.
            BdmCallBackHelper.handleException(that, e);
        } catch (Exception e) {
            that.getView().showErrorNotification(e.getMessage());
        }
    }

}
