package holder;

/**
 * The ALS keys of the login attempts, one slot per request number (0 to 9). Slots start null.
 */
public final class StringArrayHolder {
    public final String[] values = new String[10];
}
