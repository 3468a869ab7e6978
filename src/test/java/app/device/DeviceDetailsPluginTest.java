/*
 * Checks each job of the device_details channel through the example's register and send helpers. A
 * new activity and messenger are built before every test, so state set in one test does not carry
 * into another. Most jobs answer JSON text, which sendForJson parses and the tests check against
 * values read from Build, resources and the package manager, or set just before the call. get_hash
 * is checked before and after an APK is installed, and an unknown method must yield the exact
 * NOT_IMPLEMENTED reference.
 */
package app.device;

import static app.device.example.DeviceDetailsExample.NOT_IMPLEMENTED;
import static app.device.example.DeviceDetailsExample.installApk;
import static app.device.example.DeviceDetailsExample.register;
import static app.device.example.DeviceDetailsExample.send;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import io.flutter.plugin.common.BinaryMessenger;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Each job of the channel "device_details", called as a Flutter app calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetailsPluginTest {
    private Activity activity;
    private BinaryMessenger messenger;

    @Before
    public void registerPlugin() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        messenger = register(activity);
    }

    private JSONObject sendForJson(String method) throws Exception {
        // Casts the answer to String, so a non-String result fails with ClassCastException, and
        // non-JSON text such as NOT_IMPLEMENTED fails in the JSONObject constructor.
        return new JSONObject((String) send(messenger, method));
    }

    @Test
    public void deviceDetailsHoldEachPart() throws Exception {
        JSONObject details = sendForJson("get_device_details");

        assertEquals(Build.MODEL, details.getJSONObject("build_details").getString("MODEL"));
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels,
                details.getJSONObject("device_display").getInt("widthPixels"));
        assertEquals(activity.getResources().getConfiguration().screenWidthDp,
                details.getJSONObject("device_configuration").getInt("screenWidthDp"));
        assertTrue(details.getJSONObject("memory_details").has("internal_details"));
        assertTrue(details.getJSONObject("settings_details").has("is_rooted"));
    }

    @Test
    public void appDetailsNameTheInstalledPackage() throws Exception {
        // The version fields are changed before the send, so the answer must reflect these values
        // rather than the defaults.
        PackageInfo packageInfo = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName());
        packageInfo.versionName = "2.1.0";
        packageInfo.versionCode = 21;

        JSONObject details = sendForJson("get_app_details");

        assertEquals(activity.getPackageName(), details.getString("packageName"));
        assertEquals("2.1.0", details.getString("versionName"));
        assertEquals(21, details.getInt("versionCode"));
    }

    @Test
    public void permissionDetailsTellGrantedFromDenied() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        JSONObject details = sendForJson("get_permission_details");

        assertEquals(PackageManager.PERMISSION_GRANTED, details.getInt(Manifest.permission.CAMERA));
        // READ_PHONE_STATE is never granted in this test, so it must come back as
        // PERMISSION_DENIED. The map is keyed by permission name and holds PackageManager result
        // codes.
        assertEquals(PackageManager.PERMISSION_DENIED, details.getInt(Manifest.permission.READ_PHONE_STATE));
        assertTrue(details.has("isUsagePermissionGiven"));
        assertTrue(details.has("canDrawOverlayViews"));
        assertTrue(details.has("canDrawOverlaysUsingReflection"));
    }

    @Test
    public void hashIsTheSha256OfTheInstalledApk() throws Exception {
        // Before any APK is placed at publicSourceDir, the hash answer is the empty string.
        assertEquals("", send(messenger, "get_hash"));

        File apk = new File(activity.getFilesDir(), "base.apk");
        Files.write(apk.toPath(), "abc".getBytes(UTF_8));
        installApk(activity, apk);

        // The expected value is the lowercase hex SHA-256 of the three bytes written above, so the
        // plugin must hash the file's contents, not its path.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                send(messenger, "get_hash"));
    }

    @Test
    public void otherMethodsAreNotImplemented() {
        assertSame(NOT_IMPLEMENTED, send(messenger, "get_battery_level"));
    }
}
