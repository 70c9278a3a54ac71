// Part of the platform stand-in (kd.bos): calls services of other applications. No other application is in this
// program: a service answers only if it was registered (by app and service name); otherwise the call returns null.
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DispatchServiceHelper {

    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();

    private DispatchServiceHelper() {
    }

    public static void register(String appId, String serviceName, Object service) {
        SERVICES.put(appId + "/" + serviceName, service);
    }

    public static void clear() {
        SERVICES.clear();
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
                                          Object... params) {
        // cloudId plays no part here: the service is found by app and service name alone, and the
        // parameter types are not checked beyond their count.
        Object service = SERVICES.get(appId + "/" + serviceName);
        if (service == null) {
            return null;
        }
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == params.length) {
                try {
                    method.setAccessible(true);
                    return method.invoke(service, params);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                            : new IllegalStateException(e.getCause());
                }
            }
        }
        throw new IllegalStateException("no method " + methodName + " on service " + serviceName);
    }

    public static Object invokeService(String factoryQualifiedPrefix, String appId, String serviceName,
                                       String methodName, Object... params) {
        return invokeBizService(null, appId, serviceName, methodName, params);
    }
}
