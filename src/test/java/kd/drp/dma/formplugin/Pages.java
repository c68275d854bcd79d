/*
 * Static helpers the page tests share. signIn reloads the in-memory example database before it
 * switches the user, so any test that starts with signIn or index sees the data as loaded and none
 * of an earlier test's saves. The other helpers open a form with paired parameters and then read
 * children, reference keys, labels, list columns and entry fields from the views they return.
 */
package kd.drp.dma.formplugin;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Label;
import kd.bos.list.BillList;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.MobileFormView;
import kd.bos.orm.MemoryDatabase;
import kd.bos.servicehelper.user.UserServiceHelper;

/** Does the host's part in the tests: loads the example data set, signs a user in, opens forms. */
final class Pages {

	static void signIn(long user) {
		MemoryDatabase.load(Paths.get("example/data"));
		UserServiceHelper.signIn(user);
	}

	/**
	 * Parameters alternate between key and value. An odd count throws at the last key, and when a
	 * key repeats, its later value wins.
	 */
	static MobileFormView open(String formId, Object... params) {
		Map<String, Object> map = new HashMap<>();
		for (int i = 0; i < params.length; i += 2) {
			map.put((String) params[i], params[i + 1]);
		}
		return MobileFormView.open(formId, map);
	}

	/** The main index of user 1 after the chooser committed its own pick (customer 201, owner 101). */
	static MobileFormView index() {
		signIn(1);
		MobileFormView index = open("mdr_mobileindex");
		// The commit accepts the chooser's defaults without any edits.
		child(index, "dma_changecustomer").click("commit");
		return index;
	}

	/**
	 * Searches only direct children and returns the first one whose form id matches, or null if
	 * none does.
	 */
	static MobileFormView child(MobileFormView view, String formId) {
		for (MobileFormView child : view.getChildren()) {
			if (formId.equals(child.getFormShowParameter().getFormId())) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Returns null when the reference field is empty, so a test can assert that a field was
	 * cleared.
	 */
	static Object pk(MobileFormView view, String field) {
		DynamicObject row = (DynamicObject) view.getModel().getValue(field);
		return row == null ? null : row.getPkValue();
	}

	static String text(MobileFormView view, String label) {
		return view.<Label>getControl(label).getText();
	}

	/**
	 * Values come in the order the list shows its rows.
	 */
	static List<Object> column(MobileFormView view, String list, String field) {
		List<Object> values = new ArrayList<>();
		for (DynamicObject row : view.<BillList>getControl(list).getRows()) {
			values.add(row.get(field));
		}
		return values;
	}

	/**
	 * Reads each entry row by index up to the model's row count; an empty entry gives an empty
	 * list.
	 */
	static List<Object> entry(MobileFormView view, String entry, String field) {
		List<Object> values = new ArrayList<>();
		for (int i = 0; i < ((FormDataModel) view.getModel()).getEntryRowCount(entry); i++) {
			values.add(view.getModel().getValue(field, i));
		}
		return values;
	}
}
