package udid;

import android.content.Context;

import java.util.Locale;
import java.util.UUID;

/**
 * Makes the app's device UDID.
 */
public final class UdidGenerator {
    /**
     * A UDID that is kept as it is, even when the device's Android id changes.
     */
    public static final String RESERVED_UDID = "00000000000000000000000000000000";

    /**
     * A new random UDID: 32 lowercase hex digits.
     */
    public static String generate(Context context) {
        return UUID.randomUUID().toString().replace("-", "").toLowerCase(Locale.ROOT);
    }
}
