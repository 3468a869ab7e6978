/*
 * Pins down three DeviceUtils rules: how computeSha256 treats a missing file, how
 * isUsageStatsGiven combines the app-op mode with the PACKAGE_USAGE_STATS permission, and when
 * getSerialNumber falls back to its default. Each test runs against the Robolectric application
 * and changes shadow state step by step, so the asserts inside a test depend on their order.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import java.io.File;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/**
 * The rules in DeviceUtils that the channel's jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void missingFileHashesToTheDefaultOrTheZeroedBuffer() throws Exception {
        File missing = new File(context.getFilesDir(), "missing.apk");

        assertEquals("", DeviceUtils.computeSha256(missing, ""));
        // With a null default, a missing file is not reported as missing. The result equals the
        // hex digest of a zeroed buffer of 1024 * 1024 = 1,048,576 bytes.
        assertEquals(DeviceUtils.toHex(MessageDigest.getInstance("SHA-256").digest(new byte[1024 * 1024])),
                DeviceUtils.computeSha256(missing, null));
    }

    @Test
    public void usageStatsAreGivenWhenAllowedOrDefaultWithPermission() {
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        String op = "android:get_usage_stats";
        int uid = context.getApplicationInfo().uid;

        shadowOf(appOpsManager).setMode(op, uid, context.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertFalse(DeviceUtils.isUsageStatsGiven(context));

        shadowOf(appOpsManager).setMode(op, uid, context.getPackageName(), AppOpsManager.MODE_DEFAULT);
        // MODE_DEFAULT alone gives false; the PACKAGE_USAGE_STATS permission granted in the next
        // step turns the same mode into true.
        assertFalse(DeviceUtils.isUsageStatsGiven(context));

        shadowOf(context).grantPermissions(Manifest.permission.PACKAGE_USAGE_STATS);
        assertTrue(DeviceUtils.isUsageStatsGiven(context));

        shadowOf(appOpsManager).setMode(op, uid, context.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(context).denyPermissions(Manifest.permission.PACKAGE_USAGE_STATS);
        // MODE_ALLOWED is enough on its own: the permission was just denied, yet the answer stays
        // true.
        assertTrue(DeviceUtils.isUsageStatsGiven(context));
    }

    @Test
    public void serialNeedsPhoneStatePermissionAndIsNeverUnknown() {
        ShadowBuild.setSerial("R58M12ABC");
        // Without READ_PHONE_STATE, the caller's default comes back unchanged, whatever the build
        // serial is.
        assertEquals("", DeviceUtils.getSerialNumber(context, ""));
        assertEquals("none", DeviceUtils.getSerialNumber(context, "none"));

        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("R58M12ABC", DeviceUtils.getSerialNumber(context, ""));
        assertEquals("R58M12ABC", DeviceUtils.getSerialNumber(context, "none"));

        ShadowBuild.setSerial("unknown");
        // A serial of "unknown" is treated as absent and replaced by the default, even with the
        // permission granted.
        assertEquals("", DeviceUtils.getSerialNumber(context, ""));
    }
}
