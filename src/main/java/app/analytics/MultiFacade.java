/*
 * Bundles several unrelated roles in one class; kind and target, set at construction, decide which
 * role an instance serves. Two static helpers build Crashlytics request data from a
 * SettingsParams: one adds HTTP headers to a GetRequest, and the other builds the query parameter
 * map. construct allocates an instance of the Class held in target. get builds an activity wrapper
 * or a default component, depending on kind. zza routes a log message to a logger channel picked
 * from its level and flags, then calls the channel method that matches the argument count.
 */
package app.analytics;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.cydavan.modules.ContextHolder;
import com.google.android.gms.internal.measurement.zzr;

import core.DefaultComponent;
import gson.ObjectConstructor;
import gson.UnsafeAllocator;
import http.RequestHeaders;
import inject.InstanceProvider;
import network.GetRequest;
import settings.SettingsParams;
import ui.ActivityWrapper;

import java.util.HashMap;
import java.util.List;

public final class MultiFacade implements zzr, ObjectConstructor, InstanceProvider {
    public final int kind;
    public final Object target;

    public MultiFacade(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Optional values become headers only when non-null; the client type, client version and
     * Accept headers are always added.
     */
    public static void addCrashlyticsHeaders(GetRequest request, SettingsParams params) {
        String appId = params.googleAppId;
        if (appId != null) {
            request.addHeader("X-CRASHLYTICS-GOOGLE-APP-ID", appId);
        }
        request.addHeader("X-CRASHLYTICS-API-CLIENT-TYPE", "android");
        request.addHeader("X-CRASHLYTICS-API-CLIENT-VERSION", "19.3.0");
        request.addHeader("Accept", "application/json");
        String deviceModel = params.deviceModel;
        if (deviceModel != null) {
            request.addHeader("X-CRASHLYTICS-DEVICE-MODEL", deviceModel);
        }
        String osBuildVersion = params.osBuildVersion;
        if (osBuildVersion != null) {
            request.addHeader("X-CRASHLYTICS-OS-BUILD-VERSION", osBuildVersion);
        }
        String osDisplayVersion = params.osDisplayVersion;
        if (osDisplayVersion != null) {
            request.addHeader("X-CRASHLYTICS-OS-DISPLAY-VERSION", osDisplayVersion);
        }
        // The installation id comes from installIds.fetch; a null id leaves this header out.
        String installationId = params.installIds.fetch().installationId;
        if (installationId != null) {
            request.addHeader("X-CRASHLYTICS-INSTALLATION-ID", installationId);
        }
    }

    /**
     * source is an int written as a decimal string, so 3 becomes "3". instance is added only when
     * the id is neither null nor empty, while the headers above skip only null.
     */
    public static HashMap createReportParams(SettingsParams params) {
        HashMap hashMap = new HashMap();
        hashMap.put("build_version", params.buildVersion);
        hashMap.put("display_version", params.displayVersion);
        hashMap.put("source", Integer.toString(params.source));
        String instanceId = params.instanceId;
        if (!TextUtils.isEmpty(instanceId)) {
            hashMap.put("instance", instanceId);
        }
        return hashMap;
    }

    /**
     * Rejects a null url with IllegalArgumentException before storing it as target, with kind
     * fixed at 1.
     */
    public MultiFacade(String url, RequestHeaders headers) {
        this.kind = 1;
        if (url == null) {
            throw new IllegalArgumentException("url must not be null.");
        }
        this.target = url;
    }

    @Override // gson.ObjectConstructor
    public Object construct() {
        Class cls = (Class) this.target;
        // Allocates cls through UnsafeAllocator; any exception is rethrown as a RuntimeException
        // that names the class and suggests an InstanceCreator, a TypeAdapter or a no-args
        // constructor.
        try {
            return UnsafeAllocator.INSTANCE.newInstance(cls);
        } catch (Exception e) {
            throw new RuntimeException("Unable to create instance of " + cls + ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.", e);
        }
    }

    @Override // inject.InstanceProvider
    public Object get() {
        // Kind 3 expects target to be a ContextHolder whose context is an AppCompatActivity. Every
        // other kind expects a DependencyProvider, calls its get and ignores the result, then
        // returns a new DefaultComponent.
        switch (this.kind) {
            case 3:
                AppCompatActivity appCompatActivity = (AppCompatActivity) ((ContextHolder) this.target).context;
                return new ActivityWrapper(appCompatActivity);
            default:
                ((DependencyProvider) this.target).get();
                return new DefaultComponent();
        }
    }

    @Override // com.google.android.gms.internal.measurement.zzr
    public void zza(int logLevel, String tag, List args, boolean isPii, boolean isUserScope) {
        LogChannel channel;
        Logger logger;
        Object component = this.target;
        // logLevel counts from 1: 1 selects debug, 2 error, 4 verbose and 5 warn, while 3 or any
        // other value selects info.
        switch (logLevel - 1) {
            case 0:
                logger = ((AppComponent) component).app.logger;
                AppContext.checkLogger(logger);
                channel = logger.debug;
                break;
            case 1:
                // For error and warn, isPii is checked first: when it is true the flagged channel
                // is used whatever isUserScope holds; otherwise isUserScope picks the plain
                // channel, and neither flag picks the unflagged one.
                if (isPii) {
                    logger = ((AppComponent) component).app.logger;
                    AppContext.checkLogger(logger);
                    channel = logger.errorFlagged;
                    break;
                } else if (isUserScope) {
                    logger = ((AppComponent) component).app.logger;
                    AppContext.checkLogger(logger);
                    channel = logger.error;
                    break;
                } else {
                    logger = ((AppComponent) component).app.logger;
                    AppContext.checkLogger(logger);
                    channel = logger.errorUnflagged;
                    break;
                }
            case 2:
            default:
                logger = ((AppComponent) component).app.logger;
                AppContext.checkLogger(logger);
                channel = logger.info;
                break;
            case 3:
                logger = ((AppComponent) component).app.logger;
                AppContext.checkLogger(logger);
                channel = logger.verbose;
                break;
            case 4:
                if (isPii) {
                    logger = ((AppComponent) component).app.logger;
                    AppContext.checkLogger(logger);
                    channel = logger.warnFlagged;
                    break;
                } else if (isUserScope) {
                    logger = ((AppComponent) component).app.logger;
                    AppContext.checkLogger(logger);
                    channel = logger.warn;
                    break;
                } else {
                    logger = ((AppComponent) component).app.logger;
                    AppContext.checkLogger(logger);
                    channel = logger.warnUnflagged;
                    break;
                }
        }
        // Sizes 1 to 3 pass their arguments on; any other size, including 0 or more than 3, logs
        // only the tag and drops the arguments.
        int size = args.size();
        if (size != 1) {
            if (size != 2) {
                if (size != 3) {
                    channel.log(tag);
                    return;
                } else {
                    channel.logThreeArgs(tag, args.get(0), args.get(1), args.get(2));
                    return;
                }
            }
            // The one- and two-argument forms take an argument before the tag, while the
            // three-argument form takes the tag first.
            channel.logTwoArgs(args.get(0), tag, args.get(1));
            return;
        }
        channel.logOneArg(args.get(0), tag);
    }
}
