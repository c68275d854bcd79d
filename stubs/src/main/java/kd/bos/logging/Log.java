// Stand-in for the host platform: a log.
package kd.bos.logging;

/**
 * Only info is declared in this stub; the platform's Log also has error, warn and debug.
 */
public interface Log {
	void info(String msg);
}
