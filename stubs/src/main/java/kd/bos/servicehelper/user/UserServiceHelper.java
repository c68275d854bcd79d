// Stand-in for the host platform: the signed-in user.
package kd.bos.servicehelper.user;

import java.util.HashMap;
import java.util.Map;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class UserServiceHelper {
	private static Long current;
	// Host: signs the user in.
	public static void signIn(Long userId) { current = userId; }
	public static Long getCurrentUserId() { return current; }
	public static Map<String, Object> getUserInfoByID(Long id) {
		Map<String, Object> m = new HashMap<>();
		DynamicObject u = QueryServiceHelper.queryOne("bos_user", "name,phone", new QFilter("id", "=", id).toArray());
		if (u != null) {
			m.put("name", u.get("name"));
			m.put("phone", u.get("phone"));
		}
		return m;
	}
}
