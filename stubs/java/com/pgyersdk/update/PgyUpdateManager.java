/*
 * A stand-in for the Pgyer (蒲公英) SDK's PgyUpdateManager, which no registry serves here. There is
 * no update service to ask, so registering finds no update and shows nothing.
 */
package com.pgyersdk.update;

import android.app.Activity;
import android.util.Log;

public class PgyUpdateManager {

    private static boolean isForced;

    public static void setIsForced(boolean forced) {
        isForced = forced;
    }

    public static void register(Activity activity, String fileProviderAuthority) {
        Log.d("PgyUpdateManager", "no update service; forced=" + isForced + ", provider=" + fileProviderAuthority);
    }
}
