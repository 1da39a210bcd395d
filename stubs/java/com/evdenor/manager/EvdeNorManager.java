/*
 * Stand-in for the push SDK's EvdeNorManager (outside code): the SDK's entry point. It keeps its
 * state on the device (registration, device id, registered user id, declared preferences and their
 * values, the message centre flag), tells the push back end (PIORequestManager) about the device,
 * its user id and preferences, fetches the message centre from it, and starts crash logging as the
 * SDK does.
 */
package com.evdenor.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evdenor.manager.exception.ValidationException;
import com.evdenor.manager.preferences.EvdeNorPreference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class EvdeNorManager {

    private static final String LIB_VERSION = "1.0.0";

    private static final String KEY_DEVICE_ID = "deviceId";
    private static final String KEY_REGISTERED = "registered";
    private static final String KEY_USE_LOCATION = "useLocation";
    private static final String KEY_USER_ID = "registeredUserId";
    private static final String KEY_MESSAGE_CENTER = "messageCenterEnabled";
    private static final String PREFERENCE_TYPE = "preferenceType.";
    private static final String PREFERENCE_LABEL = "preferenceLabel.";
    private static final String PREFERENCE_VALUE = "preferenceValue.";

    private static EvdeNorManager INSTANCE;

    private final Context mContext;
    private final EvdeNorPersistenceManager mPersistenceManager;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private EvdeNorManager(Context context) {
        mContext = context.getApplicationContext();
        mPersistenceManager = new EvdeNorPersistenceManager(mContext);
        if (mPersistenceManager.getString(KEY_DEVICE_ID) == null) {
            mPersistenceManager.putString(KEY_DEVICE_ID, UUID.randomUUID().toString());
        }
    }

    /**
     * The first call sets up the SDK with the application context: configuration, device
     * profiler and crash logging, whose handler records any uncaught exception before the
     * previous handler runs.
     */
    public static synchronized EvdeNorManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new EvdeNorManager(context);
            PIOConfigurationManager.INSTANCE.setConfigured(true);
            PIODeviceProfiler.INSTANCE.init(INSTANCE.mContext);
            final PIOCrashLogManager crashLogManager = PIOCrashLogManager.getInstance(INSTANCE.mContext);
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable throwable) {
                    crashLogManager.handleException(throwable instanceof Exception
                            ? (Exception) throwable : new Exception(throwable), thread);
                    if (previous != null) {
                        previous.uncaughtException(thread, throwable);
                    }
                }
            });
        }
        return INSTANCE;
    }

    public static String getLibVersion() {
        return LIB_VERSION;
    }

    /**
     * Registers this device with the back end and tracks the app open ("$ExplicitAppOpen"), which
     * sends any saved crash logs.
     */
    public void registerApp(boolean useLocation) {
        mPersistenceManager.putBoolean(KEY_REGISTERED, true);
        mPersistenceManager.putBoolean(KEY_USE_LOCATION, useLocation);
        sendToDevice("", field("useLocation", useLocation));
        PIOEventManager.INSTANCE.trackEvent(new PIOEvent("$ExplicitAppOpen"));
    }

    public boolean isMessageCenterEnabled() {
        return mPersistenceManager.getBoolean(KEY_MESSAGE_CENTER, false);
    }

    public void setMessageCenterEnabled(boolean enabled) {
        mPersistenceManager.putBoolean(KEY_MESSAGE_CENTER, enabled);
    }

    /**
     * Answers on the main thread: the back end's messages for this device (or its user), or a
     * failure when the message centre is disabled or the back end can't answer.
     */
    public void fetchMessagesForMessageCenter(final String messageCenterName, final PIOMCMessageListener listener) {
        if (!isMessageCenterEnabled()) {
            answer(messageCenterName, listener, null, "Message Center is not enabled");
            return;
        }
        PIORequestManager.INSTANCE.send("GET", PIORequestManager.path("devices", getDeviceId(), "messages", messageCenterName),
                null, new PIOCompletionListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONArray array = new JSONArray(result);
                            List<PIOMCMessage> messages = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject m = array.getJSONObject(i);
                                messages.add(new PIOMCMessage(m.getString("id"), m.optString("subject"), m.optString("message"),
                                        m.isNull("iconUrl") ? null : m.getString("iconUrl"), new Date(m.getLong("sentAt"))));
                            }
                            answer(messageCenterName, listener, messages, null);
                        } catch (JSONException e) {
                            answer(messageCenterName, listener, null, e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(String result) {
                        answer(messageCenterName, listener, null, result);
                    }
                });
    }

    private void answer(final String messageCenterName, final PIOMCMessageListener listener,
                        final List<PIOMCMessage> messages, final String error) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (messages != null) {
                    listener.onSuccess(messageCenterName, messages);
                } else {
                    listener.onFailure(messageCenterName, new PIOMCMessageError(error));
                }
            }
        });
    }

    public void trackEvent(String eventName) {
        PIOEventManager.INSTANCE.trackEvent(new PIOEvent(eventName));
    }

    /**
     * Null unregisters the user.
     */
    public void registerUserId(String userId) {
        mPersistenceManager.putString(KEY_USER_ID, userId);
        sendToDevice("", field("userId", userId == null ? JSONObject.NULL : userId));
    }

    public String getRegisteredUserId() {
        return mPersistenceManager.getString(KEY_USER_ID);
    }

    public String getDeviceId() {
        return mPersistenceManager.getString(KEY_DEVICE_ID);
    }

    /**
     * Declaring again replaces the label and type and keeps a stored value only if the type stays.
     */
    public void declarePreference(String key, String label, EvdeNorPreference.Type type) throws ValidationException {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(label) || type == null) {
            throw new ValidationException("A preference needs a key, a label and a type");
        }
        if (!type.name().equals(mPersistenceManager.getString(PREFERENCE_TYPE + key))) {
            mPersistenceManager.putString(PREFERENCE_VALUE + key, null);
        }
        mPersistenceManager.putString(PREFERENCE_TYPE + key, type.name());
        mPersistenceManager.putString(PREFERENCE_LABEL + key, label);
        JSONObject body = field("label", label);
        try {
            body.put("type", type.name());
        } catch (JSONException e) {
            PIOLogger.w("EM dP " + e.getMessage());
        }
        sendToDevice("/preferences/" + PIORequestManager.path(key), body);
    }

    public void setPreference(String key, String value) throws ValidationException {
        checkDeclared(key, EvdeNorPreference.Type.STRING);
        if (value == null) {
            throw new ValidationException("Preference " + key + " needs a value");
        }
        mPersistenceManager.putString(PREFERENCE_VALUE + key, value);
        sendToDevice("/preferences/" + PIORequestManager.path(key) + "/value", field("value", value));
    }

    public void setPreference(String key, long value) throws ValidationException {
        checkDeclared(key, EvdeNorPreference.Type.NUMBER);
        mPersistenceManager.putString(PREFERENCE_VALUE + key, String.valueOf(value));
        sendToDevice("/preferences/" + PIORequestManager.path(key) + "/value", field("value", value));
    }

    /**
     * Null when the preference was never declared or has no value yet. A NUMBER value is a Long.
     */
    public EvdeNorPreference getPreference(String key) {
        String type = mPersistenceManager.getString(PREFERENCE_TYPE + key);
        String value = mPersistenceManager.getString(PREFERENCE_VALUE + key);
        if (type == null || value == null) {
            return null;
        }
        EvdeNorPreference.Type preferenceType = EvdeNorPreference.Type.valueOf(type);
        return new EvdeNorPreference(key, mPersistenceManager.getString(PREFERENCE_LABEL + key), preferenceType,
                preferenceType == EvdeNorPreference.Type.NUMBER ? (Object) Long.valueOf(value) : value);
    }

    private void checkDeclared(String key, EvdeNorPreference.Type type) throws ValidationException {
        String declared = mPersistenceManager.getString(PREFERENCE_TYPE + key);
        if (declared == null) {
            throw new ValidationException("Preference " + key + " was not declared");
        }
        if (!declared.equals(type.name())) {
            throw new ValidationException("Preference " + key + " is of type " + declared);
        }
    }

    private static JSONObject field(String name, Object value) {
        JSONObject body = new JSONObject();
        try {
            body.put(name, value);
        } catch (JSONException e) {
            PIOLogger.w("EM f " + e.getMessage());
        }
        return body;
    }

    /**
     * PUT to this device's address plus the path; the back end keeps what it is told.
     */
    private void sendToDevice(String path, JSONObject body) {
        PIORequestManager.INSTANCE.send("PUT", PIORequestManager.path("devices", getDeviceId()) + path, body.toString(), null);
    }
}
