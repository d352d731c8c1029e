/*
 * Gives each training plan a stable hashed identifier for this device. A random seed is created
 * once and saved in SettingsPrefs under "tracking/device_hash". Each call hashes that seed
 * together with the plan's archived date, so the same plan gets the same value for as long as the
 * seed stays stored.
 */
package com.gardaria.android.analytics;

import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.settings2.SettingsPrefs;
import com.gardaria.android.util.DateUtil;

import java.security.MessageDigest;

public class DeviceTracking {

    public static String createDeviceHash(TrainingPlan currentPlan) {
        String deviceHash = SettingsPrefs.getString("tracking/device_hash");
        // A missing or empty stored seed is treated as "no seed yet", so a fresh one is generated
        // and saved before use.
        if (deviceHash == null || deviceHash.isEmpty()) {
            deviceHash = sha1Hex(Long.toString((long) (Math.random() * DateUtil.currentMillis())));
            SettingsPrefs.setString("tracking/device_hash", deviceHash);
        }
        // currentPlan must be non-null. The seed's hex string and the archived date's decimal
        // digits are concatenated and then hashed again.
        return sha1Hex(deviceHash + Long.toString(currentPlan.getArchivedDate()));
    }

    /**
     * Returns the SHA-1 of the input's default-charset bytes as 40 lowercase hex characters. If
     * any exception occurs, it returns the fixed marker string below instead.
     */
    private static String sha1Hex(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(input.getBytes());
            byte[] mdbytes = digest.digest();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mdbytes.length; i++) {
                // %02X on a byte gives two unsigned hex digits, so byte -1 becomes "FF" and byte
                // 10 becomes "0A".
                sb.append(String.format("%02X", mdbytes[i]));
            }
            return sb.toString().toLowerCase();
        } catch (Exception e) {
        }
        return "ErrorOccuredWhileCreatingHashOfSomething";
    }
}
