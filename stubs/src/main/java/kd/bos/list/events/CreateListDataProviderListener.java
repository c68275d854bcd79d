// Stand-in for the host platform: listener that may replace a list's data provider.
package kd.bos.list.events;

import kd.bos.form.events.BeforeCreateListDataProviderArgs;

public interface CreateListDataProviderListener {
	void createListDataProvider(BeforeCreateListDataProviderArgs e);
}
