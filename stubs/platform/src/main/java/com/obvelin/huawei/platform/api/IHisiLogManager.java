/* Stand-in for the maker's platform (not to be had): only the members the plug-in calls. */
package com.obvelin.huawei.platform.api;

import org.eclipse.core.runtime.Plugin;

/** The host's log service: one log a plug-in. */
public interface IHisiLogManager {
	IHisiLog getHisiLog(Plugin plugin);
}
