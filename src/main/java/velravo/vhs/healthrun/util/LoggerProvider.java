package velravo.vhs.healthrun.util;

import velravo.vhs.healthrun.app.AppConfig;

public class LoggerProvider {
	private static final String defaultTag = AppConfig.appName;
	private static TagLogger logger = null;
	/**
	 * getLogger hands out one shared logger with the default tag; getLoggerForTag hands out a
	 * new logger for each call, so one caller's tag never changes another holder's tag.
	 */
	public static TagLogger getLogger(){
		if (logger == null) {
			logger = new TagLogger();
		}
		logger.setTag(defaultTag);
		return logger;
	}
	public static TagLogger getLoggerForTag(String tag){
		TagLogger tagLogger = new TagLogger();
		// A null or empty tag falls back to the app name.
		if (tag == null || tag.length() < 1 ) {
			tagLogger.setTag(defaultTag);
		}else{
			tagLogger.setTag(tag);
		}
		return tagLogger;
	}
}
