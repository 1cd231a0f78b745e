// Stand-in for the platform's DispatchService: calls a service of an app (through DispatchServiceHelper).
package kd.bos.service;

import kd.bos.servicehelper.DispatchServiceHelper;

public class DispatchService {
    public Object invoke(String factoryName, String serviceName, String methodName, Object... params) {
        return DispatchServiceHelper.invokeBOSService(null, serviceName, methodName, params);
    }
}
