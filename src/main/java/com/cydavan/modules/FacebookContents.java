/*
 * Sends Facebook game requests (gifts and invites) and reports gift results back through a
 * one-shot bridge callback. Each public request first checks for a current, unexpired token that
 * carries the user_friends permission. Without one, it registers a retry of the same call with the
 * app's login manager and starts a Facebook login. With a token, it builds a GameRequestContent
 * and shows it in a fresh GameRequestDialog, whose success handler hands the result to
 * CallBackFacebookResult.
 */
package com.cydavan.modules;

import com.cydavan.MainApplication;
import com.cydavan.modules.datamodules.Arguments;
import com.cydavan.modules.datamodules.Callback;
import com.cydavan.modules.datamodules.ReadableArray;
import com.cydavan.modules.datamodules.ReadableMap;
import com.cydavan.modules.datamodules.WritableArray;
import com.cydavan.modules.datamodules.WritableMap;
import com.cydavan.modules.login.LoginManager;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

import java.util.ArrayList;

public class FacebookContents {
   private static final String INVITE = "invite";
   private static final String GIFT = "gift";

   private static final String FACEBOOK_RESULT_STATUS = "status";
   private static final String FACEBOOK_RESULT_REQUEST_ID = "requestId";
   private static final String FACEBOOK_RESULT_RECIPIENTS = "recipients";

   private static final String TAG = FacebookContents.class.getSimpleName();

   private static FacebookContents instance;
   /**
    * Lazily creates the single instance on first call; the private constructor keeps other code
    * from making more.
    */
   public static FacebookContents getInstance()
   {
      if (instance == null)
      {
         instance = new FacebookContents();
      }
      return instance;
   }

   /**
    * Held from SetFacebookResultCallback until one successful dialog result consumes it; a
    * cancelled or failed dialog leaves it set for a later request.
    */
   private Callback resultCallback = null;
   private FacebookContents(){}

   public void SetFacebookResultCallback(Callback callback){
      resultCallback = callback;
   }

   private boolean isActiveToken()
   {
      AccessToken token = AccessToken.getCurrentAccessToken();
      // All three checks must pass. A token missing user_friends, or one past expiry, counts as
      // inactive and sends the caller through login.
      return token != null && token.getPermissions().contains("user_friends") && !token.isExpired();
   }

   public void Gift(final ReadableMap params)
   {
      if(isActiveToken())
      {
         final GameRequestDialog dlg = getRequestDialog(GIFT);
         GameRequestContent.Builder builder = new GameRequestContent.Builder();
         if (params.getString("message") != null)
         {
            builder.setMessage(params.getString("message"));
         }
         if (params.getString("title") != null)
         {
            builder.setTitle(params.getString("title"));
         }

         ArrayList<String> friends;
         // A missing "friends" array and an empty one both become an empty list, so the size check
         // below sees 0.
         if (params.getArray("friends") == null || params.getArray("friends").size() == 0) {
            friends = new ArrayList<>();
         } else {
            friends = params.getArray("friends").toArrayList();
         }

         int size = friends.size();
         // The friend count picks how recipients are set. One id preselects that recipient, two or
         // more become suggestions the user picks from, and none opens the picker filtered to
         // people who already use the app. For example, ["a"] gives a fixed recipient and
         // ["a","b"] gives suggestions.
         if (size == 1){
            builder.setRecipients(friends);
         } else if (size > 1) {
            builder.setSuggestions(friends);
         } else {
            builder.setFilters(GameRequestContent.Filters.APP_USERS);
         }
         dlg.show(builder.build());
      }
      else {
         // The retry reruns Gift with the same params when the login manager reports success, so
         // the request resumes after login instead of being dropped.
         LoginManager.getInstance().SetFacebookLoginCallback(new FacebookLogin.CallBack() {
            public void success(FacebookLogin context) {
               FacebookContents.this.Gift(params);
            }
         });
         LoginManager.getInstance().FacebookLoginByFBSDK();
      }
   }


   public void GiftTo(final ReadableMap params)
   {
      if(isActiveToken())
      {
         final GameRequestDialog dlg = getRequestDialog(GIFT);
         GameRequestContent.Builder builder = new GameRequestContent.Builder();
         if (params.getString("message") != null)
         {
            builder.setMessage(params.getString("message"));
         }
         if (params.getString("title") != null)
         {
            builder.setTitle(params.getString("title"));
         }

         ArrayList<String> friends;
         if (params.getArray("friends") == null || params.getArray("friends").size() == 0) {
            friends = new ArrayList<>();
         } else {
            friends = params.getArray("friends").toArrayList();
         }

         // Unlike Gift, an empty friend list shows nothing and reports nothing; every listed id
         // becomes a direct recipient.
         if (friends.size() <= 0)
         {
            return;
         }

         builder.setRecipients(friends);
         dlg.show(builder.build());
      }
      else {
         LoginManager.getInstance().SetFacebookLoginCallback(new FacebookLogin.CallBack() {
            public void success(FacebookLogin context) {
               FacebookContents.this.GiftTo(params);
            }
         });
         LoginManager.getInstance().FacebookLoginByFBSDK();
      }
   }

   public void Invite(final ReadableMap params)
   {
      if(isActiveToken())
      {
         final GameRequestDialog dlg = getRequestDialog(INVITE);
         GameRequestContent.Builder builder = new GameRequestContent.Builder();
         if (params.getString("message") != null)
         {
            builder.setMessage(params.getString("message"));
         }
         if (params.getString("title") != null)
         {
            builder.setTitle(params.getString("title"));
         }

         // The "data" string is attached as-is, and the picker is limited to people who do not use
         // the app yet.
         builder.setData(params.getString("data"));
         builder.setFilters(GameRequestContent.Filters.APP_NON_USERS);

         dlg.show(builder.build());
      }
      else
      {
         LoginManager.getInstance().SetFacebookLoginCallback(new FacebookLogin.CallBack() {
            public void success(FacebookLogin context) {
               FacebookContents.this.Invite(params);
            }
         });
         LoginManager.getInstance().FacebookLoginByFBSDK();
      }
   }

   private GameRequestDialog getRequestDialog(final String type)
   {
      // A new dialog is built per request, tied to the current activity and the shared callback
      // manager. That manager must receive the activity result for onSuccess to fire.
      GameRequestDialog dialog = new GameRequestDialog(MainApplication.getActivity());
      dialog.registerCallback(MainApplication.getCallbackManager(), new FacebookCallback<GameRequestDialog.Result>(){
         @Override
         public void onSuccess(GameRequestDialog.Result result) {
            CallBackFacebookResult(type,result);
         }

         @Override
         public void onCancel() {}

         @Override
         public void onError(FacebookException error) {}
      });

      return dialog;
   }

   private void CallBackFacebookResult(String type, GameRequestDialog.Result facebookResult)
   {
      if(resultCallback == null)
      {
         return;
      }

      // Every result carries the request type as "status". Only gifts add the request id and the
      // recipient list, so an invite result holds the status alone.
      WritableMap result = Arguments.createMap();
      result.putString(FACEBOOK_RESULT_STATUS, type);
      switch (type){
         case GIFT:{
            result.putString(FACEBOOK_RESULT_REQUEST_ID, facebookResult.getRequestId());
            WritableArray recipients = Arguments.createArray();
            for(int i = 0; i < facebookResult.getRequestRecipients().size(); i++){
               recipients.pushString(facebookResult.getRequestRecipients().get(i));
            }
            result.putArray(FACEBOOK_RESULT_RECIPIENTS, recipients);
            break;
         }
      }

      resultCallback.invoke(result);
      // Cleared after invoking, so one registration yields at most one result.
      resultCallback = null;
   }

}
