package zhu.dingdong;

import android.os.Build;

import java.util.UUID;

/**
 * An id for the device that needs no permission: a name-based UUID of fixed android.os.Build
 * fields, so it stays the same across installs on one device.
 */
public class UniquePsuedoID {
    public static String getUniquePsuedoID() {
        String device = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE
                + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        return UUID.nameUUIDFromBytes(device.getBytes()).toString();
    }
}
