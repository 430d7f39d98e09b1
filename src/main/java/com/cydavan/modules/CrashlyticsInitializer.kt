package com.cydavan.modules

import analytics.AnalyticsConnector
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.text.TextUtils
import android.util.Log
import androidx.media3.common.o_2
import callbacks.ResultCallback
import com.cydavan.modules.login.v2.AnalyticsBreadcrumbSource
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.crashlytics.CrashlyticsRegistrar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.m0_2
import com.ironsource.yh
import common.AppData
import common.BuildIdInfo
import netutil.CommonUtils
import common.CrashListener
import common.CrashlyticsController
import common.CrashlyticsCore
import common.CrashlyticsFileMarker
import common.CrashlyticsUncaughtExceptionHandler
import common.DataCollectionArbiter
import common.IdManager
import common.PreviousCrashCheck
import common.SessionId
import common.SessionReportingCoordinator
import common.SessionsSubscriber
import components.ComponentContainer
import components.ComponentFactory
import components.OptionalProvider
import crashlytics.NativeComponent
import crashlytics.NativeComponentProxy
import crashlytics.PlatformProvider
import crashlytics.RemoteConfigProxy
import eventproxy.AnalyticsProxy
import events.PlayerEventData
import firebase.AppInstance
import http.HttpRequestFactory
import installations.InstallationsApi
import listeners.ListenerSet
import metadata.LogFileManager
import metadata.UserMetadata
import persistence.FileStore
import playback.PlaybackInfo
import remoteconfig.RemoteConfigInterop
import sessions.SessionsDependencies
import sessions.Subscriber
import settings.CacheBehavior
import settings.CachedSettingsIo
import settings.Settings
import settings.SettingsController
import settings.SettingsFetchTask
import settings.SettingsRequest
import settingsapi.SettingsJsonParser
import settingsapi.SettingsSpiCall
import stacktrace.TrimmingStrategy
import strategies.CompositeTrimmer
import support.SwitchCallbacks
import trimming.RepeatTrimmer
import utility.RemoteConfigListener
import utility.SystemTimeProvider
import workers.CrashlyticsWorkers
import workers.TaskUtils
import java.io.File
import java.util.Collections
import java.util.Locale
import java.util.Objects
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Behaviour depends on which interface is called and, for invoke, on tag. Each method casts target
 * to the type it expects, so a mismatched target throws ClassCastException.
 */
class CrashlyticsInitializer(val target: Any, val tag: Int) : ResultCallback, OnCompleteListener<Any?>, ListenerSet.Event<Any?>, ComponentFactory<Any?> {
    /**
     * Each result counts the latch down once. A waiter is released after as many results as the
     * latch's initial count.
     */
    override fun onResult(os: Array<Any?>) { (target as CountDownLatch).countDown() }
    override fun invoke(i: Any?) {
        when (tag) {
            // Tag 2 expects a PlaybackInfo target and passes its status. Every other tag expects
            // PlayerEventData.
            2 -> with(target as PlaybackInfo) { (i as o_2.b_2).b(status) }
            else -> with(target as PlayerEventData) { (i as o_2.b_2).Z(this) }
        }
    }
    /**
     * trySetResult leaves an already completed task untouched, so repeated completions are
     * harmless.
     */
    override fun onComplete(task: Task<Any?>) { (target as m0_2.a_2).b.trySetResult(null) }

    /**
     * Builds the Crashlytics instance. Returns null when the app's own package info cannot be
     * read, and throws IllegalStateException when a build ID is required but absent.
     */
    override fun create(container: ComponentContainer): Any? {
        val registrar = target as CrashlyticsRegistrar
        CrashlyticsRegistrar.d
        val time = System.currentTimeMillis()
        val core = container.get(AppInstance::class.java)
        val firebaseApp = container.get(InstallationsApi::class.java)
        val deferred = container.getDeferred(NativeComponent::class.java)
        val deferred2 = container.getDeferred(AnalyticsConnector::class.java)
        val deferred3 = container.getDeferred(RemoteConfigInterop::class.java)
        // Three executors are picked by the registrar's qualifiers. The first two back
        // CrashlyticsWorkers, and the third only runs the settings failure listener.
        val executorService: ExecutorService = container.getQualified(registrar.a)
        val executorService2: ExecutorService = container.getQualified(registrar.b)
        val executorService3: ExecutorService = container.getQualified(registrar.c)
        core.ensureAlive()
        val context = core.context
        val packageName = context.packageName
        val taskExecutors = CrashlyticsWorkers(executorService, executorService2)
        val installationIdProvider = FileStore(context)
        val dataCollectionArbiter = DataCollectionArbiter(core)
        val idManager = IdManager(context, packageName, firebaseApp, dataCollectionArbiter)
        val crashlyticsNativeComponentDeferredProxy = NativeComponentProxy(deferred)
        val analyticsConnectorDeferredProxy = AnalyticsProxy(deferred2)
        val messageSenderDeferredProxy = SessionsSubscriber(dataCollectionArbiter, installationIdProvider)
        // The subscriber is only registered once; the first registration releases the lock.
        val subscriberName = Subscriber.Name.CRASHLYTICS
        val dependency = SessionsDependencies.dependencyFor(subscriberName)
        // A later create keeps the earlier subscriber and does not unlock again. Its own
        // messageSenderDeferredProxy is still handed to CrashlyticsCore.
        if (dependency.subscriber != null) {
            Objects.toString(subscriberName)
        } else {
            dependency.subscriber = messageSenderDeferredProxy
            Objects.toString(subscriberName)
            dependency.lock.unlock(null)
        }
        val analyticsEventLoggerDeferredProxy = RemoteConfigProxy(deferred3)
        val breadcrumbSource = AnalyticsBreadcrumbSource(analyticsConnectorDeferredProxy)
        val eventLogger = com.appsflyer.internal.d_2(analyticsConnectorDeferredProxy, 6)
        val controllerBuilder = CrashlyticsCore(
            core, idManager, crashlyticsNativeComponentDeferredProxy, dataCollectionArbiter, breadcrumbSource, eventLogger,
            installationIdProvider, messageSenderDeferredProxy, analyticsEventLoggerDeferredProxy, taskExecutors
        )
        val workers = controllerBuilder.workers
        core.ensureAlive()
        val applicationId = core.options.applicationId
        // The mapping_file_id string wins. The older build_id key is looked up only when the first
        // resource is absent (id 0). With neither, string is null.
        var identifier = CommonUtils.getResourceId(context, "com.google.firebase.crashlytics.mapping_file_id", "string")
        if (identifier == 0) {
            identifier = CommonUtils.getResourceId(context, "com.crashlytics.android.build_id", "string")
        }
        val string = if (identifier != 0) context.resources.getString(identifier) else null
        val arrayList = ArrayList<BuildIdInfo>()
        val identifier3 = CommonUtils.getResourceId(context, "com.google.firebase.crashlytics.build_ids_lib", "array")
        val identifier4 = CommonUtils.getResourceId(context, "com.google.firebase.crashlytics.build_ids_arch", "array")
        val identifier5 = CommonUtils.getResourceId(context, "com.google.firebase.crashlytics.build_ids_build_id", "array")
        // Entries are added only when all three arrays exist and have equal lengths, and they are
        // paired by index. Lengths 3, 3 and 2 leave the list empty.
        if (identifier3 != 0 && identifier4 != 0 && identifier5 != 0) {
            val array = context.resources.getStringArray(identifier3)
            val array2 = context.resources.getStringArray(identifier4)
            val array3 = context.resources.getStringArray(identifier5)
            if (array.size == array3.size && array2.size == array3.size) {
                for (n in array3.indices) arrayList.add(BuildIdInfo(array[n], array2[n], array3[n]))
            } else {
                String.format("Lengths did not match: %d %d %d", array.size, array2.size, array3.size)
                Log.isLoggable("FirebaseCrashlytics", 3)
            }
        } else {
            String.format("Could not find resources: %d %d %d", identifier3, identifier4, identifier5)
            Log.isLoggable("FirebaseCrashlytics", 3)
        }
        Log.isLoggable("FirebaseCrashlytics", 3)
        for (info in arrayList) {
            val str = info.libraryName
            Log.isLoggable("FirebaseCrashlytics", 3)
        }
        val platformProvider = PlatformProvider(context)
        var crashlytics: FirebaseCrashlytics? = null
        run init@{
            val versionCode: String
            val versionName: String
            val appData: AppData
            try {
                val packageName2 = context.packageName
                val installationId = idManager.installationId()
                val packageInfo = context.packageManager.getPackageInfo(packageName2, 0)
                // API 28 and later use longVersionCode, which also carries the major version.
                // Older releases use the int versionCode.
                versionCode = if (Build.VERSION.SDK_INT >= 28) packageInfo.longVersionCode.toString() else packageInfo.versionCode.toString()
                // A package without a versionName reports "0.0".
                versionName = packageInfo.versionName ?: "0.0"
                appData = AppData(
                    applicationId, string, arrayList, installationId,
                    packageName2, versionCode, versionName, platformProvider
                )
            } catch (nameNotFoundException: PackageManager.NameNotFoundException) {
                // Leaving the block here keeps crashlytics null. create then returns null, and
                // none of the handlers below are installed.
                return@init
            }
            Log.isLoggable("FirebaseCrashlytics", 2)
            val settingsDataProvider = HttpRequestFactory()
            val installationIdResult = idManager.installationId()
            val byteArrayOutputStream = SystemTimeProvider()
            val settingsJsonParser = SettingsJsonParser(byteArrayOutputStream)
            val settingsRequestCallback = CachedSettingsIo(installationIdProvider)
            val locale = Locale.US
            val translationKey = androidx.fragment.app.a_2.a(
                "https://firebase-settings.crashlytics.com/spi/v2/platforms/android/gmp/",
                applicationId, "/settings"
            )
            val settingsSpiCall = SettingsSpiCall(translationKey, settingsDataProvider)
            val manufacturer = Build.MANUFACTURER
            // FORBIDDEN_CHARACTERS is used as a regex. Every match is removed from manufacturer,
            // model, incremental and release before they go into the request.
            val forbiddenChars = IdManager.FORBIDDEN_CHARACTERS
            val group = com.google.android.gms.ads.internal.client.a_2.e(
                manufacturer.replace(forbiddenChars.toRegex(), ""), "/",
                Build.MODEL.replace(forbiddenChars.toRegex(), "")
            )
            val replace10 = Build.VERSION.INCREMENTAL.replace(forbiddenChars.toRegex(), "")
            val replace11 = Build.VERSION.RELEASE.replace(forbiddenChars.toRegex(), "")
            var versionId = CommonUtils.getResourceId(context, "com.google.firebase.crashlytics.mapping_file_id", "string")
            if (versionId == 0) {
                versionId = CommonUtils.getResourceId(context, "com.crashlytics.android.build_id", "string")
            }
            val elements = arrayOf(
                if (versionId != 0) context.resources.getString(versionId) else null,
                applicationId, versionName, versionCode
            )
            val arrayList2 = ArrayList<String>()
            // Null values are dropped, dashes removed and letters lowercased with Locale.US, so
            // the result does not depend on the device locale. For example "AB-1" and "x2" become
            // "ab1" and "x2", then sort and join to "ab1x2", which is hashed.
            for (n in 0 until 4) {
                val value = elements[n]
                if (value != null) arrayList2.add(value.replace("-", "").lowercase(Locale.US))
            }
            // Sorting makes the joined string independent of the order of the elements.
            Collections.sort(arrayList2)
            val sb = StringBuilder()
            arrayList2.forEach { sb.append(it) }
            val string4 = sb.toString()
            // Only a non-empty joined string is hashed; otherwise the mapping is null.
            val instanceIdMapping = if (string4.length > 0) CommonUtils.hash(string4) else null
            val deliveryMechanism = SwitchCallbacks.indexOf(if (installationIdResult != null) 4 else 1)
            val requestStatic = SettingsRequest(
                applicationId, group, replace10, replace11, idManager, instanceIdMapping,
                versionName, versionCode, deliveryMechanism
            )
            val settingsController = SettingsController(
                context, requestStatic, byteArrayOutputStream,
                settingsJsonParser, settingsRequestCallback, settingsSpiCall, dataCollectionArbiter
            )
            val cacheBehavior = CacheBehavior.USE_CACHE
            val settingsTask = settingsController.settingsTask
            val settings = settingsController.settings
            var cachedSettings: Settings? = null
            val task: Task<*>
            // The cache is used only when the stored existing_instance_identifier matches this
            // request's instanceId (a missing preference reads as empty) and unexpired settings
            // load. settingsTask is then completed at once, and no fetch is scheduled.
            if (settingsController.context.getSharedPreferences("com.google.firebase.crashlytics", 0)
                    .getString("existing_instance_identifier", "") == settingsController.request.instanceId &&
                settingsController.loadSettings(cacheBehavior).also { cachedSettings = it } != null
            ) {
                settings.set(cachedSettings)
                settingsTask.get().trySetResult(cachedSettings)
                task = Tasks.forResult<Any?>(null)
            } else {
                // Otherwise any expired cached settings are published right away, so readers have
                // a value while the fetch runs.
                val expiredSettings = settingsController.loadSettings(CacheBehavior.IGNORE_CACHE_EXPIRATION)
                if (expiredSettings != null) {
                    settings.set(expiredSettings)
                    settingsTask.get().trySetResult(expiredSettings)
                }
                val arbiter = settingsController.dataCollectionArbiter
                val explicitTask = arbiter.explicitFlagSource.task
                val dataCollectionTask = synchronized(arbiter.taskLock) {
                    arbiter.dataCollectionSource.task
                }
                // The fetch is chained with onSuccessTask on the common executor, so it runs only
                // if the combined task succeeds.
                task = TaskUtils.race(explicitTask, dataCollectionTask)
                    .onSuccessTask(taskExecutors.common, SettingsFetchTask(settingsController, taskExecutors))
            }
            // Settings failures go to this listener on executorService3. They do not stop the
            // initialization below.
            task.addOnFailureListener(executorService3, SwitchCallbacks(6))
            val coreFileStore = controllerBuilder.fileStore
            val coreContext = controllerBuilder.context
            val requireBuildId: Boolean
            // A bool resource wins. Next comes a string resource parsed with toBoolean, where only
            // "true" in any case counts. With neither, or with no context or resources, a build ID
            // is required.
            if (coreContext != null) {
                val resources = coreContext.resources
                if (resources != null) {
                    val boolId = CommonUtils.getResourceId(coreContext, "com.crashlytics.RequireBuildId", "bool")
                    if (boolId > 0) {
                        requireBuildId = resources.getBoolean(boolId)
                    } else {
                        val stringId = CommonUtils.getResourceId(coreContext, "com.crashlytics.RequireBuildId", "string")
                        requireBuildId = if (stringId > 0) coreContext.getString(stringId).toBoolean() else true
                    }
                } else {
                    requireBuildId = true
                }
            } else {
                requireBuildId = true
            }
            val buildIdValue = appData.buildId
            if (!requireBuildId) {
                Log.isLoggable("FirebaseCrashlytics", 2)
            } else if (TextUtils.isEmpty(buildIdValue)) {
                throw IllegalStateException("The Crashlytics build ID is missing. This occurs when the Crashlytics Gradle plugin is missing from your app's build configuration. Please review the Firebase Crashlytics onboarding instructions at https://firebase.google.com/docs/crashlytics/get-started?platform=android#add-plugin")
            }
            val sessionId = SessionId().value
            // Without a previous initialization marker, or while offline, the remaining work goes to the worker.
            var finishInBackground = false
            try {
                // Both markers must be set before the controller is built, because the controller
                // receives crashMarker.
                controllerBuilder.crashMarker = CrashlyticsFileMarker("crash_marker", coreFileStore)
                controllerBuilder.initializationMarker = CrashlyticsFileMarker("initialization_marker", coreFileStore)
                val userMetadata = UserMetadata(sessionId, coreFileStore, workers)
                val logFileManager = LogFileManager(coreFileStore)
                val strategies = arrayOf<TrimmingStrategy>(RepeatTrimmer())
                val trimmer = CompositeTrimmer(strategies)
                val remoteConfigProxy = controllerBuilder.remoteConfigProxy
                val rolloutsListener = RemoteConfigListener()
                val remoteConfigDeferred = remoteConfigProxy.remoteConfigDeferred
                val availabilityHandler = androidx.datastore.preferences.protobuf.e_2(rolloutsListener)
                (remoteConfigDeferred as OptionalProvider<RemoteConfigInterop>).whenAvailable(availabilityHandler)
                val sessionReportingCoordinator = SessionReportingCoordinator.create(
                    controllerBuilder.context,
                    controllerBuilder.idManager,
                    controllerBuilder.fileStore,
                    appData,
                    logFileManager,
                    userMetadata,
                    trimmer,
                    settingsController,
                    controllerBuilder.onDemandCounter,
                    controllerBuilder.sessionsSubscriber,
                    controllerBuilder.workers
                )
                controllerBuilder.controller = CrashlyticsController(
                    controllerBuilder.context, controllerBuilder.idManager, controllerBuilder.dataCollectionArbiter,
                    controllerBuilder.fileStore, controllerBuilder.crashMarker, appData, userMetadata, logFileManager,
                    sessionReportingCoordinator, controllerBuilder.nativeComponent, controllerBuilder.analyticsEventLogger,
                    controllerBuilder.sessionsSubscriber, controllerBuilder.workers
                )
                val initializationMarker = controllerBuilder.initializationMarker
                val markerStore = initializationMarker.fileStore
                val markerName = initializationMarker.name
                // The marker's existence is sampled once here, and the foreground/background
                // choice below uses this snapshot.
                val markExists = File(markerStore.filesDir, markerName).exists()
                val future = workers.common.executor.submit(PreviousCrashCheck(controllerBuilder))
                try {
                    // Waits at most 3 seconds. A timeout or any failure counts as no crash on the
                    // previous run.
                    val previousCrash = future.get(3L, TimeUnit.SECONDS) as Boolean?
                    controllerBuilder.didCrashOnPreviousExecution = java.lang.Boolean.TRUE == previousCrash
                } catch (e: Exception) {
                    controllerBuilder.didCrashOnPreviousExecution = false
                }
                val controller: CrashlyticsController = controllerBuilder.controller
                // This is read before the new handler is installed, so the handler receives the
                // previous default and not itself.
                val defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
                controller.workers.common.submitTask(com.appsflyer.internal.z_2(9, controller, sessionId))
                val crashListener = CrashListener(controller)
                val nativeComponent = controller.nativeComponent
                val uncaughtHandler = CrashlyticsUncaughtExceptionHandler(
                    crashListener, settingsController,
                    defaultUncaughtExceptionHandler, nativeComponent
                )
                controller.uncaughtHandler = uncaughtHandler
                Thread.setDefaultUncaughtExceptionHandler(uncaughtHandler)
                if (!markExists) {
                    finishInBackground = true
                } else {
                    var offline = false
                    // 0 is PackageManager.PERMISSION_GRANTED. Without the permission the device is
                    // treated as online.
                    if (coreContext.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") == 0) {
                        val activeNetworkInfo =
                            (coreContext.getSystemService("connectivity") as ConnectivityManager).activeNetworkInfo
                        if (activeNetworkInfo == null || !activeNetworkInfo.isConnectedOrConnecting) {
                            offline = true
                        }
                    }
                    if (offline) {
                        finishInBackground = true
                    } else {
                        Log.isLoggable("FirebaseCrashlytics", 3)
                        val future1 = workers.common.executor.submit(
                            com.appsflyer.internal.u_2(9, controllerBuilder, settingsController)
                        )
                        Log.isLoggable("FirebaseCrashlytics", 3)
                        try {
                            // Waits up to 3 seconds. An interrupt restores the thread's interrupt
                            // flag, while a failed or slow task is passed over and create
                            // continues.
                            future1.get(3L, TimeUnit.SECONDS)
                        } catch (e: InterruptedException) {
                            Thread.currentThread().interrupt()
                        } catch (e: ExecutionException) {
                        } catch (e: TimeoutException) {
                        }
                    }
                }
            } catch (e3: Exception) {
                // Any exception here drops the controller, but a FirebaseCrashlytics is still
                // returned. finishInBackground keeps whatever value it had reached.
                controllerBuilder.controller = null
            }
            if (finishInBackground) {
                Log.isLoggable("FirebaseCrashlytics", 3)
                // Unlike the foreground path, nothing in create waits for this task.
                workers.common.submitTask(yh(6, controllerBuilder, settingsController))
            }
            crashlytics = FirebaseCrashlytics(controllerBuilder)
        }
        if (System.currentTimeMillis() - time > 16L) Log.isLoggable("FirebaseCrashlytics", 3)
        return crashlytics
    }
}
