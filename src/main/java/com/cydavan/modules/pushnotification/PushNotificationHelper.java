/*
 * Turns a push payload Bundle into a system notification. sendToNotificationCentre picks a channel
 * and sound from the "sound" key. It then builds the content in one of three layouts chosen by
 * "sendType": plain text with optional bold styling, two downloaded images, or text plus a
 * downloaded image. Finally it attaches a tap intent for the app's launcher activity that carries
 * the whole payload. Images are fetched synchronously by getBitmapImage, and the payload "id"
 * becomes both the PendingIntent request code and the notification ID. Any exception is logged and
 * nothing is posted.
 */
package com.cydavan.modules.pushnotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.cydavan.R;
import com.cydavan.modules.AppLogger;

import netutil.CommonUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class PushNotificationHelper {

    private final String LOG_TAG = "PushNotificationHelper";
    /**
     * Used as the vibration pattern {0, 300}: no delay, then 300 ms of vibration.
     */
    private final long DEFAULT_VIBRATION = 300L;

    /**
     * Channel ID used when "sound" is blank or not a known sound key; the name below is shared by
     * every channel this class creates.
     */
    private final String DEFAULT_PUSH_CHANNEL_ID = "DDC Default";
    private final String DEFAULT_PUSH_CHANNEL_NANE = "Notifications";

    /**
     * Values of the parsed "sendType" string; any other number gets none of the three content
     * layouts.
     */
    private final int PUSH_TYPE_TEXT = 0;
    private final int PUSH_TYPE_ALL_IMAGE = 1;
    private final int PUSH_TYPE_MSG_IMAGE = 2;

    /**
     * Supplies system services, resources and package info for the whole helper.
     */
    private Context context;

    public PushNotificationHelper(Context applicationContext) {
        context = applicationContext;
    }

    /**
     * Downloads and decodes an image on the calling thread, blocking for up to about 3 s to
     * connect plus 3 s per read. Returns null on a non-200 status, an undecodable body, a null or
     * malformed URL, or any other exception, so every caller checks for null.
     */
    private Bitmap getBitmapImage(String imageUrl) {
        Bitmap imgBitmap = null;
        try {
            URL url = new URL(imageUrl);
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            // A non-HTTP URL scheme makes this cast throw; the catch below turns that into a null
            // result.
            HttpURLConnection httpURLConnection = (HttpURLConnection)conn;
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.connect();
            if( httpURLConnection.getResponseCode() == 200 ) {
                InputStream responseStream = httpURLConnection.getInputStream();
                imgBitmap = BitmapFactory.decodeStream(responseStream);
            }
        } catch (Exception ex) {
        }
        return imgBitmap;
    }

    private NotificationManager notificationManager() {
        return (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Looks up the activity the launcher starts for this package and loads its class by name;
     * returns null when that class cannot be loaded, which makes sendToNotificationCentre post
     * nothing.
     */
    public Class getMainActivityClass() {
        Class mainActivityClass = null;
        String pkgName = context.getPackageName();
        PackageManager pkgManager = context.getPackageManager();
        String className = pkgManager.getLaunchIntentForPackage(pkgName).getComponent().getClassName();
        try {
            mainActivityClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.toString();
        }
        return mainActivityClass;
    }

    /**
     * The order matters: create the channel before the builder uses its ID, fill content by
     * sendType, then attach the intent and notify. Returns without posting when no launcher class
     * or no "id" is found.
     */
    public void sendToNotificationCentre(Bundle payload) {
        try {
            Class mainActivityClass = getMainActivityClass();
            if (mainActivityClass == null) {
                return;
            }

            payload.getString("uri");
            // Tap destination: "uri" wins, and "link" is used only when "uri" is blank. A parse
            // failure leaves it null, so the intent carries no data URI.
            Uri actionDestinationURI = null;
            try {
                String actionURI = payload.getString("uri");
                if (CommonUtils.isBlank(actionURI) && payload.getString("link") != null) {
                    actionURI = payload.getString("link");
                }
                if (!CommonUtils.isBlank(actionURI)) {
                    actionDestinationURI = Uri.parse(actionURI);
                }
            } catch (Exception e) {
                e.getMessage();
            }

            // The "sound" value doubles as the channel ID. Each known sound key gets its own
            // channel with a bundled raw sound, because a channel's sound is fixed once the
            // channel exists. Anything else, including blank, falls back to the default channel
            // with the system notification sound. Example: "push_money_bag" gives channel
            // "push_money_bag", while "chime" gives the default channel.
            String notificationChannelID = payload.getString("sound");
            Uri notificationSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            if (!CommonUtils.isBlank(notificationChannelID)) {
                switch (notificationChannelID) {
                    case "push_chips_many":
                        notificationSoundUri = Uri.parse(
                                "android.resource://" + context.getPackageName() + "/raw/2131820549");
                        break;
                    case "push_money_bag":
                        notificationSoundUri = Uri.parse(
                                "android.resource://" + context.getPackageName() + "/raw/2131820550");
                        break;
                    case "push_slot_machine":
                        notificationSoundUri = Uri.parse(
                                "android.resource://" + context.getPackageName() + "/raw/2131820551");
                        break;
                    default:
                        notificationChannelID = DEFAULT_PUSH_CHANNEL_ID;
                }
            } else {
                notificationChannelID = DEFAULT_PUSH_CHANNEL_ID;
            }
            // Re-creating an existing channel leaves its sound, importance and vibration as first
            // created, so running this on every push does not reset user settings.
            NotificationChannel notificationChannel = new NotificationChannel(
                    notificationChannelID,
                    DEFAULT_PUSH_CHANNEL_NANE,
                    NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setSound(notificationSoundUri,
                    new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
            notificationChannel.enableVibration(true);
            NotificationManager nManager = notificationManager();
            nManager.createNotificationChannel(notificationChannel);

            NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context, notificationChannelID);
            notiBuilder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
            // Priority only affects devices below API 26; newer ones use the channel's
            // IMPORTANCE_HIGH.
            notiBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            // Defaults to true when the key is absent or not stored as a boolean.
            notiBuilder.setAutoCancel(payload.getBoolean("autoCancel", true));

            String packageName = context.getPackageName();
            Resources res = context.getResources();
            notiBuilder.setSmallIcon(R.drawable.ic_ddi_push_notification);
            ApplicationInfo appInfo = context.getApplicationInfo();
            notiBuilder.setTicker(context.getPackageManager().getApplicationLabel(appInfo).toString());

            SpannableString spTitle, spPayload;
            // A missing "sendType" means text. A non-numeric value throws NumberFormatException,
            // which the outer catch logs, and nothing is posted.
            int sendType = Integer.parseInt(payload.getString("sendType", String.valueOf(PUSH_TYPE_TEXT)));
            if (sendType == PUSH_TYPE_TEXT) {
                String title = payload.getString("title");
                if (title != null) {
                    notiBuilder.setContentTitle(title);
                }

                // A non-blank subtitle switches the text layout from BigTextStyle to InboxStyle,
                // with the subtitle as a bold first line.
                spTitle = null;
                String subTitle = payload.getString("subtitle");
                if (!CommonUtils.isBlank(subTitle)) {
                    spTitle = new SpannableString(subTitle);
                    spTitle.setSpan(new StyleSpan(Typeface.BOLD), 0, subTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                spPayload = null;
                String payloadContent = payload.getString("payload");
                // Only the first <b>...</b> pair is bolded, but every tag is stripped. Offsets are
                // taken before stripping. For "Win <b>100</b> coins", startPos is 4 and endPos is
                // 10 - 3 = 7. After stripping, the text is "Win 100 coins" and span 4..7 covers
                // "100".
                if (CommonUtils.containsText(payloadContent, "<b>") && CommonUtils.containsText(payloadContent, "</b>")) {
                    int startPos = payloadContent.indexOf("<b>");
                    int endPos = payloadContent.indexOf("</b>") - "<b>".length();
                    payloadContent = payloadContent.replace("<b>", "");
                    payloadContent = payloadContent.replace("</b>", "");
                    spPayload = new SpannableString(payloadContent);
                    spPayload.setSpan(new StyleSpan(Typeface.BOLD), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // Without a subtitle, the tag-stripped plain string is used for both the collapsed
                // and expanded text, so the bold span is not shown in this path.
                if (spTitle == null) {
                    notiBuilder.setContentText(payloadContent);
                    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                    bigTextStyle.bigText(payloadContent);
                    notiBuilder.setStyle(bigTextStyle);
                } else {
                    NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                    inboxStyle.addLine(spTitle);
                    // Splits the styled payload on newlines with subSequence, so each inbox line
                    // keeps its share of the bold span. A trailing newline adds no empty line:
                    // "a\nb\n" gives "a" and "b", while "a\n\nb" keeps the empty middle line.
                    List<Spannable> lineList = null;
                    if (spPayload != null) {
                        lineList = new ArrayList<>();
                        String breakText = spPayload.toString();
                        int startPos = 0;
                        int nextPos = 0;
                        while (true) {
                            nextPos = breakText.indexOf('\n', startPos);
                            if (nextPos < 0) {
                                break;
                            }
                            lineList.add((Spannable) spPayload.subSequence(startPos, nextPos));
                            startPos = nextPos + 1;
                        }
                        if (startPos < breakText.length()) {
                            lineList.add((Spannable) spPayload.subSequence(startPos, breakText.length()));
                        }
                        for (Spannable line : lineList) {
                            if (line != null) {
                                inboxStyle.addLine(line);
                            }
                        }
                    } else if (payloadContent != null) {
                        // no spans
                        String[] lines = payloadContent.split("\\n");
                        // String.split drops trailing empty strings, so trailing newlines behave
                        // as in the spanned path above.
                        for (String line : lines) {
                            if (line != null) {
                                inboxStyle.addLine(line);
                            }
                        }
                    }
                    notiBuilder.setStyle(inboxStyle);
                }

                // This icon stays in the collapsed view even if a big picture replaces the style
                // below; bigLargeIcon(null) hides it only when expanded.
                Bitmap largeIcon = BitmapFactory.decodeResource(res, R.drawable.ic_noti_big); // default large icon
                if (largeIcon != null) {
                    notiBuilder.setLargeIcon(largeIcon);
                }

                // BigPictureStyle replaces whichever text style was set above. The expanded view
                // then shows the image, the title and the bold payload as summary; the summary is
                // null when the payload had no bold tags.
                if (!CommonUtils.isBlank(payload.getString("big_picture"))) {
                    Bitmap bitmap = getBitmapImage(payload.getString("big_picture"));
                    if (bitmap != null) {
                        NotificationCompat.BigPictureStyle bitPictureStyle = new NotificationCompat.BigPictureStyle();
                        bitPictureStyle.bigPicture(bitmap);
                        bitPictureStyle.setBigContentTitle(title);
                        bitPictureStyle.bigLargeIcon((Bitmap) null);
                        bitPictureStyle.setSummaryText(spPayload);
                        notiBuilder.setStyle(bitPictureStyle);
                    }
                }

            } else if (sendType == PUSH_TYPE_ALL_IMAGE) {
                // Each image is optional and independent: a failed "smallImageUrl" leaves the
                // collapsed view default, and a failed "bigImageUrl" leaves the expanded view
                // default.
                Bitmap pushImageBitmap = getBitmapImage(payload.getString("smallImageUrl"));
                if (pushImageBitmap != null) {
                    RemoteViews customRender = new RemoteViews(packageName, R.layout.image_push_type1);
                    customRender.setImageViewBitmap(R.id.background, pushImageBitmap);
                    notiBuilder.setCustomContentView(customRender);
                }

                Bitmap pushImageBitmapExpands = getBitmapImage(payload.getString("bigImageUrl"));
                if (pushImageBitmapExpands != null) {
                    RemoteViews customRenderExpands = new RemoteViews(packageName, R.layout.image_push_type1_expands);
                    customRenderExpands.setImageViewBitmap(R.id.backgroundExpands, pushImageBitmapExpands);
                    notiBuilder.setCustomBigContentView(customRenderExpands);
                }
            }
            else if (sendType == PUSH_TYPE_MSG_IMAGE) {
                // Both views get the same title, subtitle and payload; blank fields are hidden
                // with GONE rather than shown empty.
                RemoteViews customRender = new RemoteViews(packageName, R.layout.image_push_type2);
                RemoteViews customRenderExpands = new RemoteViews(packageName, R.layout.image_push_type2_expands);

                String title = payload.getString("title");
                if (CommonUtils.isBlank(title)) {
                    customRender.setViewVisibility(R.id.title, View.GONE);
                    customRenderExpands.setViewVisibility(R.id.title, View.GONE);
                } else {
                    customRender.setTextViewText(R.id.title, title);
                    customRenderExpands.setTextViewText(R.id.title, title);
                }

                String subTitle = payload.getString("subtitle");
                if (CommonUtils.isBlank(subTitle)) {
                    customRender.setViewVisibility(R.id.subtitle, View.GONE);
                    customRenderExpands.setViewVisibility(R.id.subtitle, View.GONE);
                } else {
                    customRender.setTextViewText(R.id.subtitle, subTitle);
                    customRenderExpands.setTextViewText(R.id.subtitle, subTitle);
                }

                SpannableString spPayloadType2 = null;
                String payloadContent = payload.getString("payload");
                if (CommonUtils.isBlank(payloadContent)) {
                    customRender.setViewVisibility(R.id.payload, View.GONE);
                    customRenderExpands.setViewVisibility(R.id.payload, View.GONE);
                } else {
                    if (CommonUtils.containsText(payloadContent, "<b>") && CommonUtils.containsText(payloadContent, "</b>")) {
                        int startPos = payloadContent.indexOf("<b>");
                        int endPos = payloadContent.indexOf("</b>") - "<b>".length();
                        payloadContent = payloadContent.replace("<b>", "");
                        payloadContent = payloadContent.replace("</b>", "");
                        spPayloadType2 = new SpannableString(payloadContent);
                        spPayloadType2.setSpan(new StyleSpan(Typeface.BOLD), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // Shows the bold-styled text when tags were found, otherwise the raw payload.
                    customRender.setTextViewText(R.id.payload, spPayloadType2 != null ? spPayloadType2 : payloadContent);
                    customRenderExpands.setTextViewText(R.id.payload, spPayloadType2 != null ? spPayloadType2 : payloadContent);
                }
                notiBuilder.setCustomContentView(customRender);

                // One "bigImageUrl" image fills both the collapsed thumbnail and the expanded
                // background. If it fails, only the collapsed text layout is used and no expanded
                // view is set.
                Bitmap pushImageBitmapExpands = getBitmapImage(payload.getString("bigImageUrl"));
                if (pushImageBitmapExpands != null) {
                    customRender.setImageViewBitmap(R.id.thumbnailBgExp, pushImageBitmapExpands);
                    notiBuilder.setCustomContentView(customRender);

                    customRenderExpands.setImageViewBitmap(R.id.backgroundExpands, pushImageBitmapExpands);
                    notiBuilder.setCustomBigContentView(customRenderExpands);
                }
            }

            // Opens the launcher activity in a new task. The intent carries the whole payload
            // under "notification", plus "af" when present.
            Intent viewIntent = new Intent(context, mainActivityClass);
            viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            viewIntent.setAction(Intent.ACTION_VIEW);
            viewIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            // The payload is changed in place, so this flag also ends up in the notification
            // extras set below.
            payload.putBoolean("userInteraction", true);
            viewIntent.putExtra("notification", payload);
            if (payload.containsKey("af")) {
                viewIntent.putExtra("af", payload.getString("af"));
            }
            if (actionDestinationURI != null) {
                viewIntent.setData(actionDestinationURI);
            }

            int request_code;
            // A missing "id" stops here, after the channel was created but before anything is
            // posted. The id is reduced modulo Integer.MAX_VALUE to fit an int: "4294967300" gives
            // 6, and negative ids stay negative. A non-numeric id throws, and the outer catch logs
            // it.
            String notificationID = payload.getString("id");
            if (notificationID != null) {
                request_code = (int) (Long.parseLong(notificationID) % Integer.MAX_VALUE);
            } else {
                return;
            }

            // FLAG_UPDATE_CURRENT lets a later push with the same request code replace this
            // intent's extras. API 31+ requires an explicit mutability flag, hence FLAG_IMMUTABLE.
            int flag = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= 31) {
                flag = flag | PendingIntent.FLAG_IMMUTABLE;
            }
            notiBuilder.setContentIntent(PendingIntent.getActivity(context, request_code, viewIntent, flag));

            notiBuilder.setVibrate(new long[] {0, DEFAULT_VIBRATION});
            notiBuilder.setExtras(payload);

            Notification ddiPushNotification = notiBuilder.build();

            NotificationManager notificationManager = notificationManager();
            // A notification is identified by tag plus ID. A push reusing both replaces the shown
            // one, while the same ID under another tag appears separately.
            if (payload.containsKey("tag")) {
                notificationManager.notify(payload.getString("tag"), request_code, ddiPushNotification);
            } else {
                notificationManager.notify(request_code, ddiPushNotification);
            }
        }
        catch (Exception ex) {
            // Every failure ends here, including unparsable "sendType" or "id", and the push is
            // dropped after logging.
            AppLogger.getInstance().logException(ex, "PushNotificationHelper.sendToNotificationCentre");
        }
    }
}
