/*
 * Wraps Facebook SDK login and logout and keeps a cached access token. The constructor seeds the
 * cache from the SDK's current token. It also sets up a tracker that refreshes the cache on each
 * token change and fires a registered CallBack once. Login applies the behavior chosen by
 * MobileConfig before asking for the read permissions.
 */
package com.cydavan.modules;

import android.app.Activity;

import com.cydavan.MainApplication;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;

import java.util.Arrays;
import java.util.List;

public class FacebookLogin {
   private static final List<String> mPermissions = Arrays.asList(new String[]{"email","public_profile","user_friends"});
   private AccessToken mAccessToken = null;

   public final String SUCCESS = "success";
   public final String ERROR = "error";

   public interface CallBack{
      void success(FacebookLogin context);
   }
   public CallBack callback = null;

   public FacebookLogin()
   {
      AccessTokenTracker tracker = new AccessTokenTracker() {
         @Override
         protected void onCurrentAccessTokenChanged(
                 AccessToken oldAccessToken,
                 AccessToken currentAccessToken) {
            // The callback is cleared after it runs. A later token change therefore does not fire
            // it again until setCallBack registers a new one.
            mAccessToken = currentAccessToken;
            if (callback != null)
            {
               callback.success(FacebookLogin.this);
               callback = null;
            }
         }
      };
      mAccessToken = AccessToken.getCurrentAccessToken();
   }

   public void setCallBack(CallBack callback)
   {
      this.callback = callback;
   }

   public void Login(Activity activity)
   {
      LoginBehavior loginBehavior  = MobileConfig.getInstance().getFbLoginBehavior();
      LoginManager.getInstance().setLoginBehavior(loginBehavior);
      LoginManager.getInstance().logInWithReadPermissions(activity, mPermissions);
   }

   public void Logout()
   {
      // The cached token is dropped before the SDK logout, so GetAccessToken returns null right
      // away.
      mAccessToken = null;
      LoginManager.getInstance().logOut();
   }

   public AccessToken GetAccessToken()
   {
      return mAccessToken;
   }

   /**
    * Asks for the same permissions on the application's current activity, using whatever login
    * behavior the SDK currently holds.
    */
   public static void reqPermissions() {
      LoginManager.getInstance().logInWithReadPermissions(MainApplication.getActivity(), mPermissions);
   }
}
