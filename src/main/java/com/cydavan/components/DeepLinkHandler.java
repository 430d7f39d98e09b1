/*
 * Turns URIs from incoming intents into shared link fields (host, query, scene, pid, cid) and
 * queues a game load when the link is an in-app link that carries a scene. processIntent hands the
 * URI to decodeUri, which picks the standard or compact decoder by scheme. A URI with any other
 * scheme is opened through an ACTION_VIEW activity instead. Fields keep their values until a later
 * decode overwrites them.
 */
package com.cydavan.components;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.cydavan.DoubleDownApplication;
import com.cydavan.actions.ActionManager;
import com.cydavan.actions.LoadGame;

public class DeepLinkHandler {
	public String deepLinkHost;
	public String deepLinkQuery;
	public String scene;
	public String pid;
	public String cid;

	private static final String COMPACT_SCENE_QUERY_PARAM = "s";
	private static final String COMPACT_PID_QUERY_PARAM = "p";
	private static final String COMPACT_CID_QUERY_PARAM = "c";
	private static final String STANDARD_SCENE_QUERY_PARAM = "scene";
	private static final String STANDARD_PID_QUERY_PARAM = "pid";
	private static final String STANDARD_CID_QUERY_PARAM = "cid";

	private static final Object STANDARD_APP_SWITCH_SCHEME = "ddc";
	private static final Object COMPACT_APP_SWITCH_SCHEME = "d";

	/**
	 * Scene starts as an empty string rather than null, so the scene check in processIntent fails
	 * until a link sets it.
	 */
	public DeepLinkHandler(){
		deepLinkHost = null;
		deepLinkQuery = null;
		scene = "";
		pid = null;
		cid = null;
	}

	/**
	 * Shared instance created at class load; the public constructor still allows separate
	 * instances with their own fields.
	 */
	private static final DeepLinkHandler mInstance = new DeepLinkHandler();

	public static DeepLinkHandler getInstance() {
		return mInstance;
	}

	public void processIntent(Context context, Intent intent) {
		if (intent != null) {
			try {
				Uri uri = intent.getData();
				if (uri != null) {
					boolean inAppUrl = decodeUri(uri);
					// For an in-app link, LoadGame is queued only if the decoded scene is
					// non-empty and the activity reports that the game is not hidden.
					if (inAppUrl) {
						// Setup the load game action
						//Only load if scene is not null
						if( scene != null && !scene.equals("") == true && DoubleDownApplication.getActivity().isGameHidden() != true )
						{
							ActionManager.getInstance().addAction( new LoadGame());
						}
					}
					else{
						// Any other scheme, including a missing one, goes to the system to open.
						// If no activity can take it, the exception is caught and logged below.
						Intent extUrlIntent = new Intent(Intent.ACTION_VIEW);
						extUrlIntent.setData(uri);
						context.startActivity(extUrlIntent);
					}
				}
			} catch (Exception e) {
				Log.d("DDI", "Error parsing URI", e);
			}
            if( intent.hasExtra(STANDARD_PID_QUERY_PARAM) )
                pid = intent.getStringExtra( STANDARD_PID_QUERY_PARAM );
		}
	}

	/**
	 * Returns true only for the schemes "ddc" and "d", compared case-sensitively, so "DDC" is
	 * treated as an external link.
	 */
	private boolean decodeUri(Uri uri) {
		boolean inAppUrl = false;
		Log.d("DDI", "Uri: " + uri.toString());
		String query = uri.getQuery();
		Log.d("DDI", "Query: " + query);
		String scheme = uri.getScheme();
		if( scheme != null )
		{
			if( scheme.equals( STANDARD_APP_SWITCH_SCHEME ) == true )
			{
				decodeStandardUri( uri );
				inAppUrl = true;
			}
			else if( scheme.equals( COMPACT_APP_SWITCH_SCHEME ) == true )
			{
				decodeCompactUri( uri );
				inAppUrl = true;
			}
		}
		return inAppUrl;
	}

	
	private void decodeStandardUri( Uri uri ) {
		if( uri.getScheme().equals( STANDARD_APP_SWITCH_SCHEME ) == true )
		{
			deepLinkHost = uri.getHost();
			deepLinkQuery = uri.getQuery();
		}

		// Scene becomes null when the parameter is absent, which processIntent's null check
		// covers.
		scene = uri.getQueryParameter( STANDARD_SCENE_QUERY_PARAM );
		if( scene == null || scene.equals( "" ) == true )
		{
			deepLinkHost = null;
			deepLinkQuery = null;
		}

		// Every '=' becomes '.', while '&' separators stay as they are.
		if( deepLinkQuery != null )
			deepLinkQuery = deepLinkQuery.replace('=','.');

		pid = uri.getQueryParameter( STANDARD_PID_QUERY_PARAM );
        cid = uri.getQueryParameter( STANDARD_CID_QUERY_PARAM );
	}

	/**
	 * Compact links never set host or query. A missing parameter stores null and overwrites any
	 * earlier value.
	 */
	private void decodeCompactUri( Uri uri ) {
		deepLinkHost = null;
		deepLinkQuery = null;
		scene = uri.getQueryParameter( COMPACT_SCENE_QUERY_PARAM );
		pid = uri.getQueryParameter( COMPACT_PID_QUERY_PARAM );
		cid = uri.getQueryParameter( COMPACT_CID_QUERY_PARAM );
	}


}
