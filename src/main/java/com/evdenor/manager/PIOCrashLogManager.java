/*
 * Stores caught exceptions as JSON files ending in .piotrace and uploads them in one batch when an
 * app-open event is tracked. A single instance is created through getInstance, and it registers
 * itself as a listener with the request manager and the event manager. handleException writes one
 * file per exception, capped at ten files. sendCrashLog reads every file back and sends them with
 * device details, and onSuccess then deletes all files. The device-context map is shared by both
 * paths and is refilled from the providers before each write or send. The enabled flag is
 * persisted with a default of true, and disabling it deletes the stored files.
 */
package com.evdenor.manager;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manager class responsible for logging stacktrace files (<code>.piotrace</code>) which
 * is later sent to EvdeNor.
 */
final class PIOCrashLogManager implements PIOCompletionListener,
        PIOEventManager.PIOEventListener {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static PIOCrashLogManager INSTANCE;
    /**
     * Static, so it is shared by every use of the class. It is null only until the constructor
     * runs, which is what the null checks test.
     */
    private static WeakReference<Context> weakContext;
    private PIOCrashLogRequestManager mCrashLogRequestManager;
    private EvdeNorPersistenceManager mPersistenceManager;
    /**
     * Merged provider output, refilled by populateCrashLogData. The keys read are appVer, osVer,
     * freeDiskSpace, availableDiskSpace, jailbroken-rooted, deviceId and model.
     */
    private Map<String, String> mDeviceContext;
    /**
     * Queried in list order. Because results are merged with putAll, a later provider's key
     * replaces an earlier one's.
     */
    private List<PIOContextProviderListener> mContextProviders;

    /**
     * FilenameFilter to filter out stacktrace files.
     */
    private static final FilenameFilter STACK_TRACE_FILE_FILTER = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            return name.endsWith(".piotrace");
        }
    };

    private PIOCrashLogManager(Context _context) {
        // set reference to context.
        mPersistenceManager = new EvdeNorPersistenceManager(_context);
        // Must be set before registerContextProviders, which returns early without adding any
        // provider while weakContext is null.
        weakContext = new WeakReference<>(_context);
        mContextProviders = new ArrayList<>();
        registerContextProviders();

        mCrashLogRequestManager = PIOCrashLogRequestManager.getInstance();
        mCrashLogRequestManager.init(_context);
        // Upload results arrive at onSuccess and onFailure. Registering with the event manager
        // below routes tracked events to onEventTracked.
        mCrashLogRequestManager.registerCompletionListener(this);
        PIOEventManager.INSTANCE.registerEventListener(this);
    }

    /**
     * Initialize the instance if necessary and return a refernce back.
     *
     * @param _context
     * @return the singleton instance of {@link PIOCrashLogManager}
     */
    static PIOCrashLogManager getInstance(Context _context) {
        // Only the first caller's context is used; contexts passed on later calls are ignored.
        if (INSTANCE == null) {
            INSTANCE = new PIOCrashLogManager(_context);
        }
        return INSTANCE;
    }

    /**
     * Register all context providers available for crash reporting
     */
    private void registerContextProviders() {
        if (weakContext == null) {
            PIOLogger.w("PIOCLM rCP Context missing.. call init");
            return;
        }

         mContextProviders.add(PIODeviceProfiler.INSTANCE);
    }

    /**
     * Checks if crash logging is enabled.
     *
     * @return state of crash logging feature
     */
    boolean isCrashLoggingEnabled() {
        // Returns true when the flag has never been written.
        return mPersistenceManager.getBoolean(
                "crashLoggingEnabled", true);
    }

    /**
     * Set crash logging enabled or disabled.
     *
     * @param _enabled state of crash logging feature
     */
    void setCrashLoggingEnabled(boolean _enabled) {
        mPersistenceManager.putBoolean(
                "crashLoggingEnabled", _enabled);

        // delete all logs on disable.
        if (!_enabled) {
            // Disabling discards every pending crash file, so nothing is sent if logging is
            // enabled again.
            deleteCrashLogs();
        }
    }

    /**
     * Collect the exception stacktrace and write to the file in the disk
     *
     * @param _throwable {@link Exception} to capture.
     */
    void handleException(Exception _throwable, Thread _thread) {
        if (!isCrashLoggingEnabled()) {
            PIOLogger.d("PIOCLM hE Crash logging feature disabled.");
            PIOLogger.d("PIOCLM hE Exception: " + _throwable.getMessage());
            return;
        }

        if (weakContext == null) {
            PIOLogger.d("PIOCLM hE Call init first.");
            return;
        }

        // At most ten pending files are kept. With ten already on disk, an eleventh exception is
        // only printed and not saved until an upload succeeds and the files are deleted.
        if (getCrashLogFileCount() >= 10) {
            PIOLogger.v("PIOCLM hE Max file limit reached. Ignoring the exception.");

            // log stack trace
            _throwable.printStackTrace();
            return;
        }

        final StringWriter resultStringWriter = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(resultStringWriter);
        _throwable.printStackTrace(printWriter);

        // The same random id is the crashId inside the JSON and the file name, so every exception
        // gets its own file.
        String fileName = UUID.randomUUID().toString();
        String stackTrace = resultStringWriter.toString();

        JSONObject crashObject = new JSONObject();

        // Refreshes mDeviceContext so the version and disk fields describe the device at the
        // moment of this exception.
        populateCrashLogData();
        try {
            crashObject.put("crashId", fileName);
            crashObject.put("stackTrace", stackTrace);
            crashObject.put("sdkVer", EvdeNorManager.getLibVersion());

            if (mDeviceContext != null) {
                if (mDeviceContext.containsKey("appVer")) {
                    crashObject.put("appVer",
                            mDeviceContext.get("appVer"));
                }
                if (mDeviceContext.containsKey("osVer")) {
                    crashObject.put("osVer",
                            mDeviceContext.get("osVer"));
                }
                // Providers return strings, so the disk-space values are converted to integers
                // before they go into the JSON.
                if (mDeviceContext.containsKey("freeDiskSpace")) {
                    crashObject.put("freeDiskSpace",
                            Integer.parseInt(mDeviceContext.get("freeDiskSpace")));
                }
                if (mDeviceContext.containsKey("availableDiskSpace")) {
                    crashObject.put("availableDiskSpace",
                            Integer.parseInt(mDeviceContext.get("availableDiskSpace")));
                }
            }
        } catch (JSONException e) {
            // Whatever fields were added before the error are still written below.
            PIOLogger.v("PIOCLM hE " + e.getMessage());
        }

        // The result is only logged; a failed write leaves no file and is not retried.
        boolean result = mPersistenceManager.writeToFile(weakContext,
                fileName + ".piotrace", crashObject.toString());
        PIOLogger.v("PIOCLM hE result: " + result);
    }

    /**
     * Fetch device context from various available providers.
     */
    private void populateCrashLogData() {
        PIOLogger.v("PIOCLM pCLD");

        // The existing map is cleared rather than replaced, so keys from the previous call never
        // carry over.
        if (mDeviceContext != null) {
            mDeviceContext.clear();
        } else {
            mDeviceContext = new HashMap<>();
        }

        Map<String, String> tempContext;
        PIOLogger.v("PIOCLM pCD dumping contexts..");

        for (PIOContextProviderListener provider : mContextProviders) {
            tempContext = provider.provideContext(PIOContextType.CRASH_REPORT);
            // A provider returning null adds nothing and does not stop the others.
            if (tempContext != null) {
                PIOCommonUtils.dumpMap(tempContext);
                mDeviceContext.putAll(tempContext);
            }
        }
    }

    /**
     * Delete crash log file/s
     */
    private void deleteCrashLogs() {
        // Finds every .piotrace file, not only the ones that were sent. The per-file try lets one
        // failed deletion leave the rest unaffected.
        String stackFiles[] = mPersistenceManager.findFilesWithExtension(weakContext, STACK_TRACE_FILE_FILTER);
        if (stackFiles != null && stackFiles.length > 0) {
            PIOLogger.d("PIOCLM dCL Found " + stackFiles.length + " stacktrace(s)");

            for (String file : stackFiles) {
                try {
                    if (weakContext != null) {
                        PIOLogger.d("PIOCLM dCL Delete file: " + file);

                        boolean result = mPersistenceManager.deleteFile(weakContext, file);

                        if (result) {
                            PIOLogger.v("PIOCLM dCL " + file + " deleted successfully");
                        } else {
                            PIOLogger.v("PIOCLM dCL Failed to delete file: " + file);
                        }
                    }
                } catch (Exception e) {
                    // we could run into issues deleting file.
                    PIOLogger.v("PIOCLM dCL Failed to delete file: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Read all available <code>.piotrace</code> files' contents into ArrayList.
     *
     * @return List of file contents
     */
    private List<String> getStackTraces() {
        List<String> fileContents = new ArrayList<>();
        String stackFiles[] = mPersistenceManager.findFilesWithExtension(weakContext, STACK_TRACE_FILE_FILTER);

        if (stackFiles != null) {
            String content;
            for (String file : stackFiles) {
                content = mPersistenceManager.readFromFile(weakContext, file);

                // Empty or unreadable files are skipped. The list returned is empty, never null,
                // when no files exist.
                if (!TextUtils.isEmpty(content)) {

                    // add all file contents into the list.
                    fileContents.add(content);
                } else {
                    PIOLogger.v("PIOCLM gST file: " + file + " is empty");
                }
            }
        }
        return fileContents;
    }

    /**
     * Construct Crash report data in JSON format and send to server.
     */
    private void sendCrashLog() {
        // Builds one report of the form {jailbroken-rooted, deviceId, model, crashLogs:[...]},
        // where each stored file becomes one array element.
        if (!isCrashLoggingEnabled()) {
            PIOLogger.d("PIOCLM sCL Crash logging feature disabled");
            return;
        }
        JSONObject crashReport = new JSONObject();
        JSONArray crashLogs;

        populateCrashLogData();
        if (mDeviceContext == null) {
            PIOLogger.v("PIOCLM sCL no context provided");
            return;
        }

        try {
            // Add rooted state, deviceId & device model
            crashReport.putOpt("jailbroken-rooted", Boolean.parseBoolean(mDeviceContext.get("jailbroken-rooted")));
            crashReport.putOpt("deviceId", mDeviceContext.get("deviceId"));
            crashReport.putOpt("model", mDeviceContext.get("model"));

            // Generate a JsonArray from the list of stacktrace file contents.
            crashLogs = new JSONArray();
            List<String> listStackFiles = getStackTraces();

            // Without files, no request is made at all.
            if (listStackFiles == null || listStackFiles.isEmpty()) {
                PIOLogger.v("PIOCLM sCL No stacktraces found.");
                return;
            }
            for (String stacktrace : listStackFiles) {
                try {
                    // Each file is parsed back into an object. An invalid file is left out, but it
                    // is still deleted along with the rest after a successful upload.
                    crashLogs.put(new JSONObject(stacktrace));
                } catch (JSONException e) {
                    PIOLogger.v("PIOCLM sCL Skipping invalid stacktrace: " + e.getMessage());
                }
            }
            crashReport.put("crashLogs", crashLogs);
        } catch (JSONException e) {
            PIOLogger.v("PIOCLM sCL Error building JSON: " + e.getMessage());
        }
        // The outcome arrives asynchronously through onSuccess or onFailure.
        mCrashLogRequestManager.sendCrashLog(crashReport.toString());
    }

    /**
     * Returns crash log files count.
     *
     * @return int
     */
    private int getCrashLogFileCount() {
        String stackFiles[] = mPersistenceManager.findFilesWithExtension(weakContext, STACK_TRACE_FILE_FILTER);
        // A null listing counts as zero files.
        return stackFiles != null ? stackFiles.length : 0;
    }

    /**
     * Callback method - Successful API request
     */
    @Override
    public void onSuccess(String result) {
        PIOLogger.d("PIOCLM oS " + result);
        // A successful upload clears the pending files, freeing room under the ten-file cap.
        deleteCrashLogs();
    }

    /**
     * Callback method - Failed API request
     */
    @Override
    public void onFailure(String result) {
        // Files are kept, so the next app-open event sends them again.
        PIOLogger.d("PIOCLM oF " + result);
    }

    /**
     * Callback method - Tracked event data
     */
    @Override
    public void onEventTracked(PIOEvent _event) {
        PIOLogger.v("PIOCLM oET " + _event);
        // Events are ignored until configuration has completed.
        if (!PIOConfigurationManager.INSTANCE.isConfigured() || _event == null) {
            return;
        }

        switch (_event.getEventName()) {
            // Only these three app-open events trigger an upload; any other event name does
            // nothing.
            case "$ExplicitAppOpen":
            case "$PushAppOpen":
            case "$DeepLinkAppOpen":
                sendCrashLog();
                break;
            default:
                // do nothing
                break;
        }
    }
}
