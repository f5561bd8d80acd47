/*
 * Three separate root checks that callers combine as they wish: build tags and installed
 * root-manager packages, known su file paths, and system properties read through getprop. Each
 * check returns true on the first sign it finds.
 */
package security.root;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.util.Scanner;

/** Signs that the device is rooted. */
public class RootChecker {
    public static final String[] ROOT_APPS = {"com.topjohnwu.magisk", "eu.chainfire.supersu"};
    public static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/system/app/Superuser.apk", "/data/local/xbin/su"};

    /** Test keys, or a root manager app (known, or one of extraApps) installed. */
    public static boolean isRooted(Context context, String[] extraApps) {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        // extraApps may be null; it is checked after the built-in package list.
        for (String[] apps : new String[][]{ROOT_APPS, extraApps == null ? new String[0] : extraApps}) {
            for (String app : apps) {
                try {
                    // Any package that is found returns true; NameNotFoundException means the
                    // package is absent and the loop goes on.
                    context.getPackageManager().getPackageInfo(app, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    // not installed
                }
            }
        }
        return false;
    }

    public static boolean hasRootFiles() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /** ro.debuggable 1 with ro.secure 0: adb runs as root. */
    public static boolean hasRootProperties() {
        return "1".equals(getProperty("ro.debuggable")) && "0".equals(getProperty("ro.secure"));
    }

    public static String getProperty(String key) {
        try (Scanner scanner = new Scanner(Runtime.getRuntime().exec(new String[]{"getprop", key}).getInputStream())) {
            // Returns the first output line, trimmed. No output, or any failure to run getprop,
            // yields "", which makes hasRootProperties false.
            return scanner.hasNextLine() ? scanner.nextLine().trim() : "";
        } catch (Exception e) {
            return "";
        }
    }
}
