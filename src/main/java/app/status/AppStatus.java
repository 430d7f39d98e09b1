package app.status;

/**
 * Base of the app's status holder: the screen states in the order of the older overlay states.
 */
public abstract class AppStatus {
    public enum Status {NONE, INITIALIZE, CONNECTING, LOADING, MAINTENANCE, CONNECTION_FAIL}
}
