// Stand-in for the host platform: deleting the rows that match filters.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryDatabase;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {
	public static void delete(String entity, QFilter[] filters) {
		for (DynamicObject row : MemoryDatabase.query(entity, filters, null, 0)) {
			MemoryDatabase.delete(entity, row.getPkValue());
		}
	}
}
