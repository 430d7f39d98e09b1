package com.pribelix.android.sdk.internal.location.geo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;

import com.google.android.gms.location.LocationListener;
import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.network.PribelixEndpoints;
import com.pribelix.android.sdk.internal.network.PayloadBuilder;
import com.pribelix.android.sdk.internal.settings.Settings;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * Geofence location top level class
 */
public class GeoLocationService {

    private Settings settings;
    private LocationSettings locationSettings;
    private HttpClient httpClient;

    private int numNewLocationsRetried;
    private static final long LOCATION_EXPIRY_FIVE_SECONDS = 5 * 1000;

    /* Components */
    private StandardLocation standardLocation;
    private LocationMonitor locationMonitor;
    private GeofenceApi geofenceApi;

    /**
     * The monitor must exist before GeofenceApi, which is handed it.
     */
    public GeoLocationService(Settings settings, HttpClient httpClient, LocationSettings locationSettings, StandardLocation standardLocation) {
        this.httpClient = httpClient;
        this.settings = settings;
        this.locationSettings = locationSettings;
        this.standardLocation = standardLocation;
        this.locationMonitor = new LocationMonitor(settings, locationSettings);
        this.geofenceApi = new GeofenceApi(settings, httpClient, locationSettings, locationMonitor);
    }

    /**
     * Builds every collaborator from the shared Settings and HttpClient instances for this
     * context.
     */
    public static GeoLocationService geoLocationService(Context context) {
        Settings settings = Settings.getInstance(context);
        HttpClient httpclient = HttpClient.getInstance(context);
        LocationSettings locationSettings = new LocationSettings(settings.getContext());

        StandardLocation standardLocation = new StandardLocation(settings.getContext(), locationSettings);

        return new GeoLocationService(settings, httpclient, locationSettings, standardLocation);
    }

    /**
	 * POST a new location update to the backend
	 */
	public void geoLocationUpdate (Location location) {
		Logger.d("OlAndroidLibrary: Geo-Location Update");

		PayloadBuilder payloadBuilder = new PayloadBuilder(settings);
		JSONObject postObj = payloadBuilder.constructGeoLocationUpdatePayloadObject(location, settings.getPhash(), locationSettings);

		// A failed post is only logged; the update is neither retried nor queued.
		try {
			httpClient.httpPost(PribelixEndpoints.feedUrl, postObj);
		} catch (Exception e) {				
			Logger.e( "OlAndroidLibrary: ###ERROR### - Exception generated while making HTTP call to Pribelix.");
		}
	}

	// Public
    public void registerLocationUpdates(boolean enable) {
        // Disabling stops only the monitor; a standard location request already running is stopped
        // elsewhere, by the retry logic in receivedLocation.
        if (enable) {
            locationMonitor.start();

            standardLocation.startupPoll(new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    receivedLocation(location, true);
                }
            });
        } else {
            locationMonitor.stop();
        }
	}	

    /**
     * ELAPSED_REALTIME_WAKEUP ignores wall-clock changes and wakes the device. With 60000 the
     * first broadcast comes 60 s from now, then every 60 s.
     */
    public static void  delayExecution(Context context, Class<?> aClass, long timeFromNowInMillis){
        PendingIntent pIntent = createPendingIntent(context, aClass);
        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Repeat timeFromNowInMillis after last interval
        alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + timeFromNowInMillis,
                timeFromNowInMillis, pIntent);
    }

    /**
     * The PendingIntent is rebuilt with the same class and request code 0, so it matches the
     * registered alarm and cancelling it removes that alarm.
     */
    public static void unregisterDelayedExecution(Context context, Class<?> aClass) {
        PendingIntent pIntent = createPendingIntent(context, aClass);
        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        pIntent.cancel();
        alarmMgr.cancel(pIntent);
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT gives one PendingIntent per target class; a later
     * call reuses it.
     */
    public static PendingIntent createPendingIntent(Context context, Class<?> aClass) {
        Intent intent = new Intent(context, aClass);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

	boolean isLocationAccurate(Location location) {
		// Accuracy is a radius in metres, so smaller is better and a value equal to the desired
		// one still counts as accurate.
		return (location.getAccuracy() <=  locationSettings.getDesiredHorizontalAccuracy());
	}

    /**
     * Synchronized because listener callbacks and the transition service both call in, and the
     * retry counter and last evaluation must change together.
     */
    public synchronized void receivedLocation(Location location, boolean isStandardLocation) {
        Logger.v("onLocationChanged: " + location.toString());

        //stop if the location is not fresh
        Calendar now = Calendar.getInstance();
        if (!isFreshLocation(now, location))
            return;

        //Skip if this location has already been evaluated
        Location evaluatedLocation = locationSettings.getLastEvaluation();
        // Exact float equality of latitude, longitude and accuracy; a repeat fix with the same
        // values but a newer time is skipped.
        if (evaluatedLocation != null && locationsAreEqual(evaluatedLocation,location))
            return;

        //Record this as last evaluated location
        locationSettings.setLastEvaluation(location);

        try {

            //Process for updating GeoFences
            if (!isGeofenceRequestInUse())
                processLocationForUpdatingGeofences(location);

            //If the location is accurate
            boolean locationIsAccurate = isLocationAccurate(location);
            if (locationIsAccurate) {

                //Set NumNewLocationsRetried to zero
                numNewLocationsRetried = 0;

                //Send to Pribelix
                geoLocationUpdate(location);

                //Update the geoFences based on state machine
                boolean updatingGeofences = locationMonitor.updateGeofencesStateWithLocation(location);

                //Only if we have entered/exited a geofence, go back to listening for good standard locations
                if (updatingGeofences) {
                    standardLocation.start(new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            receivedLocation(location, true);
                        }
                    });
                }
            }

            //For standard locations, stop listening once an accurate location was seen or the retry limit is exceeded
            if (isStandardLocation) {
                numNewLocationsRetried++;
                // The counter is bumped even for an accurate fix, then reset when the request
                // stops. With a max of 3, the fourth inaccurate standard fix stops it.
                if (locationIsAccurate || numNewLocationsRetried > locationSettings.getMaxLocationRequestRetry()) {
                    numNewLocationsRetried = 0;
                    standardLocation.stopLocationRequest();
                }
            }

        } catch (Exception exception) {
            Logger.w("Exception caught when processing received location: " + exception);
        }
    }

	void processLocationForUpdatingGeofences(Location location) {
		Location lastLocationGeofenceDataReceived = locationSettings.getGeofenceRequestLocation();

		if (lastLocationGeofenceDataReceived != null) {
			float distanceTraveledFromFirstLocation = lastLocationGeofenceDataReceived.distanceTo(location);

            Calendar subjectTime = Calendar.getInstance();
            subjectTime.add(Calendar.SECOND, (int) (-locationSettings.significantTimeSeconds));
            long expirationTime = subjectTime.getTimeInMillis();
            long successTime = locationSettings.getGeofenceRequestSuccessTime();

			// Refresh when moved at least significantDistanceMeters from the last request
			// location, or when the last success is older than significantTimeSeconds. With 3600
			// s, a success 2 hours ago forces a refresh.
			if (locationSettings.significantDistanceMeters <= distanceTraveledFromFirstLocation || successTime < expirationTime) {
				logLocationEvent(String.format("Significant Change- Last geofence data request distance :%2.2f,  time :%d, location:",
                        Float.valueOf(distanceTraveledFromFirstLocation), Long.valueOf(successTime)), location);

				geofenceApi.postGeoFeedQueue(location);
			}

		} else {
			// With no recorded request location, the first location always posts.
			logLocationEvent("First location", location);
			geofenceApi.postGeoFeedQueue(location);
		}
	}

    boolean isFreshLocation(Calendar now, Location location) {
        long locationTime = location.getTime();
        long nowTime = now.getTimeInMillis();
        // Fresh means under 5 s older than now by wall clock: locationTime 1000 is fresh at now
        // 5999 and stale at 6000. A fix stamped in the future always counts as fresh.
        return nowTime < locationTime + LOCATION_EXPIRY_FIVE_SECONDS;
    }

    private boolean locationsAreEqual(Location firstLocation, Location secondLocation)    {
        return firstLocation.getLatitude() == secondLocation.getLatitude() &&
                firstLocation.getLongitude() == secondLocation.getLongitude() &&
                firstLocation.getAccuracy() == secondLocation.getAccuracy();
    }

    /**
	 * Check if a geoFence request is in use
	 */
	private boolean isGeofenceRequestInUse() {

        Calendar subtractedTime = Calendar.getInstance();
        subtractedTime.add(Calendar.SECOND, (int)(-locationSettings.timeToWaitForServerToPopulateGeofenceDataSeconds));
        long expirationTime = subtractedTime.getTimeInMillis();
		long geofenceRequestTime = locationSettings.getGeofenceRequestAttemptTime();

		// In use if the last attempt falls within the wait window: with 30 s, an attempt 20 s ago
		// is still in use.
		return geofenceRequestTime >= expirationTime;
	}

	private void logLocationEvent(String message, Location location) {
		Logger.d(message + ": "+ location.getProvider()+", "+location.getLatitude() +", "+location.getLongitude());
	}

    public void restoreRegistrationIfRequired() {
        // Only resumes monitoring that was registered before, such as after a process restart.
        if (locationSettings.isLocationUpdatesRegistered())
            locationMonitor.start();
    }

    public LocationSettings getLocationSettings() {
        return locationSettings;
    }

    public LocationMonitor getLocationMonitor() {
        return locationMonitor;
    }

    public StandardLocation getStandardLocation() {
        return standardLocation;
    }
}
