package com.gallatix.commons.alerts;

/**
 * The severity of alert messages.
 */
public enum Level {
	
	/**
	 * Declared in ascending severity. SMSNotifier compares ordinals, so reordering changes which
	 * alerts pass its threshold.
	 */
	INFO,
	WARN,
	ERROR,
	FATAL

}
