/*
 * Bridges a Cocos2dx engine and native code. JSON strings from the engine enter through
 * callNative, and callEngine sends replies back by queuing a native call on the activity's GL
 * thread. One eager singleton holds the activity, so setCocos2dxActivity must run before
 * callEngine or showAlertDialog.
 */
package com.galvivo.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import com.galvivo.HiveActivity;

public class HivePluginCocos extends HivePlugin {

    /**
     * Created when the class loads, so jniInitEngine in the private constructor runs at that
     * point.
     */
    private static HivePluginCocos hivePluginCocosImpl = new HivePluginCocos();

    private Object cocos2dxActivity;

    public static HivePluginCocos getInstance() {
        return hivePluginCocosImpl;
    }

    private HivePluginCocos() {
        jniInitEngine();
    }

    public void setCocos2dxActivity(Object cocos2dxActivity) {
        this.cocos2dxActivity = cocos2dxActivity;
        // This cast throws ClassCastException unless the object is an Activity.
        HiveActivity.setRecentActivity((Activity) cocos2dxActivity);
    }

    public static String callNative(String jsonParamString) {
        return getInstance().executeNative(jsonParamString);
    }

    @Override
    public void callEngine(String targetObject, String jsonParamString) {
        // Hand the call to the engine on the Cocos2dx activity's GL thread
        Object[] params = {new Runnable() {
            @Override
            public void run() {
                jniCallEngine(targetObject, jsonParamString);
            }
        }};
        // The method is named by a string here, with the Runnable as its only argument.
        HivePlugin.invokeMethod(cocos2dxActivity, "runOnGLThread", params);
    }

    public static void showAlertDialog(String message) {
        if (message == null) {
            message = "(null)";
        }
        final Activity activity = (Activity) getInstance().cocos2dxActivity;
        final String fMsg = message;
        // Posting to the main looper lets callers on any thread, such as the GL thread, show the
        // dialog.
        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setTitle("HIVE SDK Log Dialog")
                        .setMessage(fMsg)
                        .create();
                dialog.show();
            }
        });
    }

    // Native bridge to the engine
    private native void jniInitEngine();

    private native void jniCallEngine(String targetObject, String jsonParamString);
}
