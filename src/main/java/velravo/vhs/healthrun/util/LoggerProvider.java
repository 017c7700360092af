package velravo.vhs.healthrun.util;

import velravo.vhs.healthrun.app.AppConfig;

public class LoggerProvider {
	private static final String defaultTag = AppConfig.appName;
	private static TagLogger logger = null;
	/**
	 * Both getters hand out one shared logger and retag it, so a later call changes the tag for
	 * every holder.
	 */
	public static TagLogger getLogger(){
		if (logger == null) {
			logger = new TagLogger();
		}
		logger.setTag(defaultTag);
		return logger;
	}
	public static TagLogger getLoggerForTag(String tag){
		if (logger == null) {
			logger = new TagLogger();
		}
		// A null or empty tag falls back to the app name.
		if (tag == null || tag.length() < 1 ) {
			logger.setTag(defaultTag);
		}else{
			logger.setTag(tag);
		}
		return logger;
	}
}
