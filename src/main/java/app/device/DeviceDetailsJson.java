/*
 * Collects read-only snapshots of an Android device into org.json objects, with one static method
 * per area: build identifiers, resource configuration, display metrics, memory and storage, and a
 * few global settings. Each method starts from an empty JSONObject and fills it key by key inside
 * try blocks that catch only JSONException. It then returns whatever was filled so far, so a
 * failed put leaves a partial object rather than none. The methods share no state and can be
 * called in any order; DeviceDetailsPlugin.getDeviceDetails nests all five under fixed keys.
 * Serial lookup, date formatting and root detection are delegated to DeviceUtils.
 */
package app.device;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceDetailsJson {
    /*
     * Device identifiers
     * */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static JSONObject buildDetails(Context context) {
        // Copies static Build fields under their own upper-case names. With Android's org.json,
        // putting a null value removes the key, so a field such as the radio version that reads
        // null is absent rather than written as null.
        JSONObject build_details = new JSONObject();
        try {
            build_details.put("BOARD", Build.BOARD);
            build_details.put("BOOTLOADER", Build.BOOTLOADER);
            build_details.put("BRAND", Build.BRAND);
            build_details.put("BUILD_SERIAL", Build.SERIAL);
            build_details.put("DEVICE", Build.DEVICE);
            build_details.put("DISPLAY", Build.DISPLAY);
            build_details.put("FINGERPRINT", Build.FINGERPRINT);
            build_details.put("HARDWARE", Build.HARDWARE);
            build_details.put("HOST", Build.HOST);
            build_details.put("ID", Build.ID);
            build_details.put("MANUFACTURER", Build.MANUFACTURER);
            build_details.put("MODEL", Build.MODEL);
            build_details.put("PRODUCT", Build.PRODUCT);
            build_details.put("RADIO_VERSION", Build.getRadioVersion());
            // Passes an empty default, so when no serial can be found the key holds an empty
            // string rather than being dropped.
            build_details.put("SERIAL", DeviceUtils.getSerialNumber(context,""));
            int buildVersionSdkInt=Build.VERSION.SDK_INT;
            build_details.put("SDK_INT",buildVersionSdkInt);
            // The ABI arrays are only read on API 21 and later; older devices get no SUPPORTED_*
            // keys at all.
            if(buildVersionSdkInt>=Build.VERSION_CODES.LOLLIPOP)
            {
                // Each ABI list is copied element by element into its own JSONArray, keeping the
                // platform's preference order; a device with no 64-bit ABIs yields an empty array,
                // not a missing key.
                JSONArray supportedABIS=new JSONArray();
                for (String supportedAbi:Build.SUPPORTED_ABIS) {
                    supportedABIS.put(supportedAbi);
                }
                build_details.put("SUPPORTED_ABIS",supportedABIS);


                JSONArray supported_32_bit_abis=new JSONArray();
                for (String supportedAbi:Build.SUPPORTED_32_BIT_ABIS) {
                    supported_32_bit_abis.put(supportedAbi);
                }
                build_details.put("SUPPORTED_32_BIT_ABIS",supported_32_bit_abis);

                JSONArray supported_64_bit_abis=new JSONArray();
                for (String supportedAbi:Build.SUPPORTED_64_BIT_ABIS) {
                    supported_64_bit_abis.put(supportedAbi);
                }
                build_details.put("SUPPORTED_64_BIT_ABIS",supported_64_bit_abis);
            }
                // TYPE is written after the ABI block, so it is present on every API level unless
                // an earlier put threw.
                build_details.put("TYPE", Build.TYPE);
        } catch (JSONException e) {
            // Because the exception is swallowed here, the caller cannot tell a complete object
            // from one that stopped partway.
            e.printStackTrace();
        }
        return build_details;
    }

    /*
     * Device configuration details
     * */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static JSONObject configurationDetails(Context activityContext) {
        JSONObject configurationDetails = new JSONObject();
        try {
            // Reads the configuration of the context passed in, so the dp sizes and locale reflect
            // that context's resources.
            Configuration config = activityContext.getResources().getConfiguration();
            configurationDetails.put("densityDpi",config.densityDpi);
            // put(String, double) throws JSONException for NaN or infinite values, which would
            // skip every key after this one.
            configurationDetails.put("fontScale",config.fontScale);
            // The Locale object itself is stored, not a string; it becomes text only when the
            // outer object is serialised.
            configurationDetails.put("locale",config.locale);
            configurationDetails.put("screenHeightDp",config.screenHeightDp);
            configurationDetails.put("screenWidthDp",config.screenWidthDp);
            configurationDetails.put("smallestScreenWidthDp",config.smallestScreenWidthDp);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return configurationDetails;
    }

    /*
     * Device Display details
     * */
    @TargetApi(Build.VERSION_CODES.DONUT)
    public static JSONObject displayDetails(Context activityContext) {
        JSONObject device_display = new JSONObject();
        try {
            // heightPixels and widthPixels are physical pixels, while density is the scale from
            // dp; for example, density 2.0 with widthPixels 1080 corresponds to 540 dp across.
            DisplayMetrics displayMetrics = activityContext.getResources().getDisplayMetrics();
            device_display.put("density", displayMetrics.density);
            device_display.put("densityDpi", displayMetrics.densityDpi);
            device_display.put("heightPixels", displayMetrics.heightPixels);
            device_display.put("widthPixels", displayMetrics.widthPixels);
            device_display.put("scaledDensity", displayMetrics.scaledDensity);
            device_display.put("xdpi", displayMetrics.xdpi);
            device_display.put("ydpi", displayMetrics.ydpi);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return device_display;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static JSONObject memoryAndStorageDetails(Context context) {
        // Memory, external storage and internal storage are filled in three separate try blocks,
        // so a JSONException in one section does not discard the others.
        JSONObject memory_details = new JSONObject();
        // Memory
        try {
            // MemoryInfo gives the current state of the memory

            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            // getMemoryInfo fills the passed MemoryInfo in place. totalMem, availMem and threshold
            // are byte counts, and lowMemory is true once available memory has dropped to the
            // threshold.
            activityManager.getMemoryInfo(memoryInfo);
            JSONObject ram_details = new JSONObject();
            ram_details.put("totalRamMemory", memoryInfo.totalMem);
            ram_details.put("freeRamMemory", memoryInfo.availMem);
            ram_details.put("thresholdRamMemory", memoryInfo.threshold);
            ram_details.put("isLowRamMemory", memoryInfo.lowMemory);
            memory_details.put("ram_details", ram_details);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        //external Storage
        try {
            // Holds one JSON object per entry returned by getExternalFilesDirs, in the same order,
            // so index 0 is the primary shared storage directory.
            JSONArray external_details = new JSONArray();
            // Storage of each external files directory
            for (File dir : context.getExternalFilesDirs(null)) {
                JSONObject external_dir_details = new JSONObject();
                // getExternalFilesDirs can return null entries for storage that is not currently
                // available; those become a file_path of "Null" with no byte counts.
                if (dir != null) {
                    external_dir_details.put("file_path", dir.getAbsolutePath());
                    // The mount test reads the primary shared storage state for every entry, so
                    // all directories get StatFs figures or all get zeros together.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                        // StatFs reports on the whole filesystem that holds the path, not on the
                        // directory's own usage. available_bytes excludes blocks reserved for the
                        // system, while free_bytes includes them.
                        StatFs statFs = new StatFs(dir.getAbsolutePath());
                        external_dir_details.put("total_bytes",statFs.getTotalBytes());
                        external_dir_details.put("available_bytes",statFs.getAvailableBytes());
                        external_dir_details.put("free_bytes",statFs.getFreeBytes());


                    } else {
                        external_dir_details.put("total_bytes",0);
                        external_dir_details.put("available_bytes",0);
                        external_dir_details.put("free_bytes",0);
                    }
                } else {
                    external_dir_details.put("file_path", "Null");
                }
                external_details.put(external_dir_details);
            }
            memory_details.put("external_details", external_details);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // internal Storage
        try
        {
            // The array holds two entries in fixed order: the system data partition first, then
            // the app's primary external files directory.
            JSONArray internal_details = new JSONArray();
            //gets data directory
            JSONObject data_dir_details = new JSONObject();
            data_dir_details.put("file_path",Environment.getDataDirectory().getAbsolutePath());


            // getDataDirectory is the /data partition, so these numbers describe internal storage
            // shared by all apps.
            StatFs statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
            data_dir_details.put("total_bytes",statFs.getTotalBytes());
            data_dir_details.put("available_bytes",statFs.getAvailableBytes());
            data_dir_details.put("free_bytes",statFs.getFreeBytes());

            internal_details.put(data_dir_details);

            //Get the application's own external files directory.
            JSONObject external_files_dir_details = new JSONObject();

            // getExternalFilesDir(null) is the same directory as the first entry of
            // getExternalFilesDirs, measured again here under internal_details.
            File externalFilesDir = context.getExternalFilesDir(null);
            if (externalFilesDir != null) {
                external_files_dir_details.put("file_path",externalFilesDir.getAbsolutePath());

                StatFs externalFilesDirStatFs = new StatFs(externalFilesDir.getAbsolutePath());
                external_files_dir_details.put("total_bytes",externalFilesDirStatFs.getTotalBytes());
                external_files_dir_details.put("available_bytes",externalFilesDirStatFs.getAvailableBytes());
                external_files_dir_details.put("free_bytes",externalFilesDirStatFs.getFreeBytes());
            } else {
                external_files_dir_details.put("file_path", "Null");
            }
            internal_details.put(external_files_dir_details);

            memory_details.put("internal_details", internal_details);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }



        return memory_details;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static JSONObject settingsDetails(Context context) {
        JSONObject settings_details = new JSONObject();
        try {
            ContentResolver resolver = context.getContentResolver();
            // Both Environment values refer to primary shared storage. The directory is stored as
            // a File object and written out through its path string when serialised.
            settings_details.put("getExternalStorageState", Environment.getExternalStorageState());

            settings_details.put("getExternalStorageDirectory", Environment.getExternalStorageDirectory());

            // Records the same moment in two forms, a formatted local date string and epoch
            // milliseconds; they are read at slightly different instants.
            settings_details.put("date_time", DeviceUtils.formatDate(new Date()));
            settings_details.put("SystemCurrentTimeMillis", System.currentTimeMillis());
            settings_details.put("is_rooted", DeviceUtils.isRooted());
            // Settings.Global.getString returns the raw text value. A setting that is not defined
            // returns null, and put then leaves the key out.
            settings_details.put("development_settings_enabled",Settings.Global.getString(resolver,Settings.Global.DEVELOPMENT_SETTINGS_ENABLED));
            settings_details.put("adb_enabled",Settings.Global.getString(resolver,Settings.Global.ADB_ENABLED));
            settings_details.put("always_finish_activities",Settings.Global.getString(resolver,Settings.Global.ALWAYS_FINISH_ACTIVITIES));
            settings_details.put("auto_time",Settings.Global.getString(resolver,Settings.Global.AUTO_TIME));
            settings_details.put("auto_time_zone",Settings.Global.getString(resolver,Settings.Global.AUTO_TIME_ZONE));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return settings_details;
    }
}
