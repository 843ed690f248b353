/*
 * Starts the plug-in and connects it to the device platform. start records this object as the
 * shared instance, logs the platform and plug-in versions, then looks up the IDeviceManager
 * service, registers as its device-change listener and puts the manager's current chip into
 * CurrentChip. deviceChanged later replaces that chip, and getHisiLog fetches a log from the
 * IHisiLogManager service on first use and caches it. setInstance must run before the other start
 * steps because they reach the bundle through getInstance. stop clears the instance, unregisters
 * ScheduleMonitor, clears consoles and removes the listener.
 */
package org.obvelin.tools.register;

import com.obvelin.huawei.platform.api.IDeviceChangedListener;
import com.obvelin.huawei.platform.api.IDeviceManager;
import com.obvelin.huawei.platform.api.IHisiLog;
import com.obvelin.huawei.platform.api.IHisiLogManager;
import com.obvelin.huawei.platform.api.chips.Chip;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

import unnamed.ConsoleHelper;
import unnamed.CurrentChip;
import unnamed.ScheduleMonitor;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin implements IDeviceChangedListener {

    // The plug-in ID
    public static final String PLUGIN_ID = "org.obvelin.tools.register"; //$NON-NLS-1$

    // The shared instance
    private static org.obvelin.tools.register.Activator instance = null;

    /**
     * Called from start with this and from stop with null, so getInstance returns null before
     * start and after stop.
     */
    private static void setInstance(org.obvelin.tools.register.Activator activator) {
        instance = activator;
    }

    static Logger logger = LogManager.getLogger(Activator.class);

    IPartService partService;
    /**
     * Cached by getHisiLog after the first successful lookup; stop resets it so a later call looks
     * it up again.
     */
    private IHisiLog hisiLog;
    /**
     * Set by connectDeviceManager once the service is found; stop uses it to remove this listener.
     */
    private IDeviceManager deviceManager;

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
     */
    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Must precede the next two calls, which reach the bundle through getInstance().
        setInstance(this);
        logVersionInfo();
        // A missing IDeviceManager service throws PartInitException, which propagates out of
        // start.
        connectDeviceManager();
    }

    private void connectDeviceManager() throws PartInitException {
       BundleContext bundleContext = Activator.getInstance().getBundle().getBundleContext();

       @SuppressWarnings("rawtypes")
        ServiceReference<?> serviceReference = bundleContext.getServiceReference(IDeviceManager.class);

       if (serviceReference == null) {
           String warning = "IDeviceManager can not be found!";
           logger.warn(warning);
           throw new PartInitException(warning);
       }

       //get device manager
       deviceManager = (IDeviceManager) bundleContext.getService(serviceReference);
       // Registered before reading the current device, so later device changes also reach
       // deviceChanged.
       deviceManager.addDeviceChangedListener(this);
       String chipName = deviceManager.getCurrentDevice();
       // With no current device, CurrentChip keeps whatever it held.
       if(chipName == null || chipName.isEmpty()) return;

       Chip chip = deviceManager.findChipByName(chipName);

       // A name the manager cannot resolve also leaves CurrentChip unchanged.
       if(chip == null) return;

       CurrentChip.INSTANCE.setChip(chip);

    }

    private void logVersionInfo() {
        logger.info(buildVersionInfo());
    }

    private String buildVersionInfo() {
        final StringBuilder sb= new StringBuilder();
        final String nl= "\n";
        sb.append("\n------------Version info------------").append(nl);
        // The platform version is the version of the bundle that defines the running product.
        sb.append(new StringBuilder("Platform version:\t").append(Platform.getProduct().getDefiningBundle().getVersion().toString()).toString()).append(nl);
        sb.append(new StringBuilder("HiReg version:\t").append(Activator.getInstance().getBundle().getVersion().toString()).toString()).append(nl);
        sb.append("------------------------------------").append(nl);
        return sb.toString();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        // The instance is cleared first, so getInstance returns null for the rest of shutdown.
        setInstance(null);
        ScheduleMonitor.INSTANCE.unregister();
        super.stop(context);
        ConsoleHelper.clearConsoles();
        hisiLog = null;
        deviceManager.removeDeviceChangedListener(this);
    }

    /**
     * Returns the shared instance
     *
     * @return the shared instance
     */
    public static org.obvelin.tools.register.Activator getInstance() {
        return instance;
    }

    /**
     * Returns an image descriptor for the image file at the given plug-in
     * relative path
     *
     * @param path the path
     * @return the image descriptor
     */
    public static ImageDescriptor getImageDescriptor(String path) {
        return imageDescriptorFromPlugin(PLUGIN_ID, path);
    }

    public IHisiLog getHisiLog() {
        if (hisiLog == null) {
            org.osgi.framework.BundleContext bundleContext = getBundle().getBundleContext();
            // Returns null without caching, so a later call tries the lookup again.
            if (bundleContext == null) {
                return null;
            }

            ServiceReference<IHisiLogManager> serviceReference = bundleContext.getServiceReference(IHisiLogManager.class);

            if (serviceReference == null) {
                return null;
            }

            IHisiLogManager manager = bundleContext.getService(serviceReference);
            if (manager != null) {
                // Stays null if the manager returns null, so the next call repeats the lookup.
                hisiLog = manager.getHisiLog(getInstance());
            }
        }
        return hisiLog;
    }

    @Override
    public void deviceChanged(Chip chip) {
        // A null chip is ignored and the previous chip stays current.
        if (chip == null) {
            return;
        }
        CurrentChip.INSTANCE.setChip(chip);
    }
}
