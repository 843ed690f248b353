/*
 * Writes one sample message at each log4j level from debug to fatal, plus one through the generic
 * log call; which lines appear depends on the configured level. The argument array is ignored.
 */
package unnamed;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LoggingDemo {

	static Logger logger = LogManager.getLogger(LoggingDemo.class.getName());
	
	public static void runDemo (String [] argv) {

		logger.debug ( "2Start of the main()" );
		logger.info("2Just testing a log message with priority set to INFO");
		logger.warn("2Just testing a log message with priority set to WARN");
		logger.error("2Just testing a log message with priority set to ERROR");
		logger.fatal("2Just testing a log message with priority set to FATAL");
		logger.log ( Level.DEBUG, "Testing a log message use a alternate form" );
		logger.debug ( "2End of the main()" );
	}
	
}
