// Stand-in for the host platform: saving rows (insert or update by id).
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.MemoryDatabase;

public class SaveServiceHelper {
	public static void save(DynamicObjectType type, Object[] rows) {
		for (Object row : rows) {
			MemoryDatabase.save((DynamicObject) row);
		}
	}
}
