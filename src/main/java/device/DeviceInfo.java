package device;

import android.content.Context;
import android.provider.Settings;

/**
 * The device's identifiers, as every log line and help-desk ticket carries them.
 */
public final class DeviceInfo {
    /** The app's UDID for this device; MainActivity sets it once generated. */
    public static String udid = "";
    /** The Android id of the device. */
    public static String deviceId = "";

    /**
     * Reads the Android id and the UDID stored for it by an earlier launch (MainActivity keeps
     * them in its preferences).
     */
    public static void init(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            deviceId = androidId == null ? "" : androidId;
            String stored = context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE)
                    .getString(deviceId.isEmpty() ? "UDID" : deviceId, null);
            if (stored != null) {
                udid = stored;
            }
        } catch (Exception e) {
            e.toString();
        }
    }
}
