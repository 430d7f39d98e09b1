/*
 * Collects startup timing, connection, device and app-version data into one nested map for
 * reporting. getInstance builds a single shared instance and fills the static parts from
 * DeviceCapabilities once. Callers then bracket each named phase with startTracking and
 * stopTracking, which store offsets in milliseconds from the base time recorded at creation.
 * gatherMetrics reads a stored first-run value through the casino data, then puts the event type,
 * first-run flag and the four sub-maps into one result map.
 */
package com.cydavan.modules.utils;

import android.os.Build;

import com.cydavan.modules.CasinoData;
import com.cydavan.modules.DeviceCapabilities;
import com.cydavan.modules.doubledownbridge.DoubledownBridge;

import java.util.HashMap;
import java.util.Map;

public class StartupMetrics
{
	/* eventMetrics keys */
	public static final String EVENT_RX_AND_PARSE_CASINOBOOTSTRAPJS = "rxAndParseCasinoBootstrapJS";
	public static final String EVENT_RX_MASTERMANIFEST = "rxMasterManifest";
	public static final String EVENT_PARSE_MASTER_MANIFEST = "parseMasterManifest";
	private static final String EVENT_RX_REMOTE_ASSETMANIFEST = "rxRemoteAssetManifest";
	private static final String EVENT_PARSE_REMOTE_ASSET_MANIFEST = "parseRemoteAssetManifest";
	private static final String EVENT_UPDATE_LOCAL_ASSET_CACHEDB = "updateLocalAssetCacheDB";
	public static final String EVENT_LAUNCH_TO_FIRST_SCENE = "launchToFirstScene";

	/* eventMetrics subkeys */
	private static final String EVENT_BASETIME = "basetime";
	private static final String EVENT_START = "start";
	private static final String EVENT_END = "end";
	private static final String EVENT_DURATION = "duration";
	
	/* connection, device and app version metrics */
	private static final String CONNECTION_CARRIERNAME = "carrierName";
	private static final String CONNECTION_OS = "os";
	private static final String CONNECTION_UDID = "udid";
	private static final String CONNECTION_PIXEL_DIMENSIONS = "pixelDimensions";
	private static final String CONNECTION_DEVICE_MODEL = "deviceModel";
	private static final String CONNECTION_OS_VERSION = "osVersion";
	private static final String APPVERSION_NATIVE_CLIENT = "nativeClient";

	private static StartupMetrics instance 	= null;

	/**
	 * Holds the Long base time under "basetime" and, under each event name, a map of start, end
	 * and duration offsets.
	 */
	private Map<String,Object> eventMetrics 	= new HashMap<String,Object>();
	private Map<String,Object> connection 		= new HashMap<String,Object>();
	private Map<String,Object> device 			= new HashMap<String,Object>();
	private Map<String,Object> appVersion 		= new HashMap<String,Object>();

	/**
	 * The same map is filled and returned on every gatherMetrics call, and it holds the live
	 * sub-maps rather than snapshots.
	 */
	private Map<String,Object> mMetrics 		= new HashMap<String,Object>();
	
	private String eventType;
	private boolean firstRun;

	private StartupMetrics(){}

	/**
	 * Returns the lazily created singleton instance.
	 */
	public static StartupMetrics getInstance()
	{
		if (instance == null)
		{
			instance = new StartupMetrics();
			// init runs only on first creation, so base time and device data reflect the first
			// getInstance call.
			instance.init();
		}
		
		return instance;
	}
	
	private void init()
	{
		Map<String,Object> initStartEnd = new HashMap<String, Object>();
		// Every value here is -9, which marks a phase not yet measured; the three events below
		// share this one map object.
		initStartEnd.put(EVENT_START, -9L);
		initStartEnd.put(EVENT_END, -9L);
		initStartEnd.put(EVENT_DURATION,-9L);

		eventType = "system";
		firstRun = false;

		// Every start and end offset is measured from this value.
		eventMetrics.put(EVENT_BASETIME, System.currentTimeMillis());
		eventMetrics.put(EVENT_RX_REMOTE_ASSETMANIFEST, initStartEnd);
		eventMetrics.put(EVENT_PARSE_REMOTE_ASSET_MANIFEST,initStartEnd);
		eventMetrics.put(EVENT_UPDATE_LOCAL_ASSET_CACHEDB,initStartEnd);

		DeviceCapabilities dc = DeviceCapabilities.getInstance();
		Map deviceCapabilities = dc.getCachedCapabilities();

		connection.put(CONNECTION_CARRIERNAME, deviceCapabilities.get("carrierName"));
		device.put(CONNECTION_UDID, deviceCapabilities.get("UDID"));
		device.put(CONNECTION_DEVICE_MODEL, deviceCapabilities.get("device"));
		device.put(CONNECTION_OS, "android");
		device.put(CONNECTION_OS_VERSION, Build.VERSION.SDK_INT);
		// Stored as width, "x", height, for example 1080x1920.
		device.put(CONNECTION_PIXEL_DIMENSIONS, DeviceCapabilities.width + "x" + DeviceCapabilities.height);
		appVersion.put(APPVERSION_NATIVE_CLIENT, deviceCapabilities.get("appVersion"));
	}

	public Map<String,Object> gatherMetrics()
	{
		CasinoData casinoData = DoubledownBridge.getInstance().getCasinoData();

		/* one more chance for firstRun to be set if the client has not already done so. */
		if ( StringUtils.isEmpty( casinoData.getSyncedModule().getFirstRunMetricsData() ) )
		{
			// Only an empty stored value sets the flag; it is then written back so later
			// gatherMetrics calls do not set it again from an empty value.
			firstRun = true;
			casinoData.getAsyncedModule().setFirstRunMetricsData(Boolean.toString(firstRun));
		}

		mMetrics.put("eventType", eventType);
		mMetrics.put("firstRun", Boolean.toString(firstRun));
		mMetrics.put("eventMetrics", eventMetrics);
		mMetrics.put("connection", connection);
		mMetrics.put("device", device);
		mMetrics.put("appVersion", appVersion);
		return mMetrics;
	}
	
	private long timeFrom(long basetime)
	{
		// With basetime 1000 and a current time of 1250, this returns 250.
		return System.currentTimeMillis() - basetime;
	}
	
	public void startTracking(String event)
	{
		/* an event that is already tracked is not restarted. */
		if ( eventMetrics.containsKey(event) )
			return;
		
		Map<String,Object> metricsStart = new HashMap<String,Object>();
		// Stores only the start; end and duration are added by stopTracking.
		metricsStart.put(EVENT_START, timeFrom( (Long) eventMetrics.get(EVENT_BASETIME) ));
		eventMetrics.put(event, metricsStart);
	}
	
	public void stopTracking(String event)
	{
		/* an event that was never started is ignored. */
		if ( !eventMetrics.containsKey(event) )
			return;

		// The cast to a Long map relies on the event map having been created by startTracking or
		// init.
		HashMap<String,Long> metric = (HashMap<String,Long>)eventMetrics.get(event);
		long end = timeFrom(  (Long)eventMetrics.get(EVENT_BASETIME) );
		long start = metric.get(EVENT_START);
		// With start 250 and end 400, duration is 150; calling stop again overwrites end and
		// duration with later values.
		long duration = end - start;
		
		metric.put(EVENT_END, end);
		metric.put(EVENT_DURATION, duration);
		
		eventMetrics.put(event, metric);
	}
	
}
