/*
 * Stand-in for the push SDK's EvdeNorManager (outside code): the SDK's entry point. It keeps its
 * state on the device for real (registration, device id, registered user id, declared preferences
 * and their values, the message centre flag) and starts crash logging as the SDK does. The server
 * side is not connected yet: the message centre answers an empty list and crash reports stay on
 * the device.
 */
package com.evdenor.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evdenor.manager.exception.ValidationException;
import com.evdenor.manager.preferences.EvdeNorPreference;

import java.util.ArrayList;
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
     * Registers this device and tracks the app open ("$ExplicitAppOpen"), which sends any saved
     * crash logs.
     */
    public void registerApp(boolean useLocation) {
        mPersistenceManager.putBoolean(KEY_REGISTERED, true);
        mPersistenceManager.putBoolean(KEY_USE_LOCATION, useLocation);
        PIOEventManager.INSTANCE.trackEvent(new PIOEvent("$ExplicitAppOpen"));
    }

    public boolean isMessageCenterEnabled() {
        return mPersistenceManager.getBoolean(KEY_MESSAGE_CENTER, false);
    }

    public void setMessageCenterEnabled(boolean enabled) {
        mPersistenceManager.putBoolean(KEY_MESSAGE_CENTER, enabled);
    }

    /**
     * Answers on the main thread: an empty list while no message centre server is connected, or a
     * failure when the message centre is disabled.
     */
    public void fetchMessagesForMessageCenter(final String messageCenterName, final PIOMCMessageListener listener) {
        final boolean enabled = isMessageCenterEnabled();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (enabled) {
                    listener.onSuccess(messageCenterName, new ArrayList<PIOMCMessage>());
                } else {
                    listener.onFailure(messageCenterName, new PIOMCMessageError("Message Center is not enabled"));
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
    }

    public void setPreference(String key, String value) throws ValidationException {
        checkDeclared(key, EvdeNorPreference.Type.STRING);
        if (value == null) {
            throw new ValidationException("Preference " + key + " needs a value");
        }
        mPersistenceManager.putString(PREFERENCE_VALUE + key, value);
    }

    public void setPreference(String key, long value) throws ValidationException {
        checkDeclared(key, EvdeNorPreference.Type.NUMBER);
        mPersistenceManager.putString(PREFERENCE_VALUE + key, String.valueOf(value));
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
}
