/*
 * Stand-in for the platform's cross-application service call (host platform, not served by any
 * registry): calls the named method of a service registered under "<cloud>/<app>/<service>".
 */
package kd.bos.servicehelper;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import kd.bos.exception.KDException;

public class DispatchServiceHelper {

    private static final Map<String, Object> SERVICES = new HashMap<>();

    static {
        register("tmc", "fbd", "suretyService", new kd.tmc.fbd.SuretyServiceStandIn());
    }

    public static void register(String cloudId, String appId, String serviceName, Object service) {
        SERVICES.put(cloudId + "/" + appId + "/" + serviceName, service);
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
            Object... params) {
        Object service = SERVICES.get(cloudId + "/" + appId + "/" + serviceName);
        if (service == null) {
            throw new KDException("service not found: " + cloudId + "/" + appId + "/" + serviceName);
        }
        try {
            for (Method method : service.getClass().getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == params.length) {
                    return method.invoke(service, params);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new KDException(e.getCause() == null ? e : e.getCause());
        }
        throw new KDException("method not found: " + serviceName + "." + methodName);
    }
}
