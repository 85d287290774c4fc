/*
 * Turns location fixes into a driving path and an auto-stop timer, kept in one shared tracker.
 * start resets state and subscribes to GPS and network updates, or to a simulator. Each fix in
 * onLocationChanged feeds a speed counter, the auto-stop check and a signal-strength state; when
 * the fix is accurate and tracking is not paused, it also adds to a running distance and may
 * produce PathData points, all sent to one PathTrackerListener. checkStop rearms a countdown and a
 * delayed runnable while the car moves fast, and the listener is told no movement was seen if they
 * are not rearmed in time. stop cancels the updates and both timers.
 */
package com.dalnetix.drivesmart.recorder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.Config;
import com.dalnetix.drivesmart.Constants;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.recorder.dilRecorder.DilDrivingService;
import com.dalnetix.drivesmart.recorder.eventRefinement.RefinementConfiguration;
import com.dalnetix.drivesmart.security.Debugger;
import com.dalnetix.drivesmart.util.UtilsAlgorithm;

import java.util.Timer;

class PathTracker implements LocationListener, Constants {

    private static final String TAG = "PathTracker";

    /**
     * Compared against the difference of two Location.getTime values in milliseconds: a gap above
     * 5000 counts as significantly newer or older.
     */
    private static final int LOCATION_MAX_SECS = 5000;
    /**
     * Metres. A fix whose accuracy radius is at most this counts as strong. A larger one is weak
     * and is never added to the path.
     */
    private static final double REQUIRED_ACCURACY = 20;


    private static PathTracker _instance = null;

    /**
     * Lazily creates the single tracker on the first call. The constructor is private, so every
     * caller shares the same state and subscriptions.
     */
    public static PathTracker getInstance() {
        if (PathTracker._instance == null) {
            PathTracker._instance = new PathTracker();
        }
        return PathTracker._instance;
    }

    /**
     * Receives events from start, from the location callbacks and from the auto-stop timers. The
     * listener passed to start replaces any earlier one.
     */
    public interface PathTrackerListener {
        void pathTrackerUpdatedLocationStrength(DriveRecorder.LocationStrength locationStrength);
        void pathTrackerUpdatedData(PathData data);
        void pathTrackerUpdatedDistance(double distance);
        void pathTrackerMinSpeedDetected(double speed);
        void pathTrackerStopCountDownBegin();
        void pathTrackerStopCountDownReset();
        void noPositionChangeIsDetected();
    }

    //
    // Private properties
    //

    private LocationManager _locManager;
    /**
     * The constructor sets only one of _locManager and _locSimulator, and startLocation and
     * stopLocation test _locManager to pick the source.
     */
    private LocationSimulator _locSimulator;
    private PathTrackerListener _listener;

    private Timer timer = null;


    private DriveRecorder.LocationStrength _strength;
    private boolean _started;
    private boolean _paused;
    /**
     * The last accepted fix. Null means the next accepted fix starts a new segment and adds no
     * distance.
     */
    private Location _location;
    /**
     * Metres summed over accepted fixes since start.
     */
    private float _distance;
    /**
     * Counts fixes above the minimum speed while the user is logged in. Only start resets it.
     */
    private int speed_times;

    private final Context context;

    /**
     * The latest Location.getSpeed value in metres per second. checkStop rearms auto-stop only
     * when it is above 6, and the first fix replaces the initial 7.
     */
    private float current_speed = 7;

    private CountDownTimer countdownTimer;

    private Handler stop_driving_handler = null;
    private Runnable stop_runnable;

    /**
     * Lets the first checkStop after start arm the auto-stop timers whatever the speed or
     * recording state.
     */
    private boolean isFirstTimeCountDown = true;

    //
    // Public functions
    //

    private PathTracker() {

        context = Application.getContext();

        // Picks the fix source once, from Config.SIMULATE_GPS, for the lifetime of the shared
        // instance.
        if (Config.SIMULATE_GPS) {
            this._locSimulator = LocationSimulator.getInstance();
        } else {
            this._locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
    }

    public void start(PathTrackerListener listener, boolean started_speeds) {

        _listener = listener;

        // While running, repeated calls only swap the listener. State is reset only after stop has
        // cleared _started.
        if (!_started) {
            Debugger.debug(TAG, "PathTracker started");
            _started = true;
            speed_times = 0;
            _paused = false;
            _location = null;
            _distance = 0.0f;
            timer = null;
            // Strength starts as weak and is reported at once, before any fix arrives.
            _strength = DriveRecorder.LocationStrength.LocationStrengthWeak;
            _listener.pathTrackerUpdatedLocationStrength(_strength);
            startLocation();
            // Must be set before checkStop so that this first call arms the timers.
            isFirstTimeCountDown = true;
            checkStop();
        }
    }


    private void initCountDownTimer(){

        // Runs for the configured auto-stop seconds plus 1 ms and ticks every second, so 60 s
        // gives 60001 ms. onFinish does nothing because the stop itself comes from the handler
        // runnable armed in checkStop.
        countdownTimer = new CountDownTimer(1000*AutoStopManager.getInstance().getCurrentSecondsAutostop() + 1, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Debugger.debug(TAG, "millisUntilFinished ---> " + millisUntilFinished);

                // The long is cast to int before the division, so a tick landing anywhere from
                // 10000 to 10999 ms gives 10 and signals the start of the visible countdown.
                if((int)millisUntilFinished/1000 == 10) {
                    _listener.pathTrackerStopCountDownBegin();
                    Debugger.debug(TAG, "Empieza cuenta atras!");
                }
            }

            @Override
            public void onFinish() {

            }
        };

        countdownTimer.start();

        Debugger.debug(TAG, "Iniciamos countdown timer");

    }

    @SuppressLint("MissingPermission")
    public void startLocation() {
        if (this._locManager != null) {
            // Asks for GPS fixes at most every 1000 ms with no minimum distance. The network
            // provider, when present, feeds the same listener, so fixes from both interleave and
            // isBetterLocation sorts them out.
            this._locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
            if (_locManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                this._locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, this);
            }
        } else {
            this._locSimulator.requestLocationUpdates(this);
        }
    }

    public void stopLocation() {
        if (this._locManager != null) {
            this._locManager.removeUpdates(this);
        } else {
            this._locSimulator.removeUpdates(this);
        }
    }

    /**
     * Removes location updates and cancels both auto-stop timers. Clearing _started lets the next
     * start reset all state.
     */
    public void stop() {
        Debugger.debug(TAG, "PathTracker stopped");
        stopLocation();

        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        if (stop_driving_handler != null) {
            stop_driving_handler.removeCallbacks(stop_runnable);
        }

        if(countdownTimer!=null){
            countdownTimer.cancel();
        }

        this._started = false;
    }

    public void pause() {
        Debugger.debug(TAG, "PathTracker paused");
        // While paused, fixes still update speed, strength and auto-stop, but they add no distance
        // or path points.
        _paused = true;
    }

    public void resume() {
        Debugger.debug(TAG, "PathTracker resumed");
        this._paused = false;
        // The next accepted fix becomes the new origin, so the paused stretch adds no distance.
        this._location = null;
    }

    //
    // LocationListener
    //

    @Override
    public void onLocationChanged(Location location) {

        // Speed is stored before checkStop because checkStop uses current_speed to decide whether
        // to rearm the auto-stop timers.
        current_speed = location.getSpeed();
        checkStop();

        // Fixes above the minimum speed are counted only for a logged-in user. Once the count
        // exceeds MIN_SPEED_TIMES, every further fast fix reports its speed.
        if (location.getSpeed()> RefinementConfiguration.DETECTS_MIN_SPEED) {
            if(LoginManager.isUserLogged()){
                speed_times++;
                Debugger.debug(TAG, "speed_times --> " + speed_times);

                if(speed_times > RefinementConfiguration.MIN_SPEED_TIMES){
                    if(_listener!=null){
                        _listener.pathTrackerMinSpeedDetected(location.getSpeed());
                    }
                }
            }
        }

        if (_listener != null) {

            DriveRecorder.LocationStrength newStrength;

            // For example, an accuracy of 15 m is strong and 25 m is weak. The listener hears only
            // when the level changes.
            if (location.getAccuracy() <= REQUIRED_ACCURACY) {
                newStrength = DriveRecorder.LocationStrength.LocationStrengthStrong;
            } else {
                newStrength = DriveRecorder.LocationStrength.LocationStrengthWeak;
            }

            if (_strength != newStrength) {
                _strength = newStrength;
                _listener.pathTrackerUpdatedLocationStrength(_strength);
            }

            if (!_paused) {

                if (_strength != DriveRecorder.LocationStrength.LocationStrengthStrong) {
                    Debugger.debug(TAG, "Accuracy too low: " + location.getAccuracy());
                } else if (isBetterLocation(location, _location) == false) {
                    Debugger.debug(TAG, "New location is worst: " + location.getProvider());
                } else {

                    float distance;

                    if (_location == null) {
                        distance = 0.0f;
                    } else {
                        // distanceTo gives the distance between the two fixes in metres.
                        distance = location.distanceTo(_location);
                    }
                    _location = location;

                    if (distance > 0) {
                        _distance += distance;
                        this._listener.pathTrackerUpdatedDistance(_distance);
                    }

                    // The first accepted fix has a distance of 0, so it only becomes the origin
                    // and yields no PathData. A 3 m step still adds to _distance.
                    if (distance < 5) {
                        // Points closer than 5 metres are not reported as path data
                        return;
                    }

                    UtilsAlgorithm.checkTrip(_location);

                    PathData data = new PathData();
                    // time is the device clock when the fix is handled, not the fix's own
                    // timestamp.
                    data.time = System.currentTimeMillis();
                    data.latitude = location.getLatitude();
                    data.longitude = location.getLongitude();
                    data.accuracy = location.getAccuracy();
                    data.heading = location.getBearing();
                    data.speed = location.getSpeed();

                    this._listener.pathTrackerUpdatedData(data);
                }
            }

        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Any one provider being disabled reports Off, even if the other provider still delivers
        // fixes. The next fix differs from Off and so reports its strength again.
        _strength = DriveRecorder.LocationStrength.LocationStrengthOff;

        if (_listener != null && _strength != null) {
            _listener.pathTrackerUpdatedLocationStrength(_strength);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Reports weak until a fix with good accuracy arrives.
        _strength = DriveRecorder.LocationStrength.LocationStrengthWeak;
        if (_listener != null) {
            _listener.pathTrackerUpdatedLocationStrength(_strength);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

        // Only logs. "?" covers any status outside the three known constants.
        String stat = "?";

        switch (status) {
            case LocationProvider.OUT_OF_SERVICE: stat = "OUT_OF_SERVICE"; break;
            case LocationProvider.TEMPORARILY_UNAVAILABLE: stat = "TEMPORARILY_UNAVAILABLE"; break;
            case LocationProvider.AVAILABLE: stat = "AVAILABLE"; break;
        }

        Debugger.debug(TAG, "onStatusChanged(" + provider + ", " + stat + ", " + extras + ")");
    }

    /** Determines whether one Location reading is better than the current Location fix
     * @param location  The new Location that you want to evaluate
     * @param currentBestLocation  The current Location fix, to which you want to compare the new one
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {

        // Example: a fix 3000 ms newer with 30 m accuracy against 10 m is less accurate by 20,
        // which is not above 200, so it wins only if both fixes came from the same provider. A fix
        // 6000 ms newer wins outright.
        boolean is_better_location;

        if (currentBestLocation == null) {
            is_better_location = true;
        } else {
            // Check whether the new location fix is significantly newer than the older one
            long time_delta = location.getTime() - currentBestLocation.getTime();
            boolean is_significantly_newer = time_delta > LOCATION_MAX_SECS;
            boolean is_significantly_older = time_delta < -LOCATION_MAX_SECS;
            boolean is_newer = time_delta > 0;

            // A significantly newer fix wins, a significantly older one loses
            if (is_significantly_newer) {
                is_better_location = true;
            } else if (is_significantly_older) {
                is_better_location = false;
            } else {
                // Check whether the new location fix is more or less accurate

                int accuracy_delta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
                boolean is_less_accurate = accuracy_delta > 0;
                boolean is_more_accurate = accuracy_delta < 0;
                boolean is_significantly_less_accurate = accuracy_delta > 200;

                // Check if the old and new location are from the same provider
                boolean is_from_same_provider = isSameProvider(location.getProvider(),
                                                               currentBestLocation.getProvider());

                // Determine location quality using a combination of timeliness and accuracy
                if (is_more_accurate) {
                    is_better_location = true;
                } else if (is_newer && !is_less_accurate) {
                    is_better_location = true;
                } else {
                    is_better_location = is_newer && !is_significantly_less_accurate && is_from_same_provider;
                }
            }
        }

        return is_better_location;
    }

    /**
     * Compares provider names while tolerating null: two null providers count as the same.
     */
    private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }


    public Location getLocation() {
        return _location;
    }

    public boolean isStarted() {
        return _started;
    }

    /**
     * Rearms only when auto-stop is enabled for a logged-in user, and only if the service is
     * recording above 6 m/s or this is the first call after start. Each rearm cancels the pending
     * runnable and countdown, starts a fresh countdown, reports the reset, and posts a runnable
     * that reports no position change after the configured seconds. Fast fixes keep pushing it
     * back; once they stop arriving, it fires.
     */
    private void checkStop(){

        try{
            if(RecorderManager.getRecorderManager().isAutoStopEnabled()){
                if((DilDrivingService.isRecording && current_speed>6) || isFirstTimeCountDown){

                    Debugger.debug(TAG, "-- Entra en bucle --");

                    isFirstTimeCountDown = false;

                    if(stop_driving_handler != null && stop_runnable != null){
                        stop_driving_handler.removeCallbacks(stop_runnable);
                    }

                    if (countdownTimer!=null){
                        countdownTimer.cancel();
                    }

                    initCountDownTimer();

                    if(_listener!=null){
                        _listener.pathTrackerStopCountDownReset();
                    }

                    // Handler() binds to the calling thread's Looper, so the runnable runs on the
                    // thread that delivered the fix or called start.
                    stop_driving_handler = new Handler();
                    stop_runnable = new Runnable() {
                        public void run() {
                            if (_listener!=null){
                                _listener.noPositionChangeIsDetected();
                            }
                        }
                    };

                    stop_driving_handler.postDelayed(stop_runnable, AutoStopManager.getInstance().getCurrentSecondsAutostop() * 1000);
                }
            }
        }catch (Exception e) {
            // Any exception is only printed, so a failed rearm does not interrupt location
            // handling.
            e.printStackTrace();
        }
    }

}
