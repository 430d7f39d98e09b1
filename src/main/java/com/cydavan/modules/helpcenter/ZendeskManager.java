/*
 * Connects the game's script layer to the Zendesk help center. initZendesk sets up the Zendesk and
 * Support SDKs from string resources and records the result in a static flag. showHelpCenter
 * copies player fields from a ReadableMap into a Bundle, sets an anonymous identity, then starts
 * DDCHelpCenterActivity carrying that Bundle. showHelpCenter never reads the flag, so callers
 * check getIsInitSuccess themselves.
 */
package com.cydavan.modules.helpcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.cydavan.R;
import com.cydavan.modules.DoubledownModule;
import com.cydavan.modules.datamodules.ReadableMap;
import com.zendesk.logger.Logger;

import zendesk.core.AnonymousIdentity;
import zendesk.core.Identity;
import zendesk.core.Zendesk;
import zendesk.support.Support;
import zendesk.support.guide.ViewArticleActivity;

public class ZendeskManager extends DoubledownModule {

    private static final String TAG = "ZendeskManager";
    /**
     * Static, so every instance sees the same result. It stays false until initZendesk completes,
     * and a later failed call sets it back to false.
     */
    private static boolean isInitSuccess = false;

    public ZendeskManager(Context reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }

    public boolean getIsInitSuccess()
    {
        return isInitSuccess;
    }



    /**
     * Any exception, such as a null map, is only logged: no help center opens and the caller gets
     * no signal.
     */
    public void showHelpCenter(ReadableMap Parms) {
        Log.d(TAG, "calling showHelpCenter");
        try {
            Bundle requestInfo  = new Bundle();
            requestInfo.putString("casinoId", Parms.getString("casinoId"));
            requestInfo.putString("dealerId", Parms.getString("dealerId"));
            requestInfo.putString("firstName", Parms.getString("firstName"));
            requestInfo.putString("lastName", Parms.getString("lastName"));
            requestInfo.putString("tier", Parms.getString("tier"));
            requestInfo.putString("facebookId", Parms.getString("facebookId"));
            String email = Parms.getString("email");
            // A literal "null" in any letter case counts as no email. setIdentity receives this
            // normalized value.
            if (email != null && email.equalsIgnoreCase("null")) {
                email = "";
            }
            requestInfo.putString("email", Parms.getString("email"));
            // A missing name part comes back from the Bundle as null, which concatenation turns
            // into the text "null".
            String name = requestInfo.getString("firstName") + " " + requestInfo.getString("lastName");
            if (!TextUtils.isEmpty(name) || !TextUtils.isEmpty(email)) {
                setIdentity(name, email);
            }
            callHelpCenter(mContext, requestInfo);

        } catch (Exception e) {
            Log.d(TAG, "failed to launch help center " + e.getMessage());
        }
    }


    /**
     * Synchronized on the class, so two callers cannot initialize the SDKs at the same time.
     * Catching Error as well as Exception means a linkage or resource failure only clears the
     * flag.
     */
    public synchronized static void initZendesk(Context context) {
        Logger.setLoggable(true);
        try {
            Zendesk.INSTANCE.init(context,
                    context.getResources().getString(R.string.zd_url),
                    context.getResources().getString(R.string.zd_appid),
                    context.getResources().getString(R.string.zd_oauth));

            // Support is built from the Zendesk instance configured just above, so this order must
            // stay.
            Support.INSTANCE.init(Zendesk.INSTANCE);
            isInitSuccess = true;

        } catch (Exception | Error e) {
            isInitSuccess = false;
            Log.d(TAG, "ZendeskManager.initZendesk Fail");
        }
    }

    private static void setIdentity(String name, String email) {
        Identity identity = new AnonymousIdentity.Builder()
                .withNameIdentifier(name)
                .withEmailIdentifier(email)
                .build();
        Zendesk.INSTANCE.setIdentity(identity);
    }

    /**
     * Categories are collapsed and the contact button is hidden in both the list and the article
     * view. Articles come only from the four listed category ids.
     */
    private static void callHelpCenter(Context context, Bundle requestInfo) {
        Log.d(TAG, "calling callHelpCenter");

        Intent helpCenterIntent = DDCHelpCenterActivity.builder()
                .withCategoriesCollapsed(true)
                .withShowConversationsMenuButton(true)
                .withContactUsButtonVisible(false)
                .withArticlesForCategoryIds(200288480L,
                        200099580L,
                        200101834L,
                        200099590L)
                .intentWithClass(
                        context,
                        DDCHelpCenterActivity.class,
                        ViewArticleActivity.builder()
                                .withContactUsButtonVisible(false)
                                .config());

        // The player data rides along under the key requestInfo.
        helpCenterIntent.putExtra("requestInfo", requestInfo);
        // Required because mContext need not be an Activity, and starting an activity from any
        // other context without this flag throws.
        helpCenterIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(helpCenterIntent);
    }
}
