// Stand-in for the host platform: queries giving plain rows (references as ids).
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.MemoryDatabase;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
	public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
		return query(entity, fields, filters, null, 0);
	}

	public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters, String orderBy, int top) {
		return MemoryDatabase.select(entity, fields, filters, orderBy, top);
	}

	public static DynamicObject queryOne(String entity, String fields, QFilter[] filters) {
		DynamicObjectCollection rows = query(entity, fields, filters, null, 1);
		return rows.isEmpty() ? null : rows.get(0);
	}
}
