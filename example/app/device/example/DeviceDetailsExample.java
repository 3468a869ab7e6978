/*
 * Runs the device_details plugin end to end inside Robolectric. It builds an activity, writes a
 * small file and points the package's publicSourceDir at it, registers the plugin on a fresh stub
 * messenger, then sends five method names and prints each answer. The static helpers installApk,
 * register and send are reused by the plugin test. send relies on the messenger calling the
 * handler synchronously, so the answer is already stored when it returns.
 */
package app.device.example;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import app.device.DeviceDetailsPlugin;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry.Registrar;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does Flutter's part under Robolectric, the Android host. It registers the plugin,
 * sends each method on the channel "device_details" and prints what comes back.
 * Run with: mvn -q test -Dtest=DeviceDetailsExample
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetailsExample {
    /**
     * Sentinel that send stores when a call is not implemented. Callers compare it by identity, so
     * it is this exact reference, not any equal string, that marks the case.
     */
    public static final String NOT_IMPLEMENTED = "(not implemented)";

    @Test
    public void run() throws IOException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File apk = new File(activity.getFilesDir(), "base.apk");
        // Gives get_hash real content to read; before any file is installed, the plugin test shows
        // get_hash answers an empty string.
        Files.write(apk.toPath(), "device details example".getBytes(UTF_8));
        installApk(activity, apk);
        BinaryMessenger messenger = register(activity);
        for (String method : new String[] {"get_device_details", "get_app_details",
                "get_permission_details", "get_hash", "get_battery_level"}) {
            System.out.println(method + ": " + send(messenger, method));
        }
    }

    /** Puts the APK at the app's publicSourceDir, as Android does on install. */
    public static void installApk(Context context, File apk) {
        // Writes through Robolectric's mutable package info, so later lookups of this package's
        // application info see the new path.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.publicSourceDir = apk.getAbsolutePath();
    }

    public static BinaryMessenger register(Activity activity) {
        BinaryMessenger messenger = new BinaryMessenger();
        DeviceDetailsPlugin.registerWith(new Registrar() {
            @Override
            public BinaryMessenger messenger() {
                return messenger;
            }

            @Override
            public Activity activity() {
                return activity;
            }

            @Override
            public Context context() {
                return activity.getApplicationContext();
            }
        });
        return messenger;
    }

    public static Object send(BinaryMessenger messenger, String method) {
        // A one-slot array lets the anonymous Result hand the answer back; it stays null if the
        // handler answers neither way.
        Object[] answer = new Object[1];
        messenger.send("device_details", new MethodCall(method), new Result() {
            @Override
            public void success(Object result) {
                answer[0] = result;
            }

            @Override
            public void notImplemented() {
                answer[0] = NOT_IMPLEMENTED;
            }
        });
        return answer[0];
    }
}
