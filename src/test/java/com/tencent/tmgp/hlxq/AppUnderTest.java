package com.tencent.tmgp.hlxq;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Starts the app as Android starts its launcher activity, and reads what Unity was told. */
public final class AppUnderTest {
    public static ActivityController<CelfAndroidPlugin> start() {
        return Robolectric.buildActivity(CelfAndroidPlugin.class).setup();
    }

    /** The messages sent to Unity so far, each as object.method(message). */
    public static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }
}
