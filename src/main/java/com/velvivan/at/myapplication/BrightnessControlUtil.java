/*
 * Reads and writes screen brightness on a 0 to 255 scale. The window brightness takes effect at
 * once for that window only, while the system settings persist. Each settings write goes through
 * putSystemInt, which logs a SecurityException instead of throwing it.
 */
package com.velvivan.at.myapplication;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

/**
 * Screen brightness (0 to 255): the window's own value and the saved system setting.
 */
public class BrightnessControlUtil {

    public static int getScreenBrightness(Context context) {
        // Returns 255 when the setting is absent.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    public static void setScreenManualMode(Activity activity) {
        putSystemInt(activity, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    public static void setBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Maps 0 to 255 onto the window's 0.0 to 1.0 range; for example, 128 gives about 0.502.
        lp.screenBrightness = brightness / 255f;
        activity.getWindow().setAttributes(lp);
    }

    public static void saveScreenBrightness(Activity activity, int brightness) {
        putSystemInt(activity, Settings.System.SCREEN_BRIGHTNESS, brightness);
    }

    private static void putSystemInt(Context context, String name, int value) {
        try {
            // The name and value pass through unchanged, so brightness is stored on the same 0 to
            // 255 scale.
            Settings.System.putInt(context.getContentResolver(), name, value);
        } catch (SecurityException e) {
            // Without WRITE_SETTINGS granted only the window keeps the brightness.
            Log.w("BrightnessControlUtil", "cannot write " + name, e);
        }
    }
}
