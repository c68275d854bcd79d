// Stand-in for the host platform: a row of a DataSet.
package kd.bos.algo;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;

public class Row {
	private final DynamicObject values;

	Row(DynamicObject values) {
		this.values = values;
	}

	public Object get(String name) {
		return values.get(name);
	}

	public BigDecimal getBigDecimal(String name) {
		return values.getBigDecimal(name);
	}

	public Integer getInteger(String name) {
		BigDecimal v = values.getBigDecimal(name);
		return v == null ? null : v.intValue();
	}
}
