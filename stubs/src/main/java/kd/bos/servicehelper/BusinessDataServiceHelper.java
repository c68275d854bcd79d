// Stand-in for the host platform: loading full rows (copies) and making new ones.
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryDatabase;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
	public static DynamicObject loadSingle(Object pk, String entity) {
		List<DynamicObject> rows = MemoryDatabase.query(entity, new QFilter("id", "=", pk).toArray(), null, 1);
		return rows.isEmpty() ? null : rows.get(0);
	}

	// All fields are loaded.
	public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
		return MemoryDatabase.query(entity, filters, null, 0).toArray(new DynamicObject[0]);
	}

	public static DynamicObject newDynamicObject(String entity) {
		return new DynamicObject(MemoryDatabase.type(entity));
	}
}
