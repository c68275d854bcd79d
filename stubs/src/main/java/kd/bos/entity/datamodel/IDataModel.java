// Stand-in for the host platform: the data of a form: head fields and entries.
package kd.bos.entity.datamodel;

public interface IDataModel {
	void setValue(String name, Object value);
	void setValue(String name, Object value, int row);
	Object getValue(String name);
	Object getValue(String name, int row);
	int createNewEntryRow(String entry);
	int[] batchCreateNewEntryRow(String entry, int count);
	void deleteEntryData(String entry);
	int getEntryCurrentRowIndex(String entry);
}
