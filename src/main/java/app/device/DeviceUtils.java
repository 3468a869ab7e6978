/*
 * Provides static helpers for the JSON builders and the plugin: hex encoding and SHA-256 hashing
 * of a file, overlay and usage-stats access checks, date formatting, a serial-number lookup, and a
 * root check based on whether an su file exists. Most helpers catch their own exceptions and fall
 * back to a default value, such as false, the passed-in hash or the passed-in default, so callers
 * get a value instead of an exception. Two of them reach hidden platform APIs through reflection
 * and drop to those defaults when the APIs are missing.
 */
package app.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceUtils {
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    public static String toHex(byte[] bytes) {
        // The output is exactly twice the input length, high nibble first and lowercase; for
        // example, byte 0x0A gives "0a", byte -1 gives "ff", and an empty array gives an empty
        // string.
        final char[] hex = new char[bytes.length * 2];
        for(int i = 0; i < bytes.length; i++)
        {
            // Masking with 0xFF undoes sign extension; without it, a negative byte shifted right
            // would be a large positive int and index outside the digit table.
            int unsignedValue = bytes[i] & 0xFF;
            hex[i * 2] = HEX_DIGITS[unsignedValue >>> 4];
            hex[i * 2 + 1] = HEX_DIGITS[unsignedValue & 0x0F];
        }
        return new String(hex);
    }

    /**
     * hash is both the fallback and the result. It is replaced by the digest of an existing file,
     * or by a digest of the buffer's contents when the file is missing and hash is null; otherwise
     * the argument comes back unchanged.
     */
    public static String computeSha256(File file, String hash) {
        boolean exists = file.exists();
        // The 1 MiB buffer bounds memory use, so files of any size are hashed in chunks.
        byte[] buffer=new byte[1024*1024];
        Log.d("fatal", "Calculating hash of " + file.getAbsolutePath());
        MessageDigest sha;
        try
        {
            Log.d("fatal", "Calculation started at "+new Date().getTime());

            sha=MessageDigest.getInstance("SHA-256");

            if(exists)
            {
                FileInputStream fileInputStream=new FileInputStream(file);
                int read;
                do
                {
                    // read returns -1 at end of file, which ends the loop; with a non-empty buffer
                    // it does not return 0, so the loop does not stop early.
                    read=fileInputStream.read(buffer);
                    if(read>0)
                    {
                        sha.update(buffer,0,read);
                    }
                }while(read>0);
                fileInputStream.close();
                // digest() also resets the MessageDigest; the 32-byte result becomes 64 hex
                // characters.
                byte []digestBytes=sha.digest();
                hash=DeviceUtils.toHex(digestBytes);
                Log.d("fatal", "Calculated Hash at "+new Date().getTime());
            }
            else if(hash==null)
            {
                // No file: hash of the zeroed buffer
                byte[] digestBytes=sha.digest(buffer);
                hash=DeviceUtils.toHex(digestBytes);
            }
        }
        catch (Exception e)
        {

            // Any failure, including one during reading, returns the incoming hash.
            e.printStackTrace();
        }
        return hash;
    }

    public static boolean canDrawOverlaysUsingReflection(Context context) {

        try {

            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // checkOp(int, int, String) is looked up reflectively, so on a platform without it
            // getMethod throws and the method returns false.
            Method dispatchMethod = AppOpsManager.class.getMethod("checkOp", new Class[]{int.class, int.class, String.class});
            //AppOpsManager.OP_SYSTEM_ALERT_WINDOW = 24
            int mode = (Integer) dispatchMethod.invoke(manager, 24, Binder.getCallingUid(), context.getApplicationContext().getPackageName());

            // Binder.getCallingUid returns this process's own uid when no binder call is being
            // handled, so the op is checked for this app. Only MODE_ALLOWED counts; MODE_DEFAULT
            // and MODE_IGNORED give false.
            return (AppOpsManager.MODE_ALLOWED == mode);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @SuppressLint("NewApi")
    public static boolean canDrawOverlays(Context context) {

        // Below API 23 the overlay permission is granted with the manifest declaration, so true is
        // returned without asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            try {

                return Settings.canDrawOverlays(context);

            } catch (Exception e) {
                e.printStackTrace();

                // Only a failure caused by a missing method falls back to the reflective AppOps
                // check; any other exception gives false.
                if (e.getCause() instanceof NoSuchMethodError) {
                    return canDrawOverlaysUsingReflection(context);
                } else {
                    return false;
                }
            }
        }
    }

    public static boolean isUsageStatsGiven(Context context)
    {
        // Below API 21 there is no usage-stats app op, so access is reported as given.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            // Starting from MODE_ERRORED means any failure in the lookup below ends as false.
            int mode = AppOpsManager.MODE_ERRORED;
            try {

                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid, applicationInfo.packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // MODE_ALLOWED is a direct yes, MODE_DEFAULT defers to whether PACKAGE_USAGE_STATS is
            // granted, and MODE_IGNORED or MODE_ERRORED mean no.
            return (mode == AppOpsManager.MODE_ALLOWED) || ((mode==AppOpsManager.MODE_DEFAULT) && (context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED) );
        }
        return true;
    }

    public static String formatDate(Date date)
    {
        // A new formatter is created per call, which avoids sharing a SimpleDateFormat that is not
        // thread-safe. The pattern is 24-hour in the default time zone, with ASCII digits from the
        // English locale.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(date);
    }

    public static String getAppHash(Context context,String packageName)
    {
        String hash="";
        String publicSourceDirectory = null;
        try {
            // publicSourceDir is the path of the installed APK. Passing an empty string to
            // computeSha256 makes a missing file return an empty string instead of a digest.
            publicSourceDirectory = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA).publicSourceDir;
            File applicationFile=new File(publicSourceDirectory);
            hash=DeviceUtils.computeSha256(applicationFile,"");//returns hash
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hash;
    }

    public static String getSerialNumber(Context context, String default_ret) {
        // default_ret must be non-null, because serial starts as default_ret and is dereferenced
        // below before any null check.
        String serial = default_ret;
        Log.d("Fatal", "start get seri no");

        /*
         * Read the serial number from the following system properties, in order, until one is non-empty.
         */
        String serial_str;

        Class<?> c;
        try {
            c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);

            // SystemProperties.get is static, so the invoke receiver is ignored. Each property is
            // tried in turn, and the first non-empty value stops the chain.
            serial_str = (String)get.invoke(c, "gsm.sn1");
            if (serial_str.equals(""))
                serial_str = (String)get.invoke(c, "ril.serialnumber");
            if (serial_str.equals("")){
                serial_str = (String)get.invoke(c, "ro.serialno");
            }
            if (serial_str.equals(""))
                serial_str = (String)get.invoke(c, "sys.serialnumber");
            //serial number of a Lenovo device
            if (serial_str.equals(""))
                serial_str = (String)get.invoke(c, "ro.lenovosn2");
            // If every property is empty, serial stays at default_ret, which triggers the Build
            // fallback below.
            if (!serial_str.equals(""))
                serial = serial_str;

        }
        catch (Exception e){
            Log.d("Fatal", "exception get seri no: "+e);
        }

        // The comparison ignores case, so a property value that equals default_ret is treated as
        // not found.
        if (serial.equalsIgnoreCase(default_ret)){
            try{
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                    // On API 26 and later Build.getSerial needs READ_PHONE_STATE. Without that
                    // permission serial keeps default_ret, and a SecurityException is caught and
                    // logged.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        serial = Build.getSerial();
                        Log.d("Fatal","Build.getSerial "+serial);
                    }
                }
                else{
                    serial = Build.SERIAL;
                    Log.d("Fatal","Build.SERIAL "+serial);
                }
            } catch (SecurityException e){
                Log.d("Fatal","exception: "+e);
            }
        }

        // A null serial or "unknown", the value Build reports when the serial is hidden, falls
        // back to default_ret; any other value is returned. For example, with default "" and
        // Build.SERIAL "unknown", the method returns "".
        if (serial!=null && !serial.equalsIgnoreCase("unknown")){
            default_ret = serial;
        }
        Log.d("Fatal","seri no "+default_ret);
        return default_ret;

    }

    public static boolean isRooted() {

        // Root detection reduces to a file-existence test for su; a device with no such file, or
        // where those paths cannot be seen, reports false.
        return existsInSuPaths("su");
    }

    public static boolean existsInSuPaths( String filename) {
        // Each prefix ends in a slash because filename is appended directly, so "su" becomes
        // "/sbin/su", "/system/xbin/su" and so on. The first hit returns true, and later paths are
        // not checked.
        String[] suPaths = {"/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/",
                "/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/"};
        boolean result = false;
        for (String currentPath : suPaths) {
            File file = new File(currentPath + filename);
            if (file.exists()) {
                result = true;
                break;
            }
        }
        return result;
    }
}
