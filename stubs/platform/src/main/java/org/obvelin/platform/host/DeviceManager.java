/* Stand-in for the maker's platform (not to be had): the host's device service. */
package org.obvelin.platform.host;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.obvelin.huawei.platform.api.IDeviceChangedListener;
import com.obvelin.huawei.platform.api.IDeviceManager;
import com.obvelin.huawei.platform.api.chips.Chip;

/**
 * The devices are the lines "name=productionLine" of a plain list ('#' starts a comment). The
 * current device is the system property {@value #CURRENT_PROPERTY}, else the first of the list.
 */
public class DeviceManager implements IDeviceManager {
	public static final String CURRENT_PROPERTY = "obvelin.device";

	private final Map<String, String> devices = new LinkedHashMap<String, String>();
	private final List<IDeviceChangedListener> listeners = new CopyOnWriteArrayList<IDeviceChangedListener>();
	private String currentDevice;

	public DeviceManager(Path list) throws IOException {
		for (String line : Files.readAllLines(list, StandardCharsets.UTF_8)) {
			line = line.trim();
			int eq = line.indexOf('=');
			if (line.isEmpty() || line.startsWith("#") || eq <= 0) {
				continue;
			}
			devices.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
		}
		currentDevice = System.getProperty(CURRENT_PROPERTY);
		if (currentDevice == null && !devices.isEmpty()) {
			currentDevice = devices.keySet().iterator().next();
		}
	}

	public List<String> getDeviceNames() {
		return new ArrayList<String>(devices.keySet());
	}

	/** Makes the named device current and tells every listener its chip (null if not listed). */
	public void setCurrentDevice(String name) {
		currentDevice = name;
		Chip chip = findChipByName(name);
		for (IDeviceChangedListener listener : listeners) {
			listener.deviceChanged(chip);
		}
	}

	@Override
	public void addDeviceChangedListener(IDeviceChangedListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeDeviceChangedListener(IDeviceChangedListener listener) {
		listeners.remove(listener);
	}

	@Override
	public String getCurrentDevice() {
		return currentDevice;
	}

	@Override
	public Chip findChipByName(String name) {
		String line = devices.get(name);
		return line == null ? null : new Chip(name, line);
	}
}
