/*
 * Gathers ad consent through Google's UMP SDK and reports each result to a web view through
 * WebViewWrapper.postMessage. The three public entry points each post their work to
 * MainApplication's activity UI thread and share the static consentInformation, which whichever of
 * rcvConsentAndInitAd or initGoogleUMP runs first creates. rcvConsentAndInitAd refreshes consent
 * info on its first call only, shows the consent form when one is needed, then starts IronSource
 * ads whatever the outcome. initGoogleUMP only refreshes and reports status, and
 * updateGoogleAdConsent reopens the privacy options form when it is required. Every reply goes
 * through a postMessage overload that turns status integers into names with consentStatusToStr.
 */
package com.cydavan.modules.google;

import android.app.Activity;
import android.util.Log;

import com.cydavan.MainApplication;
import com.cydavan.modules.DeviceCapabilities;
import com.cydavan.modules.LogWrapper;
import com.cydavan.modules.ddwebview.WebViewWrapper;
import com.cydavan.modules.ironsource.IronSourceManager;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.util.HashMap;
import java.util.Map;

public class GoogleUMPManager {
    private static final String TAG = "GoogleUMPManager";
    /**
     * Keys of the map posted to the web view. errMsg is in every message, while the two status
     * keys appear only in the overloads that take those values.
     */
    private static final String KEY_ERR_MSG = "errMsg";
    private static final String KEY_GOOGLE_AD_CONSENT_STATUS = "googleAdConsentStatus";
    private static final String KEY_GOOGLE_AD_PRIVACY_OPTIONS_STATUS = "googleAdPrivacyOptionsStatus";
    /**
     * Values used for errMsg: success, or the stage that failed. "error" marks an exception thrown
     * before any UMP callback could report.
     */
    private static final String SUCCESS = "success";
    private static final String UNKNOWN_ERROR = "error";
    private static final String LOAD_FORM_ERROR = "loadFormError";
    private static final String REQUEST_CONSENT_ERROR = "requestConsentError";
    /**
     * Shared by all three entry points. It stays null until rcvConsentAndInitAd or initGoogleUMP
     * first runs, and the same instance is reused afterwards. Every access shown is inside a
     * runOnUiThread task or a UMP callback.
     */
    private static ConsentInformation consentInformation = null;

    /**
     * Starts consent gathering, then ad initialisation, and finally posts googleAdConsentStatus to
     * the web view. It returns at once because the work is queued on the UI thread, so the caller
     * can be on any thread.
     */
    public static void rcvConsentAndInitAd(String irsAppKey, final WebViewWrapper wrapper) {
        MainApplication.getActivity().runOnUiThread(() -> {
            try {
                Activity activity = MainApplication.getActivity();
                // Only the first call requests a consent-info update. Once consentInformation
                // exists, later calls take the else branch and go straight to the form, relying on
                // the status left by the earlier update.
                if (consentInformation == null) {
                    consentInformation = UserMessagingPlatform.getConsentInformation(activity);

                    // The user is marked as not under the age of consent for every request made
                    // here.
                    ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                            .setTagForUnderAgeOfConsent(false)
                            .build();
                    consentInformation.requestConsentInfoUpdate(
                            activity,
                            params,
                            () -> {
                                // Captured before the form can change it, so the monitoring log
                                // can show both BEFORE and AFTER values, e.g. REQUIRED before and
                                // OBTAINED after the user answers.
                                final int consentStatusBefore = consentInformation.getConsentStatus();

                                // The callback gets a null FormError on success. A non-null error
                                // only changes errMsg to LOAD_FORM_ERROR and does not stop the
                                // steps that follow.
                                UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                        activity,
                                        loadAndShowError -> {
                                            String errMsg = SUCCESS;
                                            if (loadAndShowError != null) {
                                                // Consent gathering failed.
                                                Log.d(TAG, loadAndShowError.getErrorCode() + ": " + loadAndShowError.getMessage());
                                                LogWrapper.getInstance().sendAWSKinesisFireHoseForMonitoring("ERROR! loadAndShowConsentFormIfRequired code = " + loadAndShowError.getErrorCode() + ", msg = " + loadAndShowError.getMessage(), TAG + ".rcvConsentAndInitAd");
                                                errMsg = LOAD_FORM_ERROR;
                                            }

                                            // Google UMP finished !
                                            // Init ironsource right away , what ever the loadAndShowError will be.
                                            initIronsource(irsAppKey);

                                            // Re-read after the form closes, so the posted status
                                            // reflects the user's answer and not the value
                                            // captured in consentStatusBefore.
                                            int consentStatus = consentInformation.getConsentStatus();
                                            postMessage(KEY_GOOGLE_AD_CONSENT_STATUS, consentStatus, errMsg, wrapper);

                                            // Log Critical Information
                                            LogWrapper.getInstance().sendAWSKinesisFireHoseForMonitoring("consentStatus BEFORE = " + consentStatusToStr(consentStatusBefore) + ", AFTER = " + consentStatusToStr(consentStatus), TAG + ".rcvConsentAndInitAd");
                                        }
                                );
                            },
                            requestConsentError -> {
                                // Consent info update failed.
                                Log.d(TAG, requestConsentError.getErrorCode() + ": " + requestConsentError.getMessage());

                                // Google UMP failed to fetch consent status
                                // Init ironsource right away , what ever the requestConsentError will be.
                                initIronsource(irsAppKey);

                                // Even when the update fails, the current status is read and
                                // posted together with REQUEST_CONSENT_ERROR, so the web side gets
                                // a reply on both paths.
                                int consentStatus = consentInformation.getConsentStatus();
                                String errMsg = REQUEST_CONSENT_ERROR;
                                postMessage(KEY_GOOGLE_AD_CONSENT_STATUS, consentStatus, errMsg, wrapper);

                                // Log Critical Information
                                LogWrapper.getInstance().sendAWSKinesisFireHoseForMonitoring("ERROR! requestConsentError code = " + requestConsentError.getErrorCode() + ", msg = " + requestConsentError.getMessage(), TAG + ".rcvConsentAndInitAd");
                            });
                } else {
                    // Same before/after capture as the first-call path, taken from the status left
                    // by the earlier update.
                    final int consentStatusBefore = consentInformation.getConsentStatus();

                    // Consent info is already initialized, so just call loadAndShowConsentFormIfRequired()
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            activity,
                            loadAndShowError -> {
                                String errMsg = SUCCESS;
                                if (loadAndShowError != null) {
                                    // Consent gathering failed.
                                    Log.d(TAG, loadAndShowError.getErrorCode() + ": " + loadAndShowError.getMessage());
                                    LogWrapper.getInstance().sendAWSKinesisFireHoseForMonitoring("ERROR! loadAndShowConsentFormIfRequired code = " + loadAndShowError.getErrorCode() + ", msg = " + loadAndShowError.getMessage(), TAG + ".rcvConsentAndInitAd");
                                    errMsg = LOAD_FORM_ERROR;
                                }

                                // Google UMP finished !
                                // Init ironsource right away , what ever the loadAndShowError will be.
                                initIronsource(irsAppKey);

                                // Re-read after the form, as in the first-call path, so BEFORE and
                                // AFTER can differ in the log.
                                int consentStatus = consentInformation.getConsentStatus();
                                postMessage(KEY_GOOGLE_AD_CONSENT_STATUS, consentStatus, errMsg, wrapper);

                                // Log Critical Information
                                LogWrapper.getInstance().sendAWSKinesisFireHoseForMonitoring("consentStatus BEFORE = " + consentStatusToStr(consentStatusBefore) + ", AFTER = " + consentStatusToStr(consentStatus), TAG + ".rcvConsentAndInitAd");
                            }
                    );
                }
            } catch (Exception e) {
                // Try init ironsource anyway
                try {
                    // Reached when something throws before the UMP callbacks take over. Ads are
                    // still started and an UNKNOWN_ERROR reply is sent inside their own try, so a
                    // second failure is swallowed and the monitoring log below still runs.
                    initIronsource(irsAppKey);

                    postMessage(KEY_GOOGLE_AD_CONSENT_STATUS, UNKNOWN_ERROR, wrapper);
                } catch (Exception ex) {}

                LogWrapper.getInstance().sendAWSKinesisFireHoseForMonitoring(e.toString(), TAG + ".rcvConsentAndInitAd");
            }
        });
    }

    /**
     * Reads the device UDID from DeviceCapabilities' cached map and passes it with the app key to
     * IronSourceManager.initAd. Every completion path of rcvConsentAndInitAd calls this.
     */
    private static void initIronsource(String irsAppKey) {
        // Init ironsource ads
        String udid = DeviceCapabilities.sInstance.getCachedCapabilities().get("UDID").toString();
        IronSourceManager.getInstance().initAd(irsAppKey, udid);
    }

    /**
     * Refreshes consent information on every call, unlike rcvConsentAndInitAd, which refreshes
     * only once. It reports the result under the action initGoogleUMPForUpdateStatus and never
     * shows a form.
     */
    public static void initGoogleUMP(final WebViewWrapper wrapper) {
        MainApplication.getActivity().runOnUiThread(() -> {
            try{
                Activity activity = MainApplication.getActivity();
                // Init consentInformation
                if (consentInformation == null) {
                    consentInformation = UserMessagingPlatform.getConsentInformation(activity);
                }

                // Request a consent info update
                ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                        .setTagForUnderAgeOfConsent(false)
                        .build();
                consentInformation.requestConsentInfoUpdate(
                        activity,
                        params,
                        () -> {
                            Log.d(TAG, "SUCCESS init Google UMP");
                            // The success reply is the only message that carries
                            // googleAdPrivacyOptionsStatus, which the five-argument overload adds.
                            postMessage("initGoogleUMPForUpdateStatus",
                                        consentInformation.getConsentStatus(),
                                        consentInformation.getPrivacyOptionsRequirementStatus(),
                                        SUCCESS,
                                        wrapper);
                        },
                        requestConsentError -> {
                            // Consent info update failed.
                            Log.d(TAG, requestConsentError.getErrorCode() + ": " + requestConsentError.getMessage());
                            // The failure reply uses the four-argument overload, so it has the
                            // consent status but no privacy-options status.
                            postMessage("initGoogleUMPForUpdateStatus",
                                        consentInformation.getConsentStatus(),
                                        REQUEST_CONSENT_ERROR,
                                        wrapper);

                            // Log Critical Information
                            LogWrapper.getInstance().sendAWSKinesisFireHoseForMonitoring("ERROR! requestConsentError code = " + requestConsentError.getErrorCode() + ", msg = " + requestConsentError.getMessage(), TAG + ".initGoogleUMP");
                        });
            } catch (Exception e){
                // An exception here is posted to the web view but, unlike in the other two entry
                // points, is not sent to the monitoring log.
                postMessage("initGoogleUMPForUpdateStatus", UNKNOWN_ERROR, wrapper);
            }
        });
    }

    /**
     * Lets the user revisit their choice through the privacy options form, then posts
     * updateGoogleAdConsentStatus with the consent status read after the form closes.
     */
    public static void updateGoogleAdConsent(final WebViewWrapper wrapper) {
        MainApplication.getActivity().runOnUiThread(() -> {
            try {
                // consentInformation is not initialized yet
                if (consentInformation == null) {
                    // Before initGoogleUMP or rcvConsentAndInitAd has run, this returns without
                    // posting any message.
                    return;
                }
                // Only show the privacy options form when it is required
                if (consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
                    UserMessagingPlatform.showPrivacyOptionsForm(
                            MainApplication.getActivity(),
                            formError -> {
                                String errMsg = SUCCESS;
                                if (formError != null) {
                                    // Handle the error.
                                    Log.d(TAG, formError.getErrorCode() + ": " + formError.getMessage());
                                    LogWrapper.getInstance().sendAWSKinesisFireHoseForMonitoring("ERROR! showPrivacyOptionsForm code = " + formError.getErrorCode() + ", msg = " + formError.getMessage(), TAG + ".updateGoogleAdConsent");
                                    errMsg = LOAD_FORM_ERROR;
                                }

                                // Posted after the form closes, whether or not it failed, with
                                // errMsg recording whether it did.
                                postMessage("updateGoogleAdConsentStatus",
                                            consentInformation.getConsentStatus(),
                                            errMsg,
                                            wrapper);
                            }
                    );
                } else {
                    postMessage("updateGoogleAdConsentStatus",
                            consentInformation.getConsentStatus(),
                            consentStatusToStr(consentInformation.getPrivacyOptionsRequirementStatus().ordinal()),
                            wrapper);
                }

            } catch (Exception e) {
                // Covers exceptions thrown before the form callback, for example from reading the
                // requirement status.
                postMessage("updateGoogleAdConsentStatus", UNKNOWN_ERROR, wrapper);

                LogWrapper.getInstance().sendAWSKinesisFireHoseForMonitoring(e.toString(), TAG + ".updateGoogleAdConsent");
            }
        });
    }

    /**
     * Smallest overload: the message holds only errMsg, for paths where no consent status is read.
     * Any exception from the wrapper is logged rather than thrown, so the callers' error paths
     * carry on.
     */
    private static void postMessage(String action, String errMsg, final WebViewWrapper wrapper) {
        try {
            Map<String, Object> msgObj = new HashMap<>();
            msgObj.put(KEY_ERR_MSG, errMsg);

            wrapper.postMessage(action, msgObj);
        } catch (Exception e) {
            LogWrapper.getInstance().sendAWSKinesisFireHoseForMonitoring("ERROR! postMessage = " + e.getMessage(), TAG + ".postMessage");
        }
    }

    /**
     * Adds the consent status as a name, e.g. ConsentStatus.OBTAINED becomes "OBTAINED", alongside
     * errMsg.
     */
    private static void postMessage(String action, int consentStatus, String errMsg, final WebViewWrapper wrapper) {
        try {
            Map<String, Object> msgObj = new HashMap<>();
            msgObj.put(KEY_GOOGLE_AD_CONSENT_STATUS, consentStatusToStr(consentStatus));
            msgObj.put(KEY_ERR_MSG, errMsg);

            wrapper.postMessage(action, msgObj);
        } catch (Exception e) {
            LogWrapper.getInstance().sendAWSKinesisFireHoseForMonitoring("ERROR! postMessage = " + e.getMessage(), TAG + ".postMessage");
        }
    }

    /**
     * Also adds the privacy-options requirement as the enum constant's toString, e.g. "REQUIRED".
     * The caller passes the value straight from getPrivacyOptionsRequirementStatus.
     */
    private static void postMessage(String action, int consentStatus, ConsentInformation.PrivacyOptionsRequirementStatus privacyStatus, String errMsg, final WebViewWrapper wrapper) {
        try {
            Map<String, Object> msgObj = new HashMap<>();
            msgObj.put(KEY_GOOGLE_AD_CONSENT_STATUS, consentStatusToStr(consentStatus));
            msgObj.put(KEY_GOOGLE_AD_PRIVACY_OPTIONS_STATUS, privacyStatus.toString());
            msgObj.put(KEY_ERR_MSG, errMsg);

            wrapper.postMessage(action, msgObj);
        } catch (Exception e) {
            LogWrapper.getInstance().sendAWSKinesisFireHoseForMonitoring("ERROR! postMessage = " + e.getMessage(), TAG + ".postMessage(PrivacyOptionsRequirementStatus)");
        }
    }

    /**
     * Maps the three listed ConsentStatus constants to their names. Any other integer falls
     * through to "UNKNOWN".
     */
    private static String consentStatusToStr(int consentStatus) {
        switch(consentStatus) {
            case ConsentInformation.ConsentStatus.OBTAINED:
                return "OBTAINED";
            case ConsentInformation.ConsentStatus.NOT_REQUIRED:
                return "NOT_REQUIRED";
            case ConsentInformation.ConsentStatus.REQUIRED:
                return "REQUIRED";
            default:
                break;
        }

        return "UNKNOWN";
    }
}
