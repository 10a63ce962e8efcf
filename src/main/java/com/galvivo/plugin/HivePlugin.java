/*
 * Dispatches on "class.method" to the modules and to HiveActivity. Immediate answers come back as
 * the returned JSON, and answers from callbacks go out through callEngine, which a subclass
 * supplies. Every failure becomes an error answer instead of an exception for the engine: bad
 * JSON, an unknown name, or a module that throws.
 */
package com.galvivo.plugin;

import android.app.Activity;
import android.util.Log;

import com.galvivo.HiveActivity;
import com.galvivo.base.Android;
import com.galvivo.ui.common.model.HiveFullscreenViewData;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;

/**
 * The SDK's side of the engine bridge. executeNative serves the engine's JSON requests
 * ({"class": …, "method": …, arguments by name, "handler": …}) and returns {"result": …}, {} or
 * {"error": …}; answers that come later go to callEngine with the request's handler as target.
 */
public abstract class HivePlugin {

    private static final String TAG = "HivePlugin";

    public abstract void callEngine(String targetObject, String jsonParamString);

    public String executeNative(String jsonParamString) {
        JSONObject answer = new JSONObject();
        try {
            JSONObject request = new JSONObject(jsonParamString);
            // A missing "class" or "method" makes getString throw, which ends in the error answer.
            String name = request.getString("class") + "." + request.getString("method");
            // An absent handler gives "", which later answers still use as their target.
            String handler = request.optString("handler");
            // Checking first avoids the lateinit throw. A null activity that reaches a Kotlin
            // parameter that is not nullable throws NullPointerException, which also lands in the
            // error answer.
            Activity activity = HiveActivity.isActivityInitialized() ? HiveActivity.getRecentActivity() : null;
            switch (name) {
                case "Android.isGooglePlayServicesAvailable":
                    answer.put("result", Android.isGooglePlayServicesAvailable(activity, request.optBoolean("show")));
                    break;
                case "GoogleBase.installProvider":
                    Android.googleBase.installProvider(activity);
                    break;
                case "GoogleBase.getAdvertisingClientInfo":
                    // The immediate answer stays {}; the ID comes through answerLater when the
                    // module calls back, on whatever thread it uses.
                    Android.googleBase.getAdvertisingClientInfo(activity, (id, isLimitAdTrackingEnabled) -> {
                        Map<String, Object> later = new LinkedHashMap<>();
                        later.put("id", id);
                        later.put("isLimitAdTrackingEnabled", isLimitAdTrackingEnabled);
                        answerLater(handler, request, later);
                        // The callback is a Kotlin function type that returns Unit, so Java has to
                        // return Unit.INSTANCE.
                        return Unit.INSTANCE;
                    });
                    break;
                case "GoogleBase.getVersionInfo":
                    answer.put("result", new JSONObject(Android.googleBase.getVersionInfo()));
                    break;
                case "GoogleInAppReview.getVersionInfo":
                    answer.put("result", new JSONObject(Android.googleInAppReview.getVersionInfo()));
                    break;
                case "GoogleInAppReview.launchReviewFlow":
                    Android.googleInAppReview.launchReviewFlow(activity);
                    break;
                case "HiveFullscreenView.show":
                    // Only url and postData come from the request; a missing url throws, and the
                    // token, scheme handler and chrome client stay null.
                    HiveFullscreenViewData data = new HiveFullscreenViewData(request.getString("url"),
                            request.optString("postData", null), null, null, null);
                    // The answer returned now is {}; closing the view later sends onClosed to the
                    // handler.
                    HiveActivity.showFullscreenView(activity, data, () -> {
                        Map<String, Object> later = new LinkedHashMap<>();
                        later.put("onClosed", true);
                        answerLater(handler, request, later);
                    });
                    break;
                default:
                    throw new IllegalArgumentException("no such request: " + name);
            }
        } catch (Exception e) {
            Log.w(TAG, "executeNative " + jsonParamString + ": " + e);
            // JSONObject.quote escapes the message, so the answer stays valid JSON even when the
            // message holds quotes.
            return "{\"error\":" + JSONObject.quote(e.toString()) + "}";
        }
        return answer.toString();
    }

    // A later answer carries the request's class and method beside its own fields.
    private void answerLater(String handler, JSONObject request, Map<String, Object> fields) {
        // These are put after the caller's fields, so the map gives
        // {"onClosed":true,"class":"HiveFullscreenView","method":"show"}.
        fields.put("class", request.opt("class"));
        fields.put("method", request.opt("method"));
        callEngine(handler, new JSONObject(fields).toString());
    }

    /**
     * Finds the target's public method by name and runs it with params.
     */
    public static Object invokeMethod(Object target, String methodName, Object[] params) {
        try {
            // getMethods lists public methods, inherited ones included. The first one whose name
            // matches is invoked, and invoke throws if params don't fit its parameter types.
            for (Method method : target.getClass().getMethods()) {
                if (method.getName().equals(methodName)) {
                    return method.invoke(target, params);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "invokeMethod " + methodName + ": " + e);
        }
        // Null means no match, a thrown call, a null result or a void method alike.
        return null;
    }
}
