/*
 * Connects the Flutter method channel named "device_details" to the JSON builders in
 * DeviceDetailsJson and DeviceUtils. registerWith creates the channel from the registrar and a
 * plugin instance holding the activity and context. Each incoming call is dispatched by method
 * name, the matching JSON object is built on demand and returned to Dart as a string, and unknown
 * names are answered with notImplemented. Nothing is cached between calls, so every request reads
 * device state again.
 */
package app.device;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry.Registrar;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the "device_details" method channel.
 */
public class DeviceDetailsPlugin implements MethodCallHandler {
    Activity activity;
    MethodChannel channel;
    Context context;

    public DeviceDetailsPlugin(Activity activity, Context context, MethodChannel channel) {
        this.activity = activity;
        this.context = context;
        this.channel = channel;
        // The constructor already registers this instance as the handler, so constructing the
        // plugin is enough to receive calls; registerWith then sets the same handler again.
        this.channel.setMethodCallHandler(this);
    }

    /**
     * Plugin registration.
     */
    public static void registerWith(Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "device_details");
        DeviceDetailsPlugin devicePlugin = new DeviceDetailsPlugin(
                registrar.activity(),
                registrar.context(),
                channel
        );
        channel.setMethodCallHandler(devicePlugin);
    }

    /**
     * Nests the five DeviceDetailsJson sections under fixed keys, with memory collected first and
     * display last. A JSONException stops the remaining sections from being added.
     */
    public static JSONObject getDeviceDetails(Context context) {
        JSONObject device_details = new JSONObject();
        try {
            device_details.put("memory_details", DeviceDetailsJson.memoryAndStorageDetails(context));
            device_details.put("settings_details", DeviceDetailsJson.settingsDetails(context));//rooted check ,  ...
            device_details.put("build_details", DeviceDetailsJson.buildDetails(context));//BRAND MODEL PRODUCT etc..
            device_details.put("device_configuration", DeviceDetailsJson.configurationDetails(context));//device_configuration fr activity Context for screen size,density etc
            device_details.put("device_display", DeviceDetailsJson.displayDetails(context));//device_display for screen size,density etc
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return device_details;
    }

    public static JSONObject getAppDetails(Context context) {
        JSONObject app_details = new JSONObject();
        try {
            // Flag 0 requests no extra package data. Any failure, including a missing package, is
            // caught as Exception and leaves an empty or partial object.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            app_details.put("packageName", packageInfo.packageName);
            app_details.put("versionName", packageInfo.versionName);
            // versionCode is the integer build number; if versionName is null, put removes that
            // key.
            app_details.put("versionCode", packageInfo.versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return app_details;
    }

    public static JSONObject getPermissionDetails(Context context) {
        // Each listed permission becomes its own key in the result, holding the raw
        // checkSelfPermission value.
        String [] permissions={
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA,
                Manifest.permission.SYSTEM_ALERT_WINDOW,
                Manifest.permission.REORDER_TASKS,
                Manifest.permission.INTERNET,
                Manifest.permission.WRITE_SETTINGS,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WAKE_LOCK,
                Manifest.permission.GET_TASKS,
                Manifest.permission.PACKAGE_USAGE_STATS,
                Manifest.permission.RECEIVE_BOOT_COMPLETED
        };
        JSONObject permissions_details = new JSONObject();
        try {

            for(String permission:permissions)
            {
                // Before API 23 no per-permission keys are written, but the three capability flags
                // below are still added.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The value is PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1). The overlay
                    // and usage-stats permissions are also checked through the dedicated flags
                    // below, since those are granted outside the normal runtime-permission flow.
                    int permissionGivenOrNot=context.checkSelfPermission(permission);
                    permissions_details.put(permission,permissionGivenOrNot);
                }
            }
            permissions_details.put("isUsagePermissionGiven",DeviceUtils.isUsageStatsGiven(context));
            permissions_details.put("canDrawOverlayViews",DeviceUtils.canDrawOverlays(context));
            permissions_details.put("canDrawOverlaysUsingReflection",DeviceUtils.canDrawOverlaysUsingReflection(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return permissions_details;
    }

    @Override
    public void onMethodCall(MethodCall call, Result result) {

        switch (call.method) {
            case "get_device_details":
                HashMap<String, Object> deviceDetails = new HashMap<String, Object>();
                // The HashMap is filled with each top-level section, but the reply sent to Dart is
                // details.toString(), the whole JSON text.
                JSONObject details = getDeviceDetails(context);
                if (details != null) {
                    Iterator<String> iter = details.keys();
                    try {
                        while (iter.hasNext()) {
                            String key = iter.next();
                            Log.d("fatal", "Key is " + key);
                            // getJSONObject throws if a value is not a JSONObject. All five
                            // sections are JSONObjects, and a throw would only end this copying
                            // loop, not the reply.
                            deviceDetails.put(key, details.getJSONObject(key));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.d("fatal", "Device details is " + details.toString());
                    // Dart receives a JSON string, not a map, and must decode it.
                    result.success(details.toString());
                }
                break;
            case "get_app_details":
                JSONObject app_details = getAppDetails(context);
                Log.d("fatal", "App details are " + app_details.toString());
                result.success(app_details.toString());
                break;

            case "get_permission_details":
                JSONObject permission_details = getPermissionDetails(context);
                Log.d("fatal", "Permission details are " + permission_details.toString());
                result.success(permission_details.toString());
                break;

            case "get_hash":
                // Hashes this app's installed package file. The reply is a 64-character lowercase
                // hex SHA-256, or an empty string when the file cannot be located or read.
                String hash=DeviceUtils.getAppHash(context,context.getPackageName());
                result.success(hash);
                break;

            default:
                // notImplemented lets the Dart side raise MissingPluginException for unknown
                // method names.
                result.notImplemented();
                break;
        }
    }
}
