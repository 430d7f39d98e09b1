package app.webmessage;

/**
 * Wrapper for a message port used in {@link MessagePayload}.
 */
public abstract class PortBase {

	/**
	 * Empty nested type with no members or behaviour.
	 */
	public static abstract class Callback2{};
}
