/* Stand-in for the maker's platform (not to be had): only the members the plug-in calls. */
package com.obvelin.huawei.platform.api;

import com.obvelin.huawei.platform.api.chips.Chip;

public interface IDeviceChangedListener {
	void deviceChanged(Chip chip);
}
