package unnamed;

import java.util.List;

/**
 * onModules reports whether all registers are shown along with the selected modules.
 */
public interface SearchListener {
	void onSearchByName(String name);

	void onSearchByAddress(String address);

	void onModules(boolean showAll, List<Module> modules);

	String[] getRegisterNames();
}
