// Stand-in for the host platform: calls a service of another app: class kd.<cloud>.<app>.service.<service>.
package kd.bos.servicehelper;

import java.lang.reflect.Method;

public class DispatchServiceHelper {
	public static Object invokeBizService(String cloud, String app, String service, String method, Object... args) {
		try {
			Class<?> c = Class.forName("kd." + cloud + "." + app + ".service." + service);
			for (Method m : c.getMethods()) {
				if (m.getName().equals(method) && m.getParameterCount() == args.length) {
					return m.invoke(c.getConstructor().newInstance(), args);
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		throw new IllegalArgumentException("no service method " + service + "." + method);
	}
}
