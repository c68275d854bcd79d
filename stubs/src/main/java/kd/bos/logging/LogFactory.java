// Stand-in for the host platform: logs on java.util.logging.
package kd.bos.logging;

import java.util.logging.Logger;

public class LogFactory {
	public static Log getLog(Class<?> c) {
		Logger l = Logger.getLogger(c.getName());
		return l::info;
	}
}
