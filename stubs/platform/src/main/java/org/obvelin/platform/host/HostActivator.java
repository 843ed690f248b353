/* Stand-in for the maker's platform (not to be had): registers the host's services. */
package org.obvelin.platform.host;

import java.nio.file.Paths;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

import com.obvelin.huawei.platform.api.IDeviceManager;
import com.obvelin.huawei.platform.api.IHisiLogManager;

/**
 * Registers IDeviceManager and IHisiLogManager. The device list is the file named by the system
 * property {@value #DEVICES_PROPERTY}, else stubs/platform/devices.properties under the working
 * directory.
 */
public class HostActivator implements BundleActivator {
	public static final String DEVICES_PROPERTY = "obvelin.devices";

	private static DeviceManager deviceManager;

	public static DeviceManager getDeviceManager() {
		return deviceManager;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		deviceManager = new DeviceManager(Paths.get(System.getProperty(DEVICES_PROPERTY, "stubs/platform/devices.properties")));
		context.registerService(IDeviceManager.class, deviceManager, null);
		context.registerService(IHisiLogManager.class, new HisiLogManager(), null);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		deviceManager = null;
	}
}
