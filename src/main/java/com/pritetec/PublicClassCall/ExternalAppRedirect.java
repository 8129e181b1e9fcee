/*
 * Opens a URI inside one named app when the package manager finds that package. Otherwise it sends
 * the user to that app's store page, first through the given store URI and then, if nothing can
 * open that, through the Play web page built from the package name.
 */
package com.pritetec.PublicClassCall;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Opens a URI in a given app when it is installed, else that app's store listing.
 */
public class ExternalAppRedirect {
    Context context;
    Activity activity;

    public ExternalAppRedirect(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    /**
     * setPackage limits the view intent to that one app, so another app registered for the same
     * scheme cannot take it.
     */
    public void onExternalAppRedirect(String uri, String packageName, String storeUri) {
        if (isPackageInstalled(packageName)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.setPackage(packageName);
            activity.startActivity(intent);
        } else {
            // No app handles market: links: fall back to the Play web page.
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUri)));
            } catch (ActivityNotFoundException anfe) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that is
     * turned into false.
     */
    private boolean isPackageInstalled(String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
