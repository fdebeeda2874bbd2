package com.ixvevel.sdk;

import android.content.Context;

import com.ixvevel.Logger;
import com.ixvevel.PermissionChecker;
import com.ixvevel.SdkCore;
import com.ixvevel.ServiceController;
import com.ixvevel.TaskEngine;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Packet SDK entry point.
 */
public class PacketSdk {
    public static AtomicBoolean isAllowRunning = new AtomicBoolean(false);
    /**
     * Initialize.
     * @param context Context
     * @param appKey  App Key
     */
    public static void initialize(Context context, String appKey) {
        // Without permission, init is skipped and the caller gets only a logged error, with no
        // exception.
        if(!PermissionChecker.hasPermission(context)) {
            Logger.error("No permission.");
            return;
        }

        SdkCore.getInstance().init(context, appKey);
    }

    /**
     * Enables or disables logging.
     * @param enable Specify that whether to enable the logging
     */
    public static void setEnableLogging(boolean enable) {
        Logger.enableLogging = enable;
    }

    /**
     * Sets the status listener.
     * @param listener status callback
     */
    public static void setStatusListener(OnStatusListener listener) {
        SdkCore.getInstance().setStatusListener(listener);
    }

    /**
     * Start running the SDK.
     * Has no effect if it is already running.
     */
    public static void start() {
        // Only the caller whose compareAndSet flips the flag from false to true runs the start
        // sequence, so concurrent or repeated calls do nothing until stop clears it.
        if(isAllowRunning.compareAndSet(false, true)) {
            Logger.info("Start preparation");

            ServiceController.getInstance().start();
            TaskEngine.getInstance().start();
        }
    }

    /**
     * Stop the SDK which was started.
     */
    public static void stop() {
        // Stop runs only if the flag was true, so calling it before start or twice has no effect.
        if(isAllowRunning.compareAndSet(true, false)) {
            Logger.info("Stop");

            ServiceController.getInstance().stop();
            TaskEngine.getInstance().stop();
        }
    }
}
