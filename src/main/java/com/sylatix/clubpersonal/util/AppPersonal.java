/*
 * Application subclass that sets up app-wide services at startup, then keeps two groups of shared
 * state for the rest of the process. For location, checkLocationEnabled asks the platform settings
 * client whether network or GPS location is usable and caches the answer in locationOn.
 * checkSetupLocationsService either builds a fused-location subscription or refreshes the last
 * known fix, and every fix overwrites locationData. For countdowns, a game timer and a three-day
 * timer both tick once a second into the same hours, minutes and seconds fields. Their running
 * flags are cleared by the stop methods or when a timer finishes.
 */
package com.sylatix.clubpersonal.util;

import android.app.Application;
import android.location.Location;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;

import ar.com.zalvafen.switchtracking.FirebaseAnalyticsManager;

import com.facebook.stetho.Stetho;
import com.sylatix.clubpersonal.model.LocationData;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AppPersonal extends Application {

    private final String TAG = "APP_PERSONAL";
    /**
     * Day/month/year with 24-hour time to the second; the String overload of countDownGameTimer
     * reads its inputs in this format.
     */
    public static final String DATE_FORMAT  = "dd/MM/yyyy HH:mm:ss";

    private LocationRequest locationRequest;
    private LocationCallback mLocationCallback;
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Holds the last answer from checkLocationEnabled; it stays false until that check succeeds.
     */
    private boolean locationOn = false;
    /**
     * Replaced with a new object on each fix and null until the first fix arrives.
     */
    private LocationData locationData;
    private Location lastLocation;

    private SimpleDateFormat dateFormat;
    private CountDownTimer gameTimer;
    private CountDownTimer noGameTimer;
    /**
     * The game timer and the three-day timer both write these remaining-time parts, so whichever
     * timer ticked last decides what the getters return.
     */
    private long hoursToPlay = 0;
    private long minToPllay = 0;
    private long secToPlay = 0;
    private boolean isTimerRunnging = false;
    private boolean isTwoDayTimerRunnging = false;

    /**
     * The three-day window; the end is kept between calls so that a repeat call counts down to the
     * same end until that moment passes, and both are cleared when the timer finishes.
     */
    private Date dThreeDaysStart;
    private Date dThreeDaysFinal;

    /**
     * All three durations are in milliseconds; TWO_MINUTES is the location update interval.
     */
    public static final int TWO_MINUTES = 1000 * 60 * 2;
    public static final int FIVE_MINUTES = 1000 * 60 * 5;
    public static final int ONE_MINUTE = 1000 * 60;

    private Handler handler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();

        Stetho.initializeWithDefaults(this);

        // Built once and reused by the String overload of countDownGameTimer, using the device's
        // default time zone.
        dateFormat = new SimpleDateFormat(DATE_FORMAT);

        Storage.getInstance().init(getApplicationContext());
        Storage.getInstance().setEnvironment("live");

        FontsHelper.getInstance().setupFonts(getApplicationContext());

        // The login library's events reach Firebase Analytics through this listener.
        FirebaseAnalyticsManager.Companion.getInstance().setListener(new LoginAnalyticsListener(this));

        // Image deletion runs on its own thread, so startup does not wait on file I/O.
        deleteSharedImages();
    }

    /**
     * An empty settings request is sent. On success, locationOn becomes true when either network
     * or GPS location is usable, so GPS off with network on still reports true. On failure,
     * updates are removed and the client is dropped, so the next checkSetupLocationsService builds
     * a fresh subscription. The callback receives the result asynchronously.
     */
    public void checkLocationEnabled(final LocationEnableCallback locationEnableCallback) {

        LocationSettingsRequest.Builder builder =
                new LocationSettingsRequest.Builder();

        Task<LocationSettingsResponse> task =
                LocationServices.getSettingsClient(this).
                        checkLocationSettings(builder.build());

        task.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {

                LocationSettingsStates locationSettingsStates = locationSettingsResponse.getLocationSettingsStates();

                Log.e(TAG, "isGpsPresent: " + locationSettingsStates.isGpsPresent() + " GPS USABLE : " + locationSettingsStates.isGpsUsable());
                Log.e(TAG, "isLOPresent: " + locationSettingsStates.isLocationPresent() + " LO USABLE : " + locationSettingsStates.isLocationUsable());
                Log.e(TAG, "isNOPresent: " + locationSettingsStates.isNetworkLocationPresent() + " NO USABLE : " + locationSettingsStates.isNetworkLocationUsable());

                locationOn = locationSettingsStates.isNetworkLocationUsable() || locationSettingsStates.isGpsUsable();

                locationEnableCallback.onSettingsLocation(locationOn);
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

                locationOn = false;
                if (mLocationCallback != null && mFusedLocationClient != null) {
                    mFusedLocationClient.removeLocationUpdates(mLocationCallback);
                }
                // Setting the client to null is what makes checkSetupLocationsService take the
                // setupLocation branch next time.
                mFusedLocationClient = null;

                locationEnableCallback.onSettingsLocation(false);
            }
        });

    }

    /**
     * The first call, or the first call after a failed settings check, creates the client and
     * subscription; later calls only refresh the last known fix.
     */
    public void checkSetupLocationsService() {
        if (mFusedLocationClient == null) {
            setupLocation();
        } else {
            getLastLocation();
        }
    }

    /**
     * The call returns at once and locationData changes later, when the task succeeds. If the
     * client is null, the call throws and the catch leaves locationData unchanged.
     */
    public void getLastLocation() {

        try {
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // Got last known location. In some rare situations this can be null.
                            if (location != null) {
                                Log.e(TAG, "CHANGE LATIUDE: " + String.valueOf(location.getLatitude()));
                                Log.e(TAG, "CHANGE LONGITUDE: " + String.valueOf(location.getLongitude()));

                                locationData = new LocationData();
                                locationData.latitude = location.getLatitude();
                                locationData.longitude = location.getLongitude();
                            }
                        }
                    });

        } catch (Throwable throwable) {
        }
    }

    /**
     * Any earlier callback is removed first so repeated calls do not stack subscriptions. The
     * client is then created, seeded with the last known fix, and asked for high-accuracy updates
     * every two minutes.
     */
    public void setupLocation() {

        if (mLocationCallback != null && mFusedLocationClient != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        getLastLocation();

        locationRequest = LocationRequest.create();
        locationRequest.setInterval(TWO_MINUTES);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Each location in a batch replaces locationData, so only the last one in the
                // batch remains.
                for (Location location : locationResult.getLocations()) {
                    Log.e(TAG, "CYCLE LATIUDE: " + String.valueOf(location.getLatitude()));
                    Log.e(TAG, "CYCLE LONGITUDE: " + String.valueOf(location.getLongitude()));
                    locationData = new LocationData();
                    locationData.latitude = location.getLatitude();
                    locationData.longitude = location.getLongitude();
                }
            }
        };

        // With a null looper, updates are delivered on the calling thread's looper, so this must
        // run on a thread that has one, such as the main thread.
        mFusedLocationClient.requestLocationUpdates(locationRequest,
                mLocationCallback,
                null /* Looper */);


    }

    public boolean isLocationOn() {
        return locationOn;
    }

    /**
     * Returns null until any fix has been received.
     */
    public LocationData getLocationData() {
        return this.locationData;
    }

    private void deleteSharedImages() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FileHelper.getInstance().deleteFileImages(getApplicationContext());
                }
            }).start();
        } catch (Throwable ex) {
        }
    }

    //TIMER FUNCTIONS
    public void countDownGameTimer(String sDateStart, String sDateEnd) throws Exception {

        Date dateEnd = dateFormat.parse(sDateEnd);
        // A bad string throws ParseException here, before any timer state is touched.
        Date dateStart = dateFormat.parse(sDateStart);

        countDownGameTimer(dateStart, dateEnd);
    }

    public void countDownGameTimer(Date dateStart, Date dateEnd) {

        isTimerRunnging = true;

        // The countdown length is end minus start. For example, 10:00:00 to 11:30:15 gives
        // 5,415,000 ms; if end is not after start, the timer finishes at once.
        long lDiff = dateEnd.getTime() - dateStart.getTime();

        gameTimer = new CountDownTimer(lDiff, 1000) {
            public void onTick(long millisUntilFinished) {
                long seconds = millisUntilFinished / 1000;
                Log.e(TAG, "Seconds remaining: " + seconds);

                // 5,415,000 ms splits into 1 hour, 30 minutes (90 % 60) and 15 seconds (5415 %
                // 60).
                hoursToPlay = millisUntilFinished / (1000 * 60 * 60);
                minToPllay = (millisUntilFinished / (1000 * 60)) % 60;
                secToPlay = seconds % 60;
            }

            public void onFinish() {
                Log.e(TAG, "Done");

                isTimerRunnging = false;

            }
        }.start();
    }

    /**
     * Requires both window dates to be set, which showThreeDaysRemainingTimer does before calling
     * this.
     */
    public void countDownThreeDaysTimer() {

        isTwoDayTimerRunnging = true;

        long lDiff = dThreeDaysFinal.getTime() - dThreeDaysStart.getTime();

        noGameTimer = new CountDownTimer(lDiff, 1000) {
            public void onTick(long millisUntilFinished) {

                long seconds = millisUntilFinished / 1000;
                Log.e(TAG, "Seconds remaining: " + seconds);

                hoursToPlay = millisUntilFinished / (1000 * 60 * 60);
                minToPllay = (millisUntilFinished / (1000 * 60)) % 60;
                secToPlay = seconds % 60;
            }

            public void onFinish() {
                Log.e(TAG, "Done");

                isTwoDayTimerRunnging = false;

                // Clearing the window makes the next showThreeDaysRemainingTimer start a new
                // 72-hour span.
                dThreeDaysStart = null;
                dThreeDaysFinal = null;

            }
        }.start();
    }


    /**
     * Does nothing if no game timer exists; the last hours, minutes and seconds values are left as
     * they were.
     */
    public void stopGameTimer() {

        if (gameTimer != null) {
            gameTimer.cancel();
            gameTimer = null;
            isTimerRunnging = false;
        }
    }

    public void stopNoGameTimer() {

        if (noGameTimer != null) {
            noGameTimer.cancel();
            noGameTimer = null;
            isTwoDayTimerRunnging = false;
        }
    }

    public boolean isTimerRunnging() {
        return this.isTimerRunnging;
    }

    public long getHoursToPlay() {
        return this.hoursToPlay;
    }

    public long getMinToPllay() {
        return minToPllay;
    }

    public long getSecToPlay() {
        return secToPlay;
    }

    public boolean isTwoDayTimerRunnging() {
        return isTwoDayTimerRunnging;
    }

    /**
     * The start is always now, while the end is kept if it is still in the future and otherwise
     * set to now plus 72 hours. For example, a second call 10 hours after the first counts down
     * the remaining 62 hours.
     */
    public void showThreeDaysRemainingTimer() throws Exception {

        Date dateNow = new Date();
        dThreeDaysStart = dateNow;

        if (dThreeDaysFinal == null || dateNow.after(dThreeDaysFinal)) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dThreeDaysStart);
            calendar.add(Calendar.HOUR, 72);
            dThreeDaysFinal = calendar.getTime();
        }

        countDownThreeDaysTimer();

    }
}
