// Stand-in for the host platform: the query entry point of the ORM.
package kd.bos.orm;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.RowDataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class ORM {
	public static ORM create() {
		return new ORM();
	}

	public DataSet queryDataSet(String algoKey, String entity, String fields, QFilter[] filters) {
		return new RowDataSet(MemoryDatabase.select(entity, fields, filters, null, 0));
	}

	public DynamicObject queryOne(String entity, QFilter[] filters) {
		List<DynamicObject> rows = MemoryDatabase.query(entity, filters, null, 1);
		return rows.isEmpty() ? null : rows.get(0);
	}

	// Counts head rows.
	public int count(String algoKey, String entity, QFilter[] filters) {
		return MemoryDatabase.query(entity, filters, null, 0).size();
	}

	public DynamicObjectCollection toPlainDynamicObjectCollection(DataSet dataSet) {
		DynamicObjectCollection c = new DynamicObjectCollection();
		c.addAll(((RowDataSet) dataSet).rows());
		return c;
	}
}
