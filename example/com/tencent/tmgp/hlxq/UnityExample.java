package com.tencent.tmgp.hlxq;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Does Unity's part: starts CelfAndroidPlugin as Android starts a launcher activity, then makes the
 * static calls given in -Dcalls, e.g. "CelfAndroidPlugin.makeQRCode(7,hello,200,200);UtilsActivity.getConfigPath()",
 * finding each method by class, name and argument count, and running each call on a thread of its own
 * with no Looper, as Unity's player thread is. It prints each return value (or the exception the call
 * threw) and every message sent to Unity. Run: mvn -q test -Dtest=UnityExample -Dcalls='...'
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    private static final String[] PACKAGES = {"", "com.tencent.tmgp.hlxq.", "com.tencent.tmgp.hlxq.utils.",
            "com.tencent.tmgp.hlxq.qcloud.", "com.tencent.tmgp.hlxq.zxing."};
    private int printed;

    @Test
    public void run() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Robolectric.buildActivity(CelfAndroidPlugin.class, launcher).setup();
        System.out.println("started " + CelfAndroidPlugin.instance.getClass().getName());
        for (String call : System.getProperty("calls", "").split(";")) {
            if (call.trim().isEmpty()) {
                continue;
            }
            int open = call.indexOf('(');
            String name = call.substring(0, open).trim();
            String argText = call.substring(open + 1, call.lastIndexOf(')'));
            String[] args = argText.isEmpty() ? new String[0] : argText.split(",", -1);
            Method method = find(name.substring(0, name.lastIndexOf('.')), name.substring(name.lastIndexOf('.') + 1), args.length);
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                values[i] = convert(method.getParameterTypes()[i], args[i]);
            }
            Object[] result = new Object[1];
            Thread player = new Thread(() -> {
                try {
                    Object value = method.invoke(null, values);
                    result[0] = method.getReturnType() == void.class ? "(void)" : value;
                } catch (InvocationTargetException e) {
                    result[0] = "threw " + e.getCause();
                } catch (IllegalAccessException e) {
                    result[0] = "threw " + e;
                }
            });
            player.start();
            while (player.isAlive()) {
                shadowOf(Looper.getMainLooper()).idle();
                player.join(50);
            }
            System.out.println(call.trim() + " -> " + result[0]);
            printUnityMessages();
        }
    }

    private static Method find(String className, String name, int argCount) throws ClassNotFoundException {
        for (String prefix : PACKAGES) {
            try {
                for (Method method : Class.forName(prefix + className).getMethods()) {
                    if (method.getName().equals(name) && method.getParameterCount() == argCount) {
                        return method;
                    }
                }
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        throw new ClassNotFoundException(className + "." + name + " with " + argCount + " arguments");
    }

    private static Object convert(Class<?> type, String text) {
        if (type == int.class) return Integer.parseInt(text.trim());
        if (type == long.class) return Long.parseLong(text.trim());
        if (type == float.class) return Float.parseFloat(text.trim());
        if (type == boolean.class) return Boolean.parseBoolean(text.trim());
        return text;
    }

    /** Lets posted work and worker threads finish for up to a second, printing what Unity is sent. */
    private void printUnityMessages() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("Unity");
        for (; printed < items.size(); printed++) {
            String message = items.get(printed).msg;
            System.out.println("  to Unity: " + (message.length() > 120 ? message.substring(0, 120) + "... (" + message.length() + " chars)" : message));
        }
    }
}
