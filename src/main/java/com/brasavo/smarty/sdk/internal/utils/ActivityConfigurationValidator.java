/*
 * Checks at runtime that an activity declared in the app manifest handles a fixed set of
 * configuration changes itself, and fails fast otherwise. A static block builds the required
 * configChanges bitmask alongside its manifest attribute text. validateManifestConfiguration reads
 * the package's activity list, finds the entry whose name equals the class's canonical name, and
 * throws with a ready-to-paste manifest snippet when any required bit is missing.
 */
package com.brasavo.smarty.sdk.internal.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivityConfigurationValidator {
    public static final Logger logger = LoggerFactory.getLogger(ActivityConfigurationValidator.class);

    /**
     * Bitmask of ActivityInfo.CONFIG_* flags, built alongside requiredConfigChangesString, which
     * names the same flags as pipe-separated manifest attribute values.
     */
    private static int requiredConfigChanges;
    private static String requiredConfigChangesString = "";

    static {
        requiredConfigChanges |= ActivityInfo.CONFIG_KEYBOARD;
        requiredConfigChangesString += "keyboard";

        requiredConfigChanges |= ActivityInfo.CONFIG_KEYBOARD_HIDDEN;
        requiredConfigChangesString += "|keyboardHidden";

        requiredConfigChanges |= ActivityInfo.CONFIG_ORIENTATION;
        requiredConfigChangesString += "|orientation";

        requiredConfigChanges |= ActivityInfo.CONFIG_UI_MODE;
        requiredConfigChangesString += "|uiMode";

        requiredConfigChanges |= ActivityInfo.CONFIG_SCREEN_LAYOUT;
        requiredConfigChangesString += "|screenLayout";

        // Since Honeycomb

        addHoneycombRequiredConfigChanges();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private static void addHoneycombRequiredConfigChanges() {
        // The screenSize and smallestScreenSize bits are only required from API 13 up, while the
        // text below lists them on every level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {

            requiredConfigChanges |= ActivityInfo.CONFIG_SCREEN_SIZE;
            requiredConfigChanges |= ActivityInfo.CONFIG_SMALLEST_SCREEN_SIZE;
        }

        requiredConfigChangesString += "|screenSize";
        requiredConfigChangesString += "|smallestScreenSize";
    }

    public static void validateManifestConfiguration(Class<? extends Activity> activityClass, Context applicationContext) {
        String activityName = activityClass.getCanonicalName();
        String packageName = applicationContext.getPackageName();

        PackageInfo packageInfo;

        try {
            packageInfo = applicationContext.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);

        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Failed to find package info. package: " + packageName, e);
        }

        ActivityInfo activityInfo = findActivityInfo(activityName, packageInfo);

        if (activityInfo == null) {
            // Only if the activity is present in the manifest config will it be checked against the required configChanges
            return;
        }

        // Every required bit must be set and extra bits are allowed. For example, a manifest
        // declaring all of them except orientation drops that bit from the AND, so the result
        // differs from the mask and the call throws.
        if ((activityInfo.configChanges & requiredConfigChanges) != requiredConfigChanges) {
            String message = String.format("%s is not properly configured in AndroidManifest.xml. Please add below config to your AndroidManifest.xml:\n%s",
                    activityName, validManifestConfig(activityClass));

            throw new RuntimeException(message);
        }
    }

    /**
     * Linear search over the declared activities; the first entry with an exactly equal name wins,
     * and null means the activity is not declared.
     */
    private static ActivityInfo findActivityInfo(String activityName, PackageInfo packageInfo) {
        ActivityInfo[] activities = packageInfo.activities;
        ActivityInfo activityInfo = null;
        for (ActivityInfo ai : activities) {
            if (ai.name.equals(activityName)) {
                activityInfo = ai;
                break;
            }
        }

        return activityInfo;
    }

    /**
     * Builds a single line with no line breaks, for example <activity
     * android:name="com.example.MainActivity"
     * android:configChanges="keyboard|keyboardHidden|orientation|..." />.
     */
    private static String validManifestConfig(Class<? extends Activity> activityClass) {
        String validManifestConfig = "";
        validManifestConfig += "<activity";
        validManifestConfig += "    android:name=\"" + activityClass.getCanonicalName() + "\"";
        validManifestConfig += "    android:configChanges=\"" + requiredConfigChangesString + "\" />";

        return validManifestConfig;
    }
}
