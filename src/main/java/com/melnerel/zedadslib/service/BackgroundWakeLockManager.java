/*
 * Holds one process-wide partial wake lock, created lazily from the application context, which
 * keeps the CPU running while the sync and banner prepare services work. Both services acquire it
 * in start() and release it when their onHandleIntent finishes. The lock is reference counted, so
 * it is only let go after every acquire has been matched by a release.
 */
package com.melnerel.zedadslib.service;

import android.content.Context;
import android.os.PowerManager;

class BackgroundWakeLockManager {

    private static BackgroundWakeLockManager sInstance;

    static BackgroundWakeLockManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BackgroundWakeLockManager(context);
        }
        return sInstance;
    }

    private final PowerManager.WakeLock mWakeLock;

    private BackgroundWakeLockManager(Context context) {
        PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(android.os.PowerManager.PARTIAL_WAKE_LOCK, getClass().getSimpleName());
        mWakeLock.setReferenceCounted(true);
    }

    void acquire() {
        mWakeLock.acquire();
    }

    /**
     * The isHeld check stops release from throwing once the count has already reached zero.
     */
    void release() {
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }
}
