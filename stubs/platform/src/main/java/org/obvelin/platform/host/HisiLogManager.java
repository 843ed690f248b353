/* Stand-in for the maker's platform (not to be had): the host's log service. */
package org.obvelin.platform.host;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Plugin;

import com.obvelin.huawei.platform.api.IHisiLog;
import com.obvelin.huawei.platform.api.IHisiLogManager;

/** One log a plug-in: the plug-in's own Eclipse log. */
public class HisiLogManager implements IHisiLogManager {
	private final Map<String, IHisiLog> logs = new HashMap<String, IHisiLog>();

	static class HisiLog implements IHisiLog {
		final ILog log;

		HisiLog(ILog log) {
			this.log = log;
		}
	}

	@Override
	public synchronized IHisiLog getHisiLog(Plugin plugin) {
		String id = plugin.getBundle().getSymbolicName();
		IHisiLog log = logs.get(id);
		if (log == null) {
			log = new HisiLog(plugin.getLog());
			logs.put(id, log);
		}
		return log;
	}
}
