package com.pritetec.PublicClassCall;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.pritetec.MainActivity;
import com.pritetec.UniversalVariable;

/**
 * Colours the status bar of an activity: with the app theme colour (MainActivity.theme_color,
 * else the default colour), a colour string such as "#RRGGBB", or a colour int.
 */
public class StatusBarCustom {
    Activity activity;

    public StatusBarCustom(Activity activity) {
        this.activity = activity;
        String theme_color = MainActivity.theme_color;
        if (theme_color != null && !theme_color.trim().isEmpty()) {
            onSetStatusBarColor(Color.parseColor(theme_color));
        } else {
            onSetStatusBarColor(UniversalVariable.default_color);
        }
    }

    public StatusBarCustom(Activity activity, String colour) {
        this.activity = activity;
        onSetStatusBarColor(Color.parseColor(colour));
    }

    public StatusBarCustom(Activity activity, int colour) {
        this.activity = activity;
        onSetStatusBarColor(colour);
    }

    private void onSetStatusBarColor(int colour) {
        // setStatusBarColor exists from Lollipop on; older versions keep their status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(colour);
        }
    }
}
