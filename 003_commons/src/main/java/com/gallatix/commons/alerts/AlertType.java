package com.gallatix.commons.alerts;

/**
 * Represents a specific alert indicating something happened.
 * The alert is defined in terms of the alert message and the level of the alert.
 * New instances of this class can be created for each unique message and alert level combination.
 *
 * The AlertType is a simple immutable value object, so the alerts being used within an
 * application can be defined as a static shared set of values, in an enum or a utility class
 * or similar, providing a centralised definition of all the alerts the application may send.
 *
 * When creating messages, the message pattern uses standard parameter substitution brace formatting
 * (using MessageFormat).
 *
 * @see java.text.MessageFormat
 */
public class AlertType {

	private final String messagePattern;
	private final Level level;

	/**
	 * Both arguments are required so that hashCode and equals can dereference them without checks.
	 */
	public AlertType(String messagePattern, Level level) {
		super();
		if (messagePattern == null) {
			throw new NullPointerException("Message pattern cannot be null");
		}
		if (level == null) {
			throw new NullPointerException("Level cannot be null");
		}
		this.messagePattern = messagePattern;
		this.level = level;
	}

	public String getMessagePattern() {
		return messagePattern;
	}

	public Level getLevel() {
		return level;
	}

	/**
	 * Two types with the same pattern and level are equal, so they can serve as set members or map
	 * keys.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + level.hashCode();
		result = prime * result + messagePattern.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof AlertType))
			return false;
		AlertType other = (AlertType) obj;
		// Identity comparison is enough because enum constants are singletons.
		if (level != other.level)
			return false;
		if (!messagePattern.equals(other.messagePattern))
			return false;
		return true;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("AlertType [messagePattern=");
		builder.append(messagePattern);
		builder.append(", level=");
		builder.append(level);
		builder.append(']');
		return builder.toString();
	}

}
