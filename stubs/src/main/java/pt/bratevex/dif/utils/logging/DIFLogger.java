/* Stand-in for the DIF framework's logger, writing to the JDK's logging (the framework itself is not available). */
package pt.bratevex.dif.utils.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DIFLogger {

	private static final DIFLogger LOGGER = new DIFLogger();
	private final Logger logger = Logger.getLogger("DIF");

	public static DIFLogger getLogger() { return LOGGER; }

	public void debug(Object message) { logger.fine(String.valueOf(message)); }
	public void info(Object message) { logger.info(String.valueOf(message)); }
	public void warn(Object message) { logger.warning(String.valueOf(message)); }
	public void error(Object message) { logger.log(Level.SEVERE, String.valueOf(message)); }
}
