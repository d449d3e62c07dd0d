package com.tencent.beacon.event;

import android.os.Build;

import java.util.UUID;

/** Stand-in for the Beacon analytics service: this device's id, derived from its build, the same on every call. */
public class UserAction {
    private static final String QIMEI = UUID.nameUUIDFromBytes((Build.FINGERPRINT + Build.HARDWARE + Build.SERIAL).getBytes()).toString();

    public static String getQIMEI() {
        return QIMEI;
    }
}
