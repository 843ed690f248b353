/*
 * Holds the relative name of the logger properties file and its URL inside the plug-in bundle,
 * looked up once when the class is initialised.
 */
package unnamed;

import java.net.URL;

import org.obvelin.tools.register.Activator;

/*
 * Location of the logger configuration file.
 */
public class LoggerConfig {
	public static final String configFileName = "./logger.properties";
	public final static URL configUrl = Activator.getInstance().getBundle().getResource( "logger.properties" );
}
