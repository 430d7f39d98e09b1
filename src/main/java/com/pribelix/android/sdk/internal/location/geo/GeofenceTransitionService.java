package com.pribelix.android.sdk.internal.location.geo;

import android.location.Location;
import android.text.TextUtils;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationListener;
import com.pribelix.android.sdk.internal.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Turns geofence transition events into state updates and, when needed, a new standard location
 * request.
 */
public class GeofenceTransitionService {
    private GeoLocationService geoLocationService;

    public GeofenceTransitionService(GeoLocationService geoLocationService) {
        this.geoLocationService = geoLocationService;
    }

    public void processEvent(GeofencingEvent event) {
        int transition = event.getGeofenceTransition();

        // Only enter and exit are handled; any other transition, dwell included, is logged as an
        // error.
        if (transition == Geofence.GEOFENCE_TRANSITION_ENTER || transition == Geofence.GEOFENCE_TRANSITION_EXIT) {

            //Get array of regions that have been updated
            List<Geofence> geofences = event.getTriggeringGeofences();
            String regionIds[] = new String[geofences.size()];
            for (int i = 0; i < geofences.size(); i++)
                regionIds[i] = geofences.get(i).getRequestId();

            //Update the geofencing
            LocationSettings locSettings = geoLocationService.getLocationSettings();
            String joinedRegionIds = TextUtils.join(",", regionIds);
            String transitionString = GeofenceTransitionState.transitionAsString(transition);
            Logger.d("Geo transition: " + transitionString + ", with ids: " + joinedRegionIds);

            List<String> geoFenceIdList = new ArrayList<String>(Arrays.asList(regionIds));
            // The returned flag decides whether more standard locations are requested.
            boolean needsMoreLocation = geoLocationService.getLocationMonitor().updateTransitionStates(geoFenceIdList, transition, locSettings.restoreGeofences());
            //Only if we have entered/exited a geofence, go back to listening for good standard locations
            if (needsMoreLocation) {
                // Fixes are fed back as standard locations, so they fall under the same retry
                // limit and accuracy stop as other standard requests.
                geoLocationService.getStandardLocation().start(new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        geoLocationService.receivedLocation(location, true);
                    }
                });
            }
        } else {
            //Invalid transition
            Logger.e( "An invalid transition occured:" + transition);
        }
    }
}
