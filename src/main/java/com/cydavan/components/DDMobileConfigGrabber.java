/*
 * Downloads the mobile config XML from the URL GameData gives for the current activity and parses
 * it into a MobileConfig. It retries until MobileConfig.isValid accepts the result, with up to
 * three attempts in total. Download and parse times are recorded through MetricsUtils, and grab
 * returns null when no attempt produced a valid config.
 */
package com.cydavan.components;

import android.util.Log;

import com.cydavan.DoubleDownActivity;
import com.cydavan.DoubleDownApplication;
import com.cydavan.GameData;
import com.cydavan.misc.DoubleDownUtils;
import com.cydavan.models.MobileConfig;
import com.cydavan.models.XMLHelpers;
import com.cydavan.tracking.MetricsUtils;

import org.w3c.dom.Element;

public class DDMobileConfigGrabber {
    int _maxDLAttempts = 3;
    int _connectionTimeoutMs = 5000;

    /**
     * Holds the text of the most recent download between calls.
     */
    String _fileData = "";

    public MobileConfig grab() {
        int dlAttempts = 1;
        MobileConfig curConfig = grabFromInternet();
        // The post-increment lets the check pass while dlAttempts is 1 and then 2, giving two
        // retries after the first call, three downloads at most; a valid result stops the loop
        // before any increment.
        while(!MobileConfig.isValid(curConfig) && dlAttempts++ < _maxDLAttempts){
            curConfig = grabFromInternet();
        }
        
        if(!MobileConfig.isValid(curConfig)){
        	curConfig = null;
        }

        return curConfig;
    }

    /**
     * With no activity, or a null or empty download, returns null without parsing; a parse
     * exception is logged and also gives null.
     */
    private MobileConfig grabFromInternet(){
        MobileConfig curConfig = null;
 
        DoubleDownActivity mainActivity = DoubleDownApplication.getActivity();
        if(mainActivity != null){
			MetricsUtils.startTimer("rxMasterManifest");

        	String configURl = GameData.GetMobileConfigUrl(mainActivity);
			Log.d("DDI", "MobileConfig url: " + configURl);
        	_fileData = DoubleDownUtils.downloadFileToString(configURl, _connectionTimeoutMs);
        	
			MetricsUtils.recordStartupTime("rxMasterManifest");
        }else{
            _fileData = null;
        }
        
        if(_fileData != null && _fileData.length() > 0) {
        	try {
				MetricsUtils.startTimer("parseMasterManifest");
                Element rootNode = XMLHelpers.convertStringToXMLDocument(_fileData);
                curConfig = MobileConfig.ReadXML(rootNode);
				// Reached only when parsing succeeds, so a failed parse records no parse time.
				MetricsUtils.recordStartupTime("parseMasterManifest");
            } catch (Exception ex) {
				Log.d("DDI", "MobileConfigDownload failed", ex);
            }
        }
        
        return curConfig;
    }
}
