/*
 * Supports only the delete operation, which deletes by primary key from the row's own entity type;
 * any other name throws IllegalArgumentException before any data is touched.
 */
package kd.drp.mdr.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

/** Runs an operation on a row. */
public class OperationUtil {

	/** "delete" deletes the row from its entity. */
	public static void invokeOperation(DynamicObject row, String operation) {
		if (!"delete".equals(operation)) {
			throw new IllegalArgumentException("Unsupported operation: " + operation);
		}
		DeleteServiceHelper.delete(row.getDataEntityType().getName(), new QFilter("id", "=", row.getPkValue()).toArray());
	}
}
