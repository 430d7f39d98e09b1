/*
 * Receives JSON messages from the WebView, decodes each into a command, an action and a parameter
 * map, and hands the action to native subsystems: audio playback, login, push and local
 * notifications, native UI and keyboard, consent and ads, purchases, storage and logging. Messages
 * whose command is "au" go to handleAudioMessage; any other command goes to handleOtherMessage,
 * which dispatches on the action alone. Both handlers read the collaborators held in the public
 * fields, so the setters must run before the first message that uses each of them. Replies go back
 * to the page as named events through the WebViewWrapper or the WebviewBridge's sender. The
 * handler also keeps two pieces of state: whether the lobby load time has been logged, and the
 * current app state string.
 */
package com.cydavan.modules.doubledownbridge.webviewMessageHandler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.cydavan.BuildConfigReader;
import com.cydavan.DeferredTask;
import com.cydavan.MainActivity;
import com.cydavan.MainApplication;
import com.cydavan.modules.AppLogger;
import com.cydavan.modules.ClientLogger;
import com.cydavan.modules.ContextHolder;
import com.cydavan.modules.DeepLinkHandler;
import com.cydavan.modules.DeviceCapabilities;
import com.cydavan.modules.RemoteStorage;
import com.cydavan.modules.Invite.NativeShareManager;
import com.cydavan.modules.appsflyer.AppsflyerEventManager;
import com.cydavan.modules.audio.data.PackageData;
import com.cydavan.modules.audio.data.SoundData;
import com.cydavan.modules.datamodules.ReadableMap;
import com.cydavan.modules.datamodules.WebDataParser;
import com.cydavan.modules.datamodules.WritableMap;
import com.cydavan.modules.ironsource.IronSourceAdService;
import com.cydavan.modules.login.v2.LoginControllerV2;
import com.cydavan.modules.mobileconfig.MobileConfig;
import com.cydavan.modules.pushnotification.DispatchTask;
import com.cydavan.modules.pushnotification.LocalPushNotification;
import com.cydavan.modules.pushnotification.PushNotification;
import com.cydavan.modules.utils.FileUtils;
import com.cydavan.modules.utils.RequestQueue;
import com.cydavan.modules.utils.RenderSize;
import com.cydavan.modules.utils.RenderTypeHelper;
import com.cydavan.modules.utils.SecurityUtils;
import com.cydavan.modules.utils.SystemUtils;
import com.cydavan.SuccessCallbackAdapter;
import com.facebook.FacebookSdk;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ads.ironsource.AdMessageDispatcher;
import audio.AudioManager;
import audio.AudioPlayer;
import audio.CallbackTask;
import audio.PauseTask;
import audio.ResumeTask;
import audio.SetAllLoopTask;
import audio.SetAllSpeedTask;
import audio.SetAllVolumeTask;
import audio.SetLoopTask;
import audio.SetSpeedTask;
import audio.SetVolumeTask;
import audio.SoundDownloader;
import audio.SoundReadyCallback;
import app.bridge.DoubledownBridge;
import consent.ConsentHelper;
import consent.PrivacyOptionsCallback;
import console.ConsoleLogStore;
import dialog.CustomDialogRunnable;
import dialog.DialogManager;
import app.helpcenter.HelpCenterLauncher;
import keyboard.KeyboardManager;
import app.login.LoginLauncher;
import app.login.callbacks.LoginManager;
import model.DialogData;
import netutil.CommonUtils;
import app.status.ThemeLoader;
import app.status.ViewOverlay;
import facebooklogin.FacebookLoginProvider;
import purchase.PrepareErrorListener;
import purchase.PrepareSuccessListener;
import app.purchase.PurchaseService;
import rating.RatingData;
import rating.RatingManager;
import app.webview.EjectaWebViewWrapper;
import app.webview.WebViewWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import com.google.gson.reflect.TypeToken;

import zendesk.core.AnonymousIdentity;
import zendesk.core.Identity;
import zendesk.core.Zendesk;

/**
 * Holds no lock of its own. Audio branches synchronize on the AudioManager, and much of the work
 * that touches players, keyboards, dialogs or the activity is posted to the main thread through
 * runOnUiThread or a main-Looper Handler rather than run on the caller's thread.
 */
public final class WebviewMessageHandler {

    // ─────────────────────────────────────────────────────────────────────────────
    // Member fields
    // ─────────────────────────────────────────────────────────────────────────────

    public boolean lobbyLoaded;
    /**
     * Used by the keyboard actions; openNativeKeyboard writes its text and maxLength fields
     * directly before showing it.
     */
    public KeyboardManager keyboardManager;
    /**
     * Routes sign-in codes and sends rotation and password replies through its sender. Its helper
     * is the DoubledownBridge that purchase and permission branches use.
     */
    public WebviewBridge loginHandler;
    /**
     * Carries most replies to the page: updateAppState and the push, consent, ad, OneLink and
     * capability branches all send events through it.
     */
    public WebViewWrapper webViewHandler;
    /**
     * Reported as previousState by updateAppState before that method replaces it.
     */
    public String appState;
    /**
     * Supplies the audio manager, storage, managers map, purchase service and the login/logout
     * entry points. handleOtherMessage copies it into bridgeInstance, while some branches call
     * DoubledownBridge.getInstance() instead.
     */
    public DoubledownBridge doubledownBridge;

    // ─────────────────────────────────────────────────────────────────────────────
    // Entry point
    // ─────────────────────────────────────────────────────────────────────────────

    /**
     * Parses a raw JSON message from the WebView and routes it to the correct
     * handler based on the {@code command} field.
     *
     * <p>Messages whose command is {@code "au"} are treated as audio messages;
     * all other commands are forwarded to {@link #handleOtherMessage}.
     */
    @SuppressWarnings("unchecked")
    public final void handleMessage(String jsonMessage) {
        // Any failure below ends in the catch with nothing reported to the page. This includes a
        // malformed JSON string, a message without a params field (rawParams is dereferenced
        // unchecked), or an exception thrown inside either handler.
        try {
            com.google.gson.GsonBuilder gsonBuilder = new com.google.gson.GsonBuilder();
            gsonBuilder.disableHtmlEscaping();
            // Deserializing into Map<String, Object> makes Gson produce nested maps for JSON
            // objects, ArrayList for arrays and Double for every JSON number. This is why later
            // branches cast numeric fields such as queueIndex to Double, and why toString on a
            // number yields text such as "3.0".
            Map<String, Object> messageMap = (Map<String, Object>) gsonBuilder.create().fromJson(
                jsonMessage,
                new TypeToken<Map<String, Object>>() {}.getType()
            );
            // Both fields are cast straight to String, so a non-string command or action throws
            // ClassCastException, which the catch below absorbs.
            String command = (String) messageMap.get("command");
            String action  = (String) messageMap.get("action");
            Object rawParams = messageMap.get("params");

            Map<String, Object> params;
            // Array params are detected by the simple class name, which is what Gson produces for
            // a JSON array. Each element is keyed by its position as a string, so ["a","b"]
            // becomes {"0":"a","1":"b"}, and handlers can read positional arguments by string
            // index.
            if (rawParams.getClass().getSimpleName().equals("ArrayList")) {
                // Convert ArrayList to Map with string indices as keys
                ArrayList<?> list = (ArrayList<?>) rawParams;
                params = new HashMap<>();
                for (int i = 0; i < list.size(); i++) {
                    params.put(String.valueOf(i), list.get(i));
                }
            } else {
                // Any non-array value is taken to be an object. A JSON string or number here fails
                // the cast to Map and lands in the catch.
                params = (Map<String, Object>) rawParams;
            }

            // Only the command "au" selects the audio handler. Every other command goes to
            // handleOtherMessage, which never looks at the command value.
            if (CommonUtils.equalsSafe(command, "au")) {
                handleAudioMessage(action, params);
            } else {
                handleOtherMessage(action, params);
            }
        } catch (Exception e) {
            // The exception is dropped, so the page gets no reply for a message that failed to
            // parse or dispatch.
            e.getMessage();
        }
    }

    // ─────────────────────────────────────────────────────────────────────────────
    // State tracking
    // ─────────────────────────────────────────────────────────────────────────────


    public final void setWebViewHandler(WebViewWrapper webViewHandler) {
        // Set this before calling updateAppState or any handleOtherMessage branch that replies
        // through webViewConnector; those paths dereference it without a null check.
        this.webViewHandler = webViewHandler;
    }

    public final WebViewWrapper getWebViewHandler() {
        return this.webViewHandler;
    }

    /**
     * Needed before any audio message, since every audio action fetches the AudioManager from it.
     * Many non-audio branches also read its storage, managers and purchase service.
     */
    public final void setDoubledownBridge(DoubledownBridge doubledownBridge) {
        this.doubledownBridge = doubledownBridge;
    }

    /**
     * The sign-in, rotation, password, purchase, permission and local-storage branches all
     * dereference this bridge.
     */
    public final void setLoginHandler(WebviewBridge loginHandler) {
        this.loginHandler = loginHandler;
    }

    /**
     * The keyboard open and close actions use this manager directly, with no null check.
     */
    public final void setKeyboardManager(KeyboardManager keyboardManager) {
        this.keyboardManager = keyboardManager;
    }

    /**
     * Resetting this to false lets the next "lobbyIsLoaded" log in sendNativeLog be timed and
     * recorded again.
     */
    public final void setOpenedLobbyState(boolean lobbyLoaded) {
        this.lobbyLoaded = lobbyLoaded;
    }

    /**
     * Sets the state only; the page hears of changes through updateAppState.
     */
    public final void setAppState(String appState) {
        this.appState = appState;
    }

    /**
     * Tells the page of the change ("trackNativeEvent" appStateChange) and keeps the new state.
     */
    public final void updateAppState(String newState) {
        HashMap<String, Object> map = new HashMap<>();
        Map<String, Object> data = new HashMap<>();
        data.put("newState", newState);
        // previousState is read before the assignment at the end, so the event carries the old
        // value. On the first call this is whatever setAppState left, or null if nothing has been
        // set.
        data.put("previousState", appState);
        map.put("eventType", "native");
        map.put("eventName", "appStateChange");
        map.put("data", data);
        // The page receives a map holding eventType "native", eventName "appStateChange" and a
        // data map with both states.
        webViewHandler.sendEventWithMap(map, "trackNativeEvent");
        // The state is updated only after sending, so an exception from sendEventWithMap leaves
        // the old state in place.
        appState = newState;
    }

    // ─────────────────────────────────────────────────────────────────────────────
    // Audio message handler
    // ─────────────────────────────────────────────────────────────────────────────

    @SuppressWarnings("unchecked")
    public final void handleAudioMessage(String action, Map<String, Object> params) {
        // Switching on a null action throws NullPointerException, which handleMessage's catch
        // absorbs. An action that matches no case does nothing.
        switch (action) {

            case "download": {
                // The adapter carries the result back to the page. It is handed to the download or
                // ready callback, and the failure paths also invoke it directly.
                WebviewCallbackAdapter callback = new WebviewCallbackAdapter(this);
                AudioManager audioManager = doubledownBridge.getAudioManager();

                // PackageData is filled only from the recognised keys. Unknown keys and null
                // values are skipped. Every value passes through toString, so a JSON number
                // version such as 3 arrives as "3.0", and isNotUnload is true only for the text
                // "true" in any case.
                PackageData pkg = new PackageData();
                for (String key : params.keySet()) {
                    Object val = params.get(key);
                    if (val == null) continue;
                    switch (key) {
                        case "name": pkg.name = val.toString(); break;
                        case "path": pkg.path = val.toString(); break;
                        case "version": pkg.version = val.toString(); break;
                        case "isNotUnload": pkg.isNotUnload = Boolean.valueOf(val.toString()); break;
                        case "isAllScene": Boolean.valueOf(val.toString()); break;
                        case "packName": pkg.packName = val.toString(); break;
                        case "assetBaseURL": pkg.assetBaseUrl = val.toString(); break;
                        case "url": pkg.url = val.toString(); break;
                    }
                }

                // Throws NullPointerException when the bridge returns no AudioManager, which stops
                // the download before any file work begins.
                audioManager.getClass();
                // The "pixi" pack is fetched as a single file into the cache and handed to a
                // CallbackTask bound to the manager, package and adapter. Any other pack goes
                // through the SoundDownloader package loader.
                if (CommonUtils.equalsSafe(pkg.packName, "pixi")) {
                    HashMap<String, AudioPlayer> players = audioManager.players;
                    try {
                        // Remove old track if it exists
                        if (players.containsKey(pkg.name)) {
                            players.remove(pkg.name);
                        }

                        // Build destination file path
                        File cacheDir = FileUtils.getCacheDirectory();
                        File pixiDir = new File(cacheDir, "pixi");
                        // The pixi subdirectory of the cache is created before the destination
                        // File is built, so the download has somewhere to write.
                        FileUtils.createDirectory(pixiDir.getPath());

                        File destFile;
                        // The extension comes from the URL: a url containing ".mp3" is saved as
                        // .mp3, anything else as .ogg. Slashes in the name become underscores, so
                        // name "sfx/win" with an .mp3 url is saved as pixi/sfx_win.mp3 under the
                        // cache directory.
                        if (pkg.url.contains(".mp3")) {
                            String fileName = pkg.name.replace("/", "_") + ".mp3";
                            destFile = new File(pixiDir, fileName);
                        } else {
                            String fileName = pkg.name.replace("/", "_") + ".ogg";
                            destFile = new File(pixiDir, fileName);
                        }

                        // Download
                        SoundDownloader.download(
                            pkg.url,
                            destFile,
                            new CallbackTask(audioManager, pkg, callback, 0)
                        );
                    } catch (Exception e) {
                        // The failure reply lists "pixi", the sound name and "fail". A null url
                        // reaches this path too, because the contains call throws.
                        callback.invoke(new Object[]{"pixi", pkg.name, "fail"});
                    }
                } else {
                    try {
                        // When isNotUnload is false, the manager's releaseExceptCasino runs before
                        // the duplicate check, so it runs even for a request that is then rejected
                        // as a duplicate.
                        if (!pkg.isNotUnload) {
                            audioManager.releaseExceptCasino();
                        }
                        String bundleId = pkg.packName;
                        // loading acts as a single-flight guard. While one package is loading,
                        // later download requests get a warning reply naming the pack instead of
                        // starting a second load.
                        if (audioManager.loading) {
                            String warning = "Skipping duplicated download message : " + bundleId;
                            callback.invoke(new Object[]{bundleId, warning});
                        } else {
                            // The flag is set before the downloader is created, so a message that
                            // arrives while this load runs is rejected by the check above.
                            audioManager.loading = true;
                            SoundReadyCallback readyCallback = new SoundReadyCallback(audioManager, pkg, callback);
                            SoundDownloader downloader = new SoundDownloader();
                            downloader.listener = readyCallback;
                            downloader.loadPackage(pkg);
                        }
                    } catch (Exception ex) {
                        // Failures on this path are logged together with the pack name, but the
                        // page gets no reply.
                        AppLogger.getInstance().logMessage(ex.toString() + " ::: " + pkg.packName, "AudioManager.loadPackage");
                    }
                }
                break;
            }

            case "play": {
                AudioManager audioManager = doubledownBridge.getAudioManager();
                // WebDataParser builds a SoundData from the params; later branches read its name,
                // track, key, channel, index, volume, loop, speed and paused fields.
                SoundData channelParam = WebDataParser.getParsedAudioSoundParams(params);
                // Holding the AudioManager monitor keeps this lookup and prepare step from
                // interleaving with other code that synchronizes on the same manager.
                synchronized (audioManager) {
                    try {
                        // A track of "stop" turns the play message into a stopSound call.
                        // Otherwise the player is looked up by name, and names that are not loaded
                        // are ignored.
                        if (!CommonUtils.equalsSafe("stop", channelParam.track)) {
                            String name = channelParam.name;
                            if (audioManager.players.containsKey(name)) {
                                int index = channelParam.index;
                                AudioPlayer player = audioManager.players.get(name);
                                // setRepeat receives the sound's index only when
                                // AudioManager.prepare accepts the player and parameters.
                                if (AudioManager.prepare(player, channelParam)) {
                                    player.setRepeat(index);
                                }
                            }
                        } else {
                            audioManager.stopSound(channelParam);
                        }
                    } catch (Exception e) {
                        // Exceptions are logged with the sound name; the page is not told.
                        AppLogger.getInstance().logMessage("Exception" + e.toString() + " ::: " + channelParam.name,
                                "AudioManager.playSound");
                    }
                }
                break;
            }

            case "stop": {
                AudioManager audioManager = doubledownBridge.getAudioManager();
                SoundData channelParam = WebDataParser.getParsedAudioSoundParams(params);
                // Unlike play, pause and resume, stop calls stopSound with the parsed parameters
                // without first looking up a player here.
                audioManager.stopSound(channelParam);
                break;
            }

            case "resume": {
                AudioManager audioManager = doubledownBridge.getAudioManager();
                SoundData channelParam = WebDataParser.getParsedAudioSoundParams(params);
                synchronized (audioManager) {
                    try {
                        // A channel of "ALL" resumes every player. Otherwise the player is found
                        // by track, not by key as in unload and the setters, and unknown tracks
                        // are ignored.
                        if (CommonUtils.equalsSafe(channelParam.channel, "ALL")) {
                            audioManager.resumeAll();
                        } else if (audioManager.players.containsKey(channelParam.track)) {
                            AudioPlayer player = audioManager.players.get(channelParam.track);
                            int index = channelParam.index;
                            // getClass() throws if the map holds a null value for that track,
                            // which sends control to the logging catch.
                            player.getClass();
                            // An index of -1 posts a DeferredTask for the whole player, while any
                            // other index posts a ResumeTask for that index. Only the posting
                            // happens under the lock; the player work runs later on the UI thread.
                            if (index == -1) {
                                MainApplication.getActivity().runOnUiThread(new DeferredTask(player, 7));
                            } else {
                                MainApplication.getActivity().runOnUiThread(new ResumeTask(player, index));
                            }
                        }
                    } catch (Exception e) {
                        AppLogger.getInstance().logMessage("Exception" + e.toString() + " ::: getChannel = "
                                + channelParam.channel + " ::: getTrack = " + channelParam.track,
                                "AudioManager.resumeSound");
                    }
                }
                break;
            }

            case "pause": {
                AudioManager audioManager = doubledownBridge.getAudioManager();
                SoundData channelParam = WebDataParser.getParsedAudioSoundParams(params);
                synchronized (audioManager) {
                    try {
                        // Uses the same lookup order as resume: "ALL" first, then the player
                        // registered under the track.
                        if (CommonUtils.equalsSafe(channelParam.channel, "ALL")) {
                            audioManager.pauseAll();
                        } else if (audioManager.players.containsKey(channelParam.track)) {
                            AudioPlayer player = audioManager.players.get(channelParam.track);
                            int index = channelParam.index;
                            player.getClass();
                            // An index of -1 pauses the whole player through limePause on the UI
                            // thread, while any other index posts a PauseTask for that index.
                            if (index == -1) {
                                MainApplication.getActivity().runOnUiThread(player::limePause);
                            } else {
                                MainApplication.getActivity().runOnUiThread(new PauseTask(player, index));
                            }
                        }
                    } catch (Exception e) {
                        AppLogger.getInstance().logMessage("Exception" + e.toString() + " ::: key = "
                                + channelParam.key + " ::: getTrack = " + channelParam.track,
                                "AudioManager.pauseSound");
                    }
                }
                break;
            }

            case "unload": {
                AudioManager audioManager = doubledownBridge.getAudioManager();
                SoundData channelParam = WebDataParser.getParsedAudioSoundParams(params);
                HashMap<String, AudioPlayer> players = audioManager.players;
                // Looks up by key, releases the player if one is stored, and removes the entry.
                // Later play and setter messages for that key are then ignored until the sound is
                // downloaded again.
                if (players.containsKey(channelParam.key)) {
                    AudioPlayer player = players.get(channelParam.key);
                    if (player != null) {
                        player.release();
                    }
                    players.remove(channelParam.key);
                }
                break;
            }

            case "setVolume": {
                AudioManager audioManager = doubledownBridge.getAudioManager();
                SoundData channelParam = WebDataParser.getParsedAudioSoundParams(params);
                String key = channelParam.key;
                float volume = channelParam.volume;
                HashMap<String, AudioPlayer> players = audioManager.players;
                // Only loaded keys are changed. A key that maps to null breaks out of the switch
                // without any effect.
                if (players.containsKey(key)) {
                    AudioPlayer player = players.get(key);
                    if (player == null) {
                        break;
                    }
                    int index = channelParam.index;
                    // For a whole-player request (index -1), a change of less than 0.01 from the
                    // stored volume counts as no change and nothing is posted. For example, 0.5
                    // then 0.505 is skipped, while 0.5 then 0.52 is applied.
                    if (index == -1 && Math.abs(player.channel.volume - volume) < 0.01F) {
                        break;
                    }
                    // The stored volume is updated for single-index changes too, so a later
                    // whole-player request is compared against the last value set by either path.
                    player.channel.volume = volume;
                    if (index == -1) {
                        MainApplication.getActivity().runOnUiThread(new SetAllVolumeTask(player, volume));
                    } else {
                        MainApplication.getActivity().runOnUiThread(new SetVolumeTask(player, index, volume));
                    }
                }
                break;
            }

            case "setLoop": {
                AudioManager audioManager = doubledownBridge.getAudioManager();
                SoundData channelParam = WebDataParser.getParsedAudioSoundParams(params);
                String key = channelParam.key;
                boolean loop = channelParam.loop;
                HashMap<String, AudioPlayer> players = audioManager.players;
                if (players.containsKey(key)) {
                    AudioPlayer player = players.get(key);
                    if (player == null) {
                        break;
                    }
                    int index = channelParam.index;
                    SoundData options = player.channel;
                    // Works like setVolume, but the comparison is an exact boolean match, so a
                    // whole-player request that repeats the current loop setting is skipped.
                    if (index == -1 && options.loop == loop) {
                        break;
                    }
                    // The channel's loop flag is updated before posting, so it reflects the latest
                    // request even while the UI-thread task is still pending.
                    options.loop = loop;
                    if (index == -1) {
                        MainApplication.getActivity().runOnUiThread(new SetAllLoopTask(player, loop));
                    } else {
                        MainApplication.getActivity().runOnUiThread(new SetLoopTask(player, index, loop));
                    }
                }
                break;
            }

            case "setSpeed": {
                AudioManager audioManager = doubledownBridge.getAudioManager();
                SoundData channelParam = WebDataParser.getParsedAudioSoundParams(params);
                String key = channelParam.key;
                float speed = channelParam.speed;
                HashMap<String, AudioPlayer> players = audioManager.players;
                if (players.containsKey(key)) {
                    AudioPlayer player = players.get(key);
                    if (player == null) {
                        break;
                    }
                    int index = channelParam.index;
                    // Uses the same 0.01 tolerance as volume: a whole-player speed of 1.0 followed
                    // by 1.005 is skipped, while 1.0 followed by 1.1 is applied.
                    if (index == -1 && Math.abs(player.channel.speed - speed) < 0.01F) {
                        break;
                    }
                    player.channel.speed = speed;
                    if (index == -1) {
                        MainApplication.getActivity().runOnUiThread(new SetAllSpeedTask(player, speed));
                    } else {
                        MainApplication.getActivity().runOnUiThread(new SetSpeedTask(player, index, speed));
                    }
                }
                break;
            }

            case "setPaused": {
                AudioManager audioManager = doubledownBridge.getAudioManager();
                SoundData channelParam = WebDataParser.getParsedAudioSoundParams(params);
                String key = channelParam.key;
                boolean paused = channelParam.paused;
                HashMap<String, AudioPlayer> players = audioManager.players;
                if (players.containsKey(key)) {
                    AudioPlayer player = players.get(key);
                    if (player == null) {
                        break;
                    }
                    int index = channelParam.index;
                    SoundData options = player.channel;
                    // A whole-player request matching the stored paused flag is skipped.
                    // Single-index requests always pass through.
                    if (index == -1 && options.paused == paused) {
                        break;
                    }
                    options.paused = paused;
                    // true takes the pause path and false takes the same resume path as the resume
                    // action: the whole player for index -1, or the given index otherwise.
                    if (paused) {
                        if (index == -1) {
                            MainApplication.getActivity().runOnUiThread(player::limePause);
                        } else {
                            MainApplication.getActivity().runOnUiThread(new PauseTask(player, index));
                        }
                    } else {
                        if (index == -1) {
                            MainApplication.getActivity().runOnUiThread(new DeferredTask(player, 7));
                        } else {
                            MainApplication.getActivity().runOnUiThread(new ResumeTask(player, index));
                        }
                    }
                }
                break;
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────────────────
    // Main message handler
    // ─────────────────────────────────────────────────────────────────────────────

    @SuppressWarnings("unchecked")
    public final void handleOtherMessage(String action, Map<String, Object> params) {
        // The fields are copied into locals once, so every branch in this call sees the same
        // collaborators, and the lambdas posted below capture webViewConnector and bridgeInstance
        // from here.
        KeyboardManager nativeKeyboard = keyboardManager;
        WebViewWrapper webViewConnector = webViewHandler;
        WebviewBridge  loginRouter      = loginHandler;
        DoubledownBridge bridgeInstance = doubledownBridge;

        // A null action throws here and is caught in handleMessage. Actions not listed fall to the
        // default and are ignored.
        switch (action) {

            // ── Authentication ────────────────────────────────────────────────────

            case "fbSignIn":
            case "guestSignIn":
            case "emailSignIn":
            case "googleSignIn":
                // getClass() makes a missing login handler throw before any login starts.
                loginRouter.getClass();
                // All four sign-in actions share one path: WebviewBridge.toSignInCode turns the
                // action name into the code startLogin takes, and the params pass through
                // unchanged.
                bridgeInstance.startLogin(WebviewBridge.toSignInCode(action), params);
                break;

            case "appLoggedOut":
            case "googleLogout":
            case "emailLogout":
            case "guestLogout":
                bridgeInstance.logout(params);
                // loginPending is cleared after logout runs, so a pending-login flag set by
                // casinoIsReady does not survive a sign-out.
                bridgeInstance.loginPending = false;
                break;

            // ── Push Notifications ────────────────────────────────────────────────

            case "registerPushNoti": {
                RemoteStorage storage = bridgeInstance.storage;
                // Asks for notification permission, stores the optional ackUrl for getCapabilities
                // to report later, and marks the prompt as shown so that showPushReqPerm will not
                // ask again.
                PushNotification.requestPermissions();
                if (params.containsKey("ackUrl")) {
                    // ackUrl is cast to String, so a non-string value throws and skips the flag
                    // write below.
                    storage.writer.putValueAsync("@DDIPushStore:ackUrl",
                            (String) params.get("ackUrl"));
                }
                String permKey = "@ddc-mobile:isShowPushReqPerm";
                String trueStr = "true";
                storage.writer.putValueAsync(permKey, trueStr);
                break;
            }

            case "getPermissionList":
                loginRouter.sendFacebookPermissions();
                break;

            case "updateTrackingId":
                // Gives later Crashlytics reports the id the page supplies.
                FirebaseCrashlytics.getInstance().setUserId((String) params.get("id"));
                break;

            case "getStoragedPushUrl": {
                String pushUrl = bridgeInstance.getPushUrl();
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("url", pushUrl);
                // The page receives the stored push URL under "url" in the receivedStoragedPushUrl
                // event, and clears it later with removeStoragedPushUrl.
                webViewConnector.sendEventWithMap(resultMap, "receivedStoragedPushUrl");
                break;
            }

            case "removeStoragedPushUrl": {
                try {
                    RemoteStorage storage = bridgeInstance.storage;
                    storage.reader.deleteValue("@DDIPushStore:pushUrl-v2");
                } catch (Exception e) {
                    // A storage failure is logged; the page gets no reply on either outcome.
                    AppLogger.getInstance().logError("Error removeStoragedPushUrl :: " + e.toString(),
                            "DoubledownBridge.removeStoragedPushUrl");
                }
                break;
            }

            case "showPushReqPerm": {
                RemoteStorage storage = bridgeInstance.storage;
                String permKey = "@ddc-mobile:isShowPushReqPerm";
                String value    = storage.reader.readString(permKey);
                // Reads the flag that registerPushNoti writes. A missing or non-"true" value
                // parses as false, so the prompt is shown once, the flag is then written, and
                // later calls do nothing.
                if (!Boolean.parseBoolean(value)) {
                    PushNotification.requestPermissions();
                    String trueStr = "true";
                    storage.writer.putValueAsync(permKey, trueStr);
                }
                break;
            }

            case "registerLocalPush":
                // Local notifications are scheduled and removed by LocalPushNotification using the
                // raw params. The uid variants pass only the uid string.
                LocalPushNotification.register(params);
                break;

            case "getLocalPushList":
                // The current local notification list is sent back as the payload of
                // receiveLocalPushList.
                webViewConnector.sendEvent("receiveLocalPushList",
                        LocalPushNotification.getList());
                break;

            case "unregisterLocalPush":
                LocalPushNotification.unregister(params);
                break;

            case "unRegLocalPushExcByUid":
                LocalPushNotification.unregisterExcludeByUid((String) params.get("uid"));
                break;

            case "unRegLocalPushIncByUid":
                LocalPushNotification.unregisterIncludeByUid((String) params.get("uid"));
                break;

            // ── Native UI ─────────────────────────────────────────────────────────

            case "updateProgressBar": {
                String progress = String.valueOf(params.get("progress"));
                DoubledownBridge bridge = DoubledownBridge.getInstance();
                try {
                    // A progress value is used only if its string form parses as an int from 1 to
                    // 100. For example, "40" sets 40, while 0, 150 or non-integer text are ignored
                    // through the catch.
                    int percent = Integer.valueOf(progress);
                    if (percent > 100 || percent <= 0) {
                        throw new Exception("not percent");
                    }
                    // The overlay is looked up by name in the singleton's managers map. If its
                    // view is null, the bar is left untouched.
                    ThemeLoader overlay = (ThemeLoader) bridge.managers.get("OverlayManager");
                    ViewOverlay progressBar = overlay.state.view;
                    if (progressBar != null) {
                        progressBar.setProgress(percent);
                    }
                } catch (Exception e) {
                    e.toString();
                }
                break;
            }

            case "hideNativeLoading":
                // These two overlay actions act on the DoubledownBridge singleton rather than on
                // bridgeInstance.
                DoubledownBridge.getInstance().hideOverlay();
                break;

            case "showNativeProgressLoading":
                DoubledownBridge.getInstance().refreshLoadingOverlay();
                break;

            case "forceHideNativeLoading":
            case "readyToShow":
                // Both actions mark the WebView ready through the same call.
                DoubledownBridge.getInstance().markWebViewReady();
                break;

            case "forceExitApp":
                DoubledownBridge.getInstance();
                // Ends the process at once with status 0; nothing after this runs.
                System.exit(0);
                break;

            case "showNativeAlertDialog":
                DialogManager.getInstance().showDialog(params);
                break;

            case "showNativeCustomDialog": {
                DialogManager dialogMgr = DialogManager.getInstance();
                // getClass() throws if there is no DialogManager instance, before any DialogData
                // is built.
                dialogMgr.getClass();
                try {
                    // DialogData is built from params on the calling thread and the dialog is
                    // shown on the main Looper. A constructor failure skips the dialog without any
                    // reply.
                    DialogData dialogData = new DialogData(params);
                    Handler uiHandler = new Handler(Looper.getMainLooper());
                    uiHandler.post(new CustomDialogRunnable(dialogMgr, dialogData, null));
                } catch (Exception e) {
                    break;
                }
                break;
            }

            case "openNativeKeyboard":
                try {
                    // Clears any previous text before the new limit is read.
                    nativeKeyboard.text = "";
                    String lengthStr = (String) params.get("maxCharacterLength");
                    // maxCharacterLength must be a string; a JSON number fails the cast.
                    nativeKeyboard.maxLength = Integer.parseInt(lengthStr);
                    if (nativeKeyboard.maxLength < 1) {
                        throw new Exception("Max len error");
                    }
                } catch (Exception e) {
                    // A missing, non-numeric or below-1 limit falls back to 50. For example, null
                    // or "0" gives 50, while "12" gives 12. The finally block shows the keyboard
                    // in every case.
                    nativeKeyboard.maxLength = 50;
                } finally {
                    nativeKeyboard.showKeyboard();
                }
                break;

            case "openNativeKeyboardV2":
                nativeKeyboard.getClass();
                // The V2 keyboard opens on the UI thread through a DispatchTask that receives the
                // keyboard and the raw params.
                MainApplication.getActivity().runOnUiThread(
                        new DispatchTask(5, nativeKeyboard, params));
                break;

            case "closeNativeKeyboard":
                // The keyboard is hidden 200 ms later on the main Looper, not at once.
                new Handler(Looper.getMainLooper()).postDelayed(
                        nativeKeyboard::hideKeyboard, 200L);
                break;

            case "closeNativeKeyboardV2":
                // The V2 close hides the input box on the UI thread with no delay.
                MainApplication.getActivity().runOnUiThread(
                        nativeKeyboard::hideInputBox);
                break;

            case "postMessageToEjecta2Webview": {
                String message = String.valueOf(params.get("cmd"));
                // Blank commands are dropped, and only an EjectaWebViewWrapper can relay one. With
                // any other wrapper the message is discarded.
                if (CommonUtils.isBlank(message)) break;
                WebViewWrapper wrapper = DoubledownBridge.getInstance().webView;
                if (wrapper instanceof EjectaWebViewWrapper) {
                    // The relay runs on the UI thread through DispatchRunnable, which receives the
                    // wrapper and the command text.
                    MainApplication.getActivity().runOnUiThread(
                            new DispatchRunnable(0, (EjectaWebViewWrapper) wrapper, message));
                }
                break;
            }

            case "openWithSubWebView": {
                WebViewWrapper wrapper = DoubledownBridge.getInstance().webView;
                // Sub-WebViews exist only for EjectaWebViewWrapper. With any other wrapper,
                // openWithSubWebView and destroySubWebView do nothing.
                if (wrapper instanceof EjectaWebViewWrapper) {
                    String url = String.valueOf(params.get("url"));
                    ((EjectaWebViewWrapper) wrapper).openWithSubWebView(url);
                }
                break;
            }

            case "destroySubWebView": {
                WebViewWrapper wrapper = DoubledownBridge.getInstance().getWebView();
                if (wrapper instanceof EjectaWebViewWrapper) {
                    ((EjectaWebViewWrapper) wrapper).destroySubWebView();
                }
                break;
            }

            case "copyToClipboard": {
                String clipboardText = (String) params.get("text");
                bridgeInstance.copyToClipboard(clipboardText);
                break;
            }

            case "setDataProcessingOptionsForFAN":
                try {
                    // LDU is enabled only when useLDUForFAN is the text "true" in any case. A
                    // missing value parses as false, and a non-string value fails the cast and is
                    // logged.
                    String useLDU = (String) params.get("useLDUForFAN");
                    DoubledownBridge.setAdDataProcessing(Boolean.parseBoolean(useLDU));
                } catch (Exception e) {
                    AppLogger.getInstance().logException(e, "WebviewMessageHandler.handleOtherMessages");
                }
                break;

            case "setDataProcessingOptionsForFBSDK":
                try {
                    String useLDU = (String) params.get("useLDUForFBSDK");
                    // "LDU" selects the Facebook SDK's Limited Data Use option. An empty array
                    // clears the data processing options.
                    if (Boolean.parseBoolean(useLDU)) {
                        FacebookSdk.setDataProcessingOptions(new String[]{"LDU"});
                    } else {
                        String[] noOptions = new String[0];
                        FacebookSdk.setDataProcessingOptions(noOptions);
                    }
                } catch (Exception e) {
                    AppLogger.getInstance().logException(e, "WebviewMessageHandler.handleOtherMessages");
                }
                break;

            case "commenceLogin": {
                HashMap<String, ContextHolder> mgrs = bridgeInstance.managers;
                try {
                    // A failure to add the history entry is ignored, so logging cannot stop the
                    // login.
                    AppLogger.getInstance().addHistoryLog("commenceLogin");
                } catch (Exception e) {
                }
                DeviceCapabilities devCap = (DeviceCapabilities)
                    mgrs.get("DeviceCapabilities");
                Map<String, Object> capMap = devCap.getCachedCapabilities();
                // The UDID comes from the cached device capabilities. A missing entry makes
                // toString throw, which ends this branch in handleMessage's catch.
                String uid = capMap.get("UDID").toString();

                WritableMap params2 = new WritableMap();
                params2.putString("buildType", BuildConfigReader.flavor);
                // The UDID is hashed by SecurityUtils.genUHash before use.
                params2.putString("uHash", SecurityUtils.genUHash(uid));

                RenderSize renderSize = RenderTypeHelper.getSize();
                // The render size ints are stored as strings, so a width of 1080 becomes "1080".
                params2.putString("pixelWidth", "" + renderSize.main.width);
                params2.putString("pixelHeight", "" + renderSize.main.height);

                SystemUtils.getInstallerSource();
                LoginManager loginMgr = (LoginManager) mgrs.get("LoginManager");
                // Login is started through the LoginManager found in the bridge's managers map.
                loginMgr.startLogin(4);
                break;
            }

            case "updateGoogleAdConsent": {
                Activity activity = MainApplication.getActivity();
                // Shows the privacy options form when UMP requires it; otherwise replies with the
                // current status. Before UMP is initialized nothing is posted.
                activity.runOnUiThread(() -> {
                    try {
                        ConsentInformation consentInformation = ConsentHelper.consentInformation;
                        if (consentInformation == null) {
                            return;
                        }
                        // When UMP requires the privacy options form, it is shown and
                        // PrivacyOptionsCallback reports the outcome. Otherwise the current
                        // consent status is posted, with the requirement status turned into text
                        // from its enum ordinal by ConsentHelper.statusToString.
                        if (consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
                            UserMessagingPlatform.showPrivacyOptionsForm(MainApplication.getActivity(), new PrivacyOptionsCallback(webViewConnector));
                        } else {
                            ConsentHelper.postConsentStatus("updateGoogleAdConsentStatus", consentInformation.getConsentStatus(),
                                    ConsentHelper.statusToString(consentInformation.getPrivacyOptionsRequirementStatus().ordinal()), webViewConnector);
                        }
                    } catch (Exception e) {
                        // Any exception still posts an error under the same event name, so the
                        // page gets a reply.
                        ConsentHelper.postError("updateGoogleAdConsentStatus", webViewConnector);
                        AppLogger.getInstance().log(e.toString(), "GoogleUMPManager.updateGoogleAdConsent");
                    }
                });
                break;
            }

            case "initAd": {
                // MobileConfig is loaded first. The IronSource options must hold enabled as the
                // text "true"; otherwise the page gets rewardedVideoAdInitFailed with code 0 and
                // no init is attempted.
                MobileConfig.ensureLoaded();
                Map<String, Object> ironSourceConfig = MobileConfig.MobileConfigHolder
                    .instance.configData.getIronSourceOptions();
                boolean isEnabled = ironSourceConfig != null
                    && Boolean.parseBoolean((String) ironSourceConfig.get("enabled"));
                if (!isEnabled) {
                    Map<String, Object> resultMap = new HashMap<>();
                    resultMap.put("error_code", 0);
                    resultMap.put("error_message", "mobileConfig ironsource disabled");
                    webViewConnector.sendEventWithMap(resultMap, "rewardedVideoAdInitFailed");
                    break;
                }

                Object uidObj = params.get("uid");
                // A missing uid gets the same failure event with the message "uid is null".
                if (uidObj == null) {
                    Map<String, Object> resultMap = new HashMap<>();
                    resultMap.put("error_code", 0);
                    resultMap.put("error_message", "uid is null");
                    webViewConnector.sendEventWithMap(resultMap, "rewardedVideoAdInitFailed");
                } else {
                    String uidStr = (String) uidObj;
                    // A present uid is handed to ConsentHelper.postOnUiThread together with the
                    // connector, which carries any replies.
                    ConsentHelper.postOnUiThread(uidStr, webViewConnector);
                }
                break;
            }

            case "initGoogleUMPForUpdate": {
                Activity activity = MainApplication.getActivity();
                // Refreshes the consent information on every call; the page gets
                // "initGoogleUMPForUpdateStatus".
                activity.runOnUiThread(() -> {
                    try {
                        Activity current = MainApplication.getActivity();
                        // The ConsentInformation is created once and kept in ConsentHelper, where
                        // updateGoogleAdConsent reads it. Until this action has run,
                        // updateGoogleAdConsent posts nothing.
                        if (ConsentHelper.consentInformation == null) {
                            ConsentHelper.consentInformation = UserMessagingPlatform.getConsentInformation(current);
                        }
                        // The request does not tag the user as under the age of consent.
                        ConsentRequestParameters consentParams = new ConsentRequestParameters.Builder()
                                .setTagForUnderAgeOfConsent(false)
                                .build();
                        // Success goes to a SuccessCallbackAdapter bound to the bridge. On
                        // failure, the current consent status is posted with "requestConsentError"
                        // and the UMP error code and message are logged.
                        ConsentHelper.consentInformation.requestConsentInfoUpdate(current, consentParams,
                                new SuccessCallbackAdapter(bridgeInstance, 0),
                                requestConsentError -> {
                                    ConsentHelper.postConsentStatus("initGoogleUMPForUpdateStatus",
                                            ConsentHelper.consentInformation.getConsentStatus(), "requestConsentError", webViewConnector);
                                    AppLogger.getInstance().log("ERROR! requestConsentError code = " + requestConsentError.getErrorCode()
                                            + ", msg = " + requestConsentError.getMessage(), "GoogleUMPManager.initGoogleUMP");
                                });
                    } catch (Exception e) {
                        // An exception thrown before the request is sent posts an error under the
                        // same event name.
                        ConsentHelper.postError("initGoogleUMPForUpdateStatus", webViewConnector);
                    }
                });
                break;
            }

            case "hasRewardedVideo": {
                // The dispatcher singleton is created lazily here and in showRewardedVideo, and
                // the availability query itself is static.
                if (AdMessageDispatcher.instance == null) {
                    AdMessageDispatcher.instance = new AdMessageDispatcher();
                }
                AdMessageDispatcher adDispatcher = AdMessageDispatcher.instance;
                adDispatcher.getClass();
                AdMessageDispatcher.queryHasRewardedVideo();
                break;
            }

            case "showRewardedVideo": {
                // A missing placementName becomes "" and missing serverParams become an empty map,
                // so the intent below always has both extras.
                String placementName = params.get("placementName") == null
                        ? "" : (String) params.get("placementName");
                Map<String, Object> serverParams = params.get("serverParams") == null
                        ? new HashMap<String, Object>()
                        : (Map<String, Object>) params.get("serverParams");
                if (AdMessageDispatcher.instance == null) {
                    AdMessageDispatcher.instance = new AdMessageDispatcher();
                }
                AdMessageDispatcher adDispatcher = AdMessageDispatcher.instance;
                adDispatcher.getClass();
                try {
                    StringBuilder paramStr = new StringBuilder();
                    // serverParams are flattened into comma-joined key=value pairs in map order,
                    // with null values left empty. Because JSON numbers are Doubles, {a:1, b:null}
                    // becomes "a=1.0,b=".
                    for (Map.Entry<String, Object> kv : serverParams.entrySet()) {
                        if (paramStr.length() > 0) paramStr.append(",");
                        Object val = kv.getValue();
                        paramStr.append(kv.getKey()).append("=")
                                .append(val == null ? "" : val.toString());
                    }
                    // The show request runs in IronSourceAdService, which is started with the
                    // type, placementName and flattened params as extras.
                    Intent intent = new Intent(
                            MainApplication.getActivity(), IronSourceAdService.class);
                    intent.putExtra("type", "showRewardedVideo");
                    intent.putExtra("placementName", placementName);
                    intent.putExtra("serverParams", paramStr.toString());
                    MainApplication.getActivity().startService(intent);
                } catch (Exception e) {
                    // A failure is logged and also reported through handleRewardedVideoShowFailed,
                    // with error code 0 and the exception text in an intent.
                    AppLogger.getInstance().logMessage(e.toString(), "IronSourceManager.showRewardedVideo");
                    Intent intent = new Intent();
                    intent.putExtra("error_code", 0);
                    intent.putExtra("error_message",
                            "showRewardedVideo fail. " + e.toString());
                    AdMessageDispatcher.handleRewardedVideoShowFailed(intent);
                }
                break;
            }

            // ── URL ───────────────────────────────────────────────────────────────

            case "openPopup": {
                // url is cast without a null check, so a missing url throws here. There are three
                // routes: zendesk links go to the help center, store detail links for the app's
                // package go to DialogManager on installer source 1, and everything else opens
                // with ACTION_VIEW.
                String url = (String) params.get("url");
                if (url.contains("zendesk")) {
                    ReadableMap paramsObj = ReadableMap.getParsedParams(params);
                    HashMap<String, ContextHolder> mgrs = DoubledownBridge
                            .getInstance().managers;
                    // If the manager map, the ZendeskManager entry or HelpCenterLauncher
                    // initialization is missing, the zendesk link is opened with ACTION_VIEW and
                    // the params are appended instead.
                    if (mgrs == null || mgrs.get("ZendeskManager") == null
                            || !HelpCenterLauncher.initialized) {
                        // Fallback: zendesk manager not ready, open URL directly
                        Set<String> keys = paramsObj.getKeySet();
                        String zendeskUrl = paramsObj.getString("url");
                        StringBuilder queryParams = new StringBuilder();
                        // "?dummy=dummy" opens the query so that every param can be appended with
                        // "&", including url itself. For example, keys url=U and tier=2 give
                        // U?dummy=dummy&url=U&tier=2, in key-set order.
                        queryParams.append("?dummy=dummy");
                        for (String key : keys) {
                            queryParams.append("&").append(key).append("=")
                                    .append(paramsObj.getString(key));
                        }
                        zendeskUrl = new StringBuilder(zendeskUrl).append(queryParams.toString()).toString();
                        Intent intent = new Intent("android.intent.action.VIEW",
                                Uri.parse(zendeskUrl));
                        MainApplication.getActivity().startActivity(intent);
                    } else {
                        try {
                            // The help center receives the player fields in a Bundle. Before
                            // launch, a Zendesk anonymous identity built from the name and email
                            // is set.
                            Bundle bundle = new Bundle();
                            bundle.putString("casinoId", paramsObj.getString("casinoId"));
                            bundle.putString("dealerId", paramsObj.getString("dealerId"));
                            bundle.putString("firstName", paramsObj.getString("firstName"));
                            bundle.putString("lastName", paramsObj.getString("lastName"));
                            bundle.putString("tier", paramsObj.getString("tier"));
                            bundle.putString("facebookId", paramsObj.getString("facebookId"));
                            String email = paramsObj.getString("email");
                            if (email != null) {
                                email = email.equalsIgnoreCase("null") ? "" : email;
                            }
                            bundle.putString("email", paramsObj.getString("email"));
                            String name = bundle.getString("firstName") + " "
                                    + bundle.getString("lastName");
                            if (!TextUtils.isEmpty(name) || !TextUtils.isEmpty(email)) {
                                Identity identity = new AnonymousIdentity.Builder()
                                        .withNameIdentifier(name)
                                        .withEmailIdentifier(email)
                                        .build();
                                Zendesk.INSTANCE.setIdentity(identity);
                            }
                            HelpCenterLauncher helper =
                                    (HelpCenterLauncher) mgrs.get("ZendeskManager");
                            // The help center is launched with the context held by the
                            // ZendeskManager entry.
                            HelpCenterLauncher.launchHelpCenter((Context) helper.context, bundle);
                        } catch (Exception e) {
                            // Launch failures are dropped without a reply.
                            e.getMessage();
                        }
                    }
                } else if (url.contains("details?id=com.cydavan")
                        && SystemUtils.getInstallerSource() == 1) {
                    // On installer source 1, this app's store detail links go to DialogManager's
                    // "market" action. On other sources they open like any other link.
                    DialogManager.getInstance().handleAction("market", null, null);
                } else {
                    Intent intent = new Intent("android.intent.action.VIEW",
                            Uri.parse(url));
                    MainApplication.getActivity().startActivity(intent);
                }
                break;
            }

            case "requestOneLinkData": {
                AppsflyerEventManager afEventMgr =
                        AppsflyerEventManager.getInstance();
                // AppsFlyer OneLink data is returned as the payload of responseOneLinkData.
                webViewConnector.sendEventWithMap(afEventMgr.getOneLinkData(),
                        "responseOneLinkData");
                break;
            }

            case "confirmPromotion": {
                String deepLinkUrl = (String) params.get("deepLinkUrl");
                // The page's deepLinkUrl is passed to DeepLinkHandler.clearDeepLinkUrl.
                DeepLinkHandler.getInstance().clearDeepLinkUrl(deepLinkUrl);
                break;
            }

            case "updateRotation": {
                loginRouter.getClass();
                // The current activity is cast to MainActivity, so another activity type throws
                // here.
                MainActivity mainAct = (MainActivity) MainApplication.getActivity();
                String rotation = (String) params.get("rotation");
                // The orientation change runs on the UI thread through UpdateOrientationTask,
                // which receives the bridge, the activity and the requested rotation text.
                mainAct.runOnUiThread(
                        new UpdateOrientationTask(loginRouter, mainAct, rotation));
                break;
            }

            case "getRotation": {
                loginRouter.getClass();
                Map<String, Object> resultMap = new HashMap<>();
                MainActivity mainAct = (MainActivity) MainApplication.getActivity();
                resultMap.put("rotation", mainAct.getOrientation());
                // The activity's current orientation is returned through the WebviewBridge's
                // sender under the same getRotation name.
                loginRouter.sender.sendEventWithMap(resultMap, "getRotation");
                break;
            }

            // ── Passwords & Age Signals ───────────────────────────────────────────

            case "encodePassword": {
                loginRouter.getClass();
                Map<String, Object> passwordResult = new HashMap<>();
                if (params.containsKey("queueIndex")) {
                    // queueIndex arrives as a Gson Double and is returned to the page as an int
                    // index, so 3.0 becomes 3.
                    Double qIdx = (Double) params.get("queueIndex");
                    passwordResult.put("index", qIdx.intValue());
                }
                if (params.containsKey("toEncode1")) {
                    // Each of toEncode1 and toEncode2 that is present is hashed with
                    // encryptMD5SaltedHash. Absent fields are left out of the reply rather than
                    // sent empty.
                    passwordResult.put("password1",
                        SecurityUtils.encryptMD5SaltedHash((String) params.get("toEncode1")));
                }
                if (params.containsKey("toEncode2")) {
                    passwordResult.put("password2",
                        SecurityUtils.encryptMD5SaltedHash((String) params.get("toEncode2")));
                }
                loginRouter.sender.sendEventWithMap(passwordResult, "encodePassword");
                break;
            }

            case "removePrilaTorResponse":
                try {
                    RemoteStorage.StorageWriter writer = DoubledownBridge.getInstance().storage.writer;
                    // The installer source minus one picks the key to delete: source 2 gives index
                    // 1 and the first key, source 3 gives index 2 and the second key, and any
                    // other source the third key.
                    int storeIndex = SystemUtils.getInstallerSource() - 1;
                    if (storeIndex == 1) {
                        writer.deleteValueAsync("amazonPrilaTorResponse");
                    } else if (storeIndex == 2) {
                        writer.deleteValueAsync("samsungPrilaTorResponse");
                    } else {
                        writer.deleteValueAsync("googlePrilaTorResponse-v0.4");
                    }
                } catch (Exception e) {
                    // Storage failures are logged; the page gets no reply.
                    AppLogger.getInstance().logMessage("Failed!! removePrilaTorResponse. " + e.getMessage(),
                            "WebviewMessageHandler.handleOtherMessage");
                }
                break;

            // ── Purchases ─────────────────────────────────────────────────────────

            case "triggerNormalPurchase": {
                String uid = (String) params.get("uid");
                String udid = (String) params.get("udid");
                String processor = (String) params.get("processor");
                String pid = (String) params.get("pid");
                String couponId = (String) params.get("couponId");
                String offerKey = (String) params.get("offerKey");
                // A fresh PurchaseResultCallback is stored on the WebviewBridge's helper and set
                // as the purchase service's base listener before the purchase starts, so its
                // results reach the page through loginRouter.
                PurchaseResultCallback callback = loginRouter.helper.purchaseResultCallback =
                        new PurchaseResultCallback(loginRouter);
                loginRouter.helper.purchaseService.baseListener = callback;
                PurchaseService purchaseService = bridgeInstance.purchaseService;
                // verifying is false here and true in triggerPendingPurchase. The service is
                // connected before startPurchase records the request.
                purchaseService.verifying = false;
                PurchaseService.ServiceHolder.instance.connect();
                purchaseService.startPurchase(uid, udid, processor, pid, couponId, offerKey);
                // busy guards the prepare request: while one is in flight, no second POST is sent.
                // The body is read from the params that startPurchase stored.
                if (!purchaseService.busy) {
                    purchaseService.busy = true;
                    PurchaseService.RequestParams reqParams = purchaseService.params;
                    HashMap<String, Object> postData = new HashMap<>();
                    postData.put("udid", reqParams.udid);
                    postData.put("processor", reqParams.processor);
                    postData.put("productId", reqParams.productId);
                    postData.put("couponId", reqParams.purchaseToken);
                    postData.put("offerKey", reqParams.packageName);
                    RequestQueue http = purchaseService.httpClient;
                    StringBuilder urlSb = new StringBuilder();
                    urlSb.append(PurchaseService.baseUrl);
                    urlSb.append("/v4/purchase/mobile/prepare");
                    String url = urlSb.toString();
                    // The prepare POST goes to baseUrl plus the mobile prepare path.
                    // PrepareSuccessListener receives the same postData map and
                    // PrepareErrorListener receives the service.
                    http.postRequest(url, postData,
                        new PrepareSuccessListener(purchaseService, postData),
                        new PrepareErrorListener(purchaseService));
                }
                // cancelAllPending is set whether or not a prepare request was sent.
                purchaseService.cancelAllPending = true;
                break;
            }

            case "triggerPendingPurchase": {
                String uid = (String) params.get("uid");
                String udid = (String) params.get("udid");
                String processor = (String) params.get("processor");
                PurchaseResultCallback callback = loginRouter.helper.purchaseResultCallback =
                        new PurchaseResultCallback(loginRouter);
                loginRouter.helper.purchaseService.baseListener = callback;
                PurchaseService purchaseService = bridgeInstance.purchaseService;
                purchaseService.verifying = true;
                // A pending purchase has no product, coupon or offer, so those are passed as null.
                // restore() is called right after startPurchase, with verifying set to true.
                purchaseService.startPurchase(uid, udid, processor, null,
                        null, null);
                purchaseService.restore();
                break;
            }

            case "reloadGame":
                // The activity is relaunched through the WebviewBridge, and the singleton's
                // pending-login flag is cleared.
                loginRouter.launchActivity();
                DoubledownBridge.getInstance().clearLoginPending();
                break;

            case "sendNativeLog": {
                String message = (String) params.get("message");
                if (!CommonUtils.isBlank(message)) {
                    // "lobbyIsLoaded" is logged once per lobbyLoaded reset, as the whole seconds
                    // since lastLoginTime. For example, 12500 ms gives loadingTime=12 through
                    // integer division.
                    if (CommonUtils.equalsSafe(message, "lobbyIsLoaded")) {
                        if (!lobbyLoaded) {
                            long loginTime = bridgeInstance.lastLoginTime;
                            long currentTime = System.currentTimeMillis();
                            long duration = (currentTime - loginTime) / 1000L;
                            AppLogger.getInstance().getClass();
                            AppLogger.recordEvent("LOBBY_LOADED");
                            String loadTimeMsg = "loadingTime=" + duration;
                            AppLogger.getInstance().logMessage(loadTimeMsg, "NativeLog_From_MobileWeb");
                            // Setting the flag makes repeated lobbyIsLoaded messages do nothing
                            // until setOpenedLobbyState(false).
                            lobbyLoaded = true;
                        }
                    } else {
                        ClientLogger.LogCategory category =
                                ClientLogger.LogCategory.ERROR;
                        // Any other message is logged under the category named by type. A blank
                        // type or a name not in categoriesByName falls back to ERROR.
                        String typeStr = (String) params.get("type");
                        if (!CommonUtils.isBlank(typeStr)) {
                            HashMap<Object, ClientLogger.LogCategory> catMap =
                                    ClientLogger.LogCategory.categoriesByName;
                            category = catMap.get(typeStr);
                            if (category == null) {
                                category = ClientLogger.LogCategory.ERROR;
                            } else {
                                category = catMap.get(typeStr);
                            }
                        }
                        AppLogger.getInstance().log(category, message,
                                "NativeLog_From_MobileWeb");
                    }
                }
                break;
            }

            case "getCapabilities": {
                String capJson = "";
                try {
                    // A history-log failure is ignored, so it cannot stop the capabilities reply.
                    AppLogger.getInstance().addHistoryLog("getCapabilitiesForLogin");
                } catch (Exception e) {
                }
                try {
                    LoginManager loginMgr = (LoginManager)
                        bridgeInstance.managers.get("LoginManager");
                    // The map starts from LoginManager.buildParams, and render, push, rating and
                    // WebView feature fields are added to it before it is serialized with Gson.
                    Map<String, Object> capabilitiesMap = loginMgr.buildParams();

                    Rect canvasSize = RenderTypeHelper.getCanvasSize();
                    capabilitiesMap.put("pixelWidth", canvasSize.width());
                    capabilitiesMap.put("pixelHeight", canvasSize.height());

                    RenderSize renderSize = RenderTypeHelper.getSize();
                    capabilitiesMap.put("width", renderSize.main.width);
                    capabilitiesMap.put("height", renderSize.main.height);
                    RenderSize.MainSize mainSize = renderSize.main;
                    // deviceRatio is truncated to two decimals: 1080/2340 = 0.4615 gives
                    // floor(46.15)/100 = 0.46.
                    double deviceRatio = (double) mainSize.width / (double) mainSize.height;
                    double scaledRatio = Math.floor(deviceRatio * 100.0D) / 100.0D;
                    capabilitiesMap.put("deviceRatio", scaledRatio);
                    capabilitiesMap.put("nativeLocalStorage", true);

                    // pushEnabled stays true when there is no application Context to ask.
                    boolean pushEnabled = true;
                    Context ctx = MainApplication.getContext();
                    if (ctx != null) {
                        pushEnabled = NotificationManagerCompat.from(ctx).areNotificationsEnabled();
                    }
                    if (pushEnabled) {
                        RemoteStorage storage = DoubledownBridge.getInstance().storage;
                        // The ackUrl saved by registerPushNoti is reported and then deleted, so it
                        // goes out only with the first capabilities reply after it was stored.
                        String ackUrl = storage.reader.readString("@DDIPushStore:ackUrl");
                        capabilitiesMap.put("pushNotiAckUrl", ackUrl);
                        storage.reader.deleteValue("@DDIPushStore:ackUrl");
                    }
                    capabilitiesMap.put("pushEnabled", pushEnabled);

                    // pushDeviceToken is "OFF" when notifications are disabled. When they are
                    // enabled, it is the installer-specific token, or "" if that token is blank;
                    // installer source 2 uses getAmazonDeviceToken.
                    String pushToken = "OFF";
                    if (pushEnabled) {
                        boolean isAmazon = false;
                        if (SystemUtils.getInstallerSource() == 2) {
                            isAmazon = true;
                        }
                        pushToken = isAmazon
                            ? ((MainActivity) MainApplication.getActivity()).getAmazonDeviceToken()
                            : ((MainActivity) MainApplication.getActivity()).getDeviceToken();
                        if (CommonUtils.isBlank(pushToken)) {
                            pushToken = "";
                        }
                    }
                    capabilitiesMap.put("pushDeviceToken", pushToken);

                    RatingManager ratingMgr = DoubledownBridge.getInstance().getRatingManager();
                    RatingData ratingData = ratingMgr.ratingData;
                    if (ratingData != null) {
                        // Rating info is included only when rating data has been loaded.
                        capabilitiesMap.put("ratingInfo", ratingData.toJson());
                    }
                    capabilitiesMap.put("isEnableLocalPushV2", true);

                    WebViewWrapper wrapper = DoubledownBridge.getInstance().webView;
                    // isEnableSubWebview is added only for EjectaWebViewWrapper, the one wrapper
                    // type the sub-WebView actions act on.
                    if (wrapper instanceof EjectaWebViewWrapper) {
                        capabilitiesMap.put("isEnableSubWebview", true);
                    }

                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    capJson = gson.toJson(capabilitiesMap);
                } catch (Exception e) {
                    e.toString();
                    AppLogger.getInstance().logException(e, "DoubledownBridge.getCapabilitiesForLogin");
                }
                // The event is sent even after a failure, in which case its payload is the empty
                // string.
                webViewConnector.sendEvent("capabilities", capJson);
                break;
            }

            case "ratingsReminder":
                bridgeInstance.getRatingManager().showPromptOnMainThread();
                break;

            case "ratingsReminderResetCheat": {
                RatingManager ratingMgr = bridgeInstance.getRatingManager();
                RatingData ratingData = ratingMgr.ratingData;
                // ratingData is dereferenced without a null check. After the reset, the rating
                // data is saved.
                ratingData.reset();
                ratingMgr.saveRatingData();
                break;
            }

            case "trackingEvent":
                try {
                    String eventName = (String) params.get("eventName");
                    @SuppressWarnings("unchecked")
                    Map<String, Object> data = (Map<String, Object>) params.get("data");
                    // The event is forwarded only with a non-blank eventName and a non-empty data
                    // map. trackEvent receives the whole params map, not just data.
                    if (!CommonUtils.isBlank(eventName) && data != null && !data.isEmpty()) {
                        AppsflyerEventManager afMgr = AppsflyerEventManager.getInstance();
                        afMgr.trackEvent(eventName, params);
                    }
                } catch (Exception e) {
                    AppLogger.getInstance().logException(e, "DoubledownBridge.trackEvent");
                }
                break;

            case "globalHandler":
                // Debug builds only. msg is added and listeners are notified under the store's
                // monitor, so code that synchronizes on the store sees both steps together.
                if (BuildConfigReader.debugEnabled) {
                    String msg = (String) params.get("msg");
                    if (msg != null) {
                        ConsoleLogStore globalHandler = ConsoleLogStore.getInstance();
                        synchronized (globalHandler) {
                            globalHandler.lines.add(msg);
                            globalHandler.notifyChanged();
                        }
                    }
                }
                break;

            case "sendAWSKinesisBaseInfo":
                // The page's uid is passed to DoubledownBridge.setAnalyticsUid as a String.
                DoubledownBridge.setAnalyticsUid((String)params.get("uid"));
                break;

            case "sendNativeShareMessage": {
                NativeShareManager fileManager = NativeShareManager.getInstance();
                // Share content is sent with the raw params through NativeShareManager.
                fileManager.sendNativeShareMessage(params);
                break;
            }

            case "sendFirebaseCrashlyticsMetaFlow":
                // params is sent as its Map.toString text, for example {step=login}.
                AppLogger.getInstance().sendMetaFlow(params.toString());
                break;

            case "sendRequestHeaderToNative":
                // The request headers are parsed into a ReadableMap before the bridge syncs them.
                bridgeInstance.syncHeaders(ReadableMap.getParsedParams(params));
                break;

            case "casinoIsReady": {
                HashMap<String, ContextHolder> mgrs = DoubledownBridge.getInstance().managers;
                ThemeLoader overlay = (ThemeLoader) mgrs.get("OverlayManager");
                String key = "webViewJavascriptInitialized";
                // Records on the overlay state that the page's JavaScript is initialized, stored
                // as the text "true". It also sets loginPending, which the logout actions and
                // reloadGame clear.
                overlay.state.flags.put(key, String.valueOf(true));
                DoubledownBridge.getInstance().loginPending = true;
                break;
            }

            case "requestPermission": {
                DoubledownBridge bridge = loginRouter.helper;
                PermissionResultCallback callback = new PermissionResultCallback(loginRouter);
                HashMap<String, ContextHolder> mgrs = bridge.managers;
                LoginManager loginMgr = (LoginManager) mgrs.get("LoginManager");
                LoginControllerV2 activityRef = loginMgr.session;
                // With a login session, the permission callback is attached when the current login
                // view is a FacebookLoginProvider, and a Facebook login is requested. Without a
                // session, the callback is invoked at once, so the request completes immediately.
                if (activityRef != null) {
                    LoginLauncher loginView = loginMgr.session.loginView;
                    if (loginView instanceof FacebookLoginProvider) {
                        FacebookLoginProvider view = (FacebookLoginProvider) loginView;
                        view.setPermissionCallback(callback);
                    }
                    FacebookLoginProvider.requestLogin(MainApplication.getActivity());
                } else {
                    callback.invoke();
                }
                break;
            }

            // ── Storage & History ─────────────────────────────────────────────────

            case "SET_LOCAL_STORAGE":
                loginRouter.getClass();
                // WebviewBridge stores the raw params statically; loginRouter is only checked for
                // null.
                WebviewBridge.setLocalStorage(params);
                break;

            case "REMOVE_LOCAL_STORAGE":
                loginRouter.getClass();
                try {
                    String key = (String) params.get("key");
                    MainActivity mainActivity =
                            (MainActivity) MainApplication.getActivity();
                    // Removal goes through MainActivity. Failures, such as a different current
                    // activity, are ignored.
                    mainActivity.RemoveLocalStorageItem(key);
                } catch (Exception e) {
                    e.toString();
                }
                break;

            case "addHistoryLog": {
                // A missing msg becomes "", and blank messages are not added to the history log.
                String logMsg = params.get("msg") == null
                        ? "" : (String) params.get("msg");
                if (!CommonUtils.isBlank(logMsg)) {
                    AppLogger appLogger = AppLogger.getInstance();
                    appLogger.addHistoryLog(logMsg);
                }
                break;
            }

            // ── Default catch-all ─────────────────────────────────────────────────

            default:
                // Unknown action: silently ignored
                break;
        }
    }
}
