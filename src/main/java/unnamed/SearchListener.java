package unnamed;

import java.util.List;

/**
 * onModules reports whether verification passed along with the defined modules.
 */
public interface SearchListener {
	void onAddress(String value);

	void onStorage(String value);

	void onModules(boolean verifedPass, List<Module> definedModules);

	String[] getDeviceNames();
}
