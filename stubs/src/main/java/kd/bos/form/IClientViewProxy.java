// Stand-in for the host platform: calls sent to the client side of a view.
package kd.bos.form;

public interface IClientViewProxy {
	void invokeControlMethod(String key, String method, Object... args);
}
