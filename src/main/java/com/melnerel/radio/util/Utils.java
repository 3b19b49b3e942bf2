/*
 * Android helpers for showing toasts from any thread, loading drawables and setting view
 * backgrounds across API levels, and checking connectivity. The resource toast variant resolves
 * the text and hands it to the string variant.
 */
package com.melnerel.radio.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

public class Utils {

    public static void showToast(final Context context, final String text) {
        // Toasts are shown on the main thread. From any other thread the call is posted to the
        // main looper and run again there, where it takes this branch.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showToast(context, text);
                }
            });
        }
    }

    public static void showToast(Context context, int textRes) {
        // A null context or a resource id of 0 or below is skipped without showing a toast.
        if (context != null && textRes > 0) {
            final String text = context.getResources().getString(textRes);
            showToast(context, text);
        }
    }

    @SuppressWarnings("deprecation")
    public static Drawable getDrawable(Context context, int resId) {
        // From API 22 up, Context.getDrawable is used; older levels use the deprecated Resources
        // call.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
                ? context.getDrawable(resId)
                : context.getResources().getDrawable(resId);
    }

    public static boolean isNetworkConnected(Context context) {
        boolean isConnected = false;
        if (context != null) {
            final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // Returns false for a null context or when there is no active network.
            isConnected = networkInfo != null && networkInfo.isConnected();
        }
        return isConnected;
    }

    @SuppressWarnings("deprecation")
    public static void setBackground(Context context, int drawableRes, View view) {
        if (context != null) {
            // Uses setBackground from API 17 up and setBackgroundDrawable below it; a null context
            // leaves the background unchanged.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(getDrawable(context, drawableRes));
            } else {
                view.setBackgroundDrawable(getDrawable(context, drawableRes));
            }
        }
    }

}
