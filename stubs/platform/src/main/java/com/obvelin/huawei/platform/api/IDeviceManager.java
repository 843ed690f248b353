/* Stand-in for the maker's platform (not to be had): only the members the plug-in calls. */
package com.obvelin.huawei.platform.api;

import com.obvelin.huawei.platform.api.chips.Chip;

/** The host's device service: which chip (device) the user works on. */
public interface IDeviceManager {
	void addDeviceChangedListener(IDeviceChangedListener listener);

	void removeDeviceChangedListener(IDeviceChangedListener listener);

	String getCurrentDevice();

	Chip findChipByName(String name);
}
