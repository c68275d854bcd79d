/*
 * Runs the mobile ordering pages end to end against an in-memory database: it loads data from a
 * directory, signs a user in, opens the mdr_mobileindex page and prints what its child pages show.
 * Control passes from the index to the optional customer chooser, then to the home page, then to
 * the mine tab after its bar button is clicked. The child helper finds each of these pages among
 * the index's children by form id.
 */
package example;

import java.nio.file.Paths;
import java.util.HashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Label;
import kd.bos.list.BillList;
import kd.bos.mvc.form.MobileFormView;
import kd.bos.orm.MemoryDatabase;
import kd.bos.servicehelper.user.UserServiceHelper;

/**
 * Does the host's part: loads the example data set, signs a user in, opens the main mobile index
 * and prints what the user sees on the home page and the "mine" tab.
 */
public class MobileOrderingExample {

	public static void main(String[] args) {
		// The first argument names the data directory and defaults to example/data; it must load
		// before any page opens, because every page reads from it.
		MemoryDatabase.load(Paths.get(args.length > 0 ? args[0] : "example/data"));
		// The second argument is the user id and defaults to 1; the index page's channel lookups
		// depend on who is signed in.
		UserServiceHelper.signIn(args.length > 1 ? Long.valueOf(args[1]) : 1L);
		MobileFormView index = MobileFormView.open("mdr_mobileindex", new HashMap<>());
		// A user with several channels gets the chooser first; its own pick is committed.
		MobileFormView chooser = child(index, "dma_changecustomer");
		if (chooser != null) {
			System.out.println("Chooser opened; committing its pick.");
			chooser.click("commit");
		}
		MobileFormView home = child(index, "dma_homepage");
		System.out.println("Home page items:");
		for (DynamicObject row : home.<BillList>getControl("billlistap").getRows()) {
			System.out.println("  " + row.getString("name") + " | price " + row.get("easnum") + " | " + row.get("storeinfo"));
		}
		System.out.println("Header notice: " + home.<Label>getControl("headerinfo").getText());
		// The mine page is looked up only after this click, which is what shows it.
		index.click("mbaritemap_my");
		MobileFormView mine = child(index, "dma_mobmine");
		System.out.println("Mine tab:");
		for (String key : new String[] { "username", "usertel", "submitorder", "unpaidorder", "unreceiveorder",
				"unshipoder", "unpaidamount", "precollection", "rebateamount", "loanbalance" }) {
			System.out.println("  " + key + ": " + mine.<Label>getControl(key).getText());
		}
		for (String message : mine.getMessages()) {
			System.out.println("  " + message);
		}
	}

	/**
	 * Returns the first child with that form id, or null; the chooser is the only page this method
	 * treats as optional.
	 */
	private static MobileFormView child(MobileFormView view, String formId) {
		for (MobileFormView child : view.getChildren()) {
			if (formId.equals(child.getFormShowParameter().getFormId())) {
				return child;
			}
		}
		return null;
	}
}
