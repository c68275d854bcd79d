// Stand-in for the host platform: lets a plugin replace the data provider of a list.
package kd.bos.form.events;

import kd.bos.mvc.list.ListDataProvider;

public class BeforeCreateListDataProviderArgs {
	private ListDataProvider provider;
	public void setListDataProvider(ListDataProvider p) { provider = p; }
	public ListDataProvider getListDataProvider() { return provider; }
}
