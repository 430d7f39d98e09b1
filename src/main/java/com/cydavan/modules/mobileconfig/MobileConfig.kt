/*
 * Fetches a remote mobile configuration over HTTP and turns the decoded key-value map into typed
 * settings. requestConfig picks a host from the build flavor, or from the run environment in debug
 * builds. It adds platform and timestamp parameters and queues a GET request; both callbacks
 * receive the retry count, the caller's callback and this object. ConfigJsonData reads each
 * setting through private getters that fall back to a default when a value is missing or has the
 * wrong type, collects the keys that fell back, and logs them after construction. The shared
 * instance lives in MobileConfigHolder, and its configData stays null until a fetch fills it.
 */
package com.cydavan.modules.mobileconfig

import com.cydavan.BuildConfigReader
import com.cydavan.modules.AppLogger
import com.cydavan.modules.Platform
import com.cydavan.modules.datamodules.Callback
import com.cydavan.modules.utils.HttpClient
import com.cydavan.modules.utils.RequestQueue
import com.cydavan.modules.utils.SystemUtils
import com.facebook.FacebookSdk
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import netutil.CommonUtils
import java.lang.reflect.Modifier
import java.util.Locale

class MobileConfig {

    companion object {
        /**
         * Touching MobileConfigHolder.instance makes the JVM initialize the holder object and
         * build the shared MobileConfig, without starting any request.
         */
        @JvmStatic
        fun ensureLoaded() {
            val instance = MobileConfigHolder.instance
        }
    }

    /**
     * Kotlin object initialized on first access; its instance is the one shared MobileConfig,
     * created with configData null.
     */
    object MobileConfigHolder {
        @JvmField
        val instance = MobileConfig().also {
            it.configData = null
        }
    }

    @JvmField
    var configData: ConfigJsonData? = null

    /**
     * connectCount is passed unchanged to both callbacks, which decide on retries, and callback
     * may be null. The call only queues the request and returns before any reply arrives.
     */
    fun requestConfig(connectCount: Int, callback: Callback?) {
        var flavor: String = BuildConfigReader.flavor
        // In debug builds a non-blank run environment overrides the build flavor, so the same
        // build can target another environment.
        if (BuildConfigReader.debugEnabled && !CommonUtils.isBlank(SystemUtils.getRunEnv())) {
            flavor = SystemUtils.getRunEnv()
        }
        // Only the exact flavor "prod" gets the fixed production host; every other flavor is
        // folded into the host name built below.
        val baseUrl: String = if (CommonUtils.equalsSafe(flavor, "prod")) {
            "https://lct.gameapp.example/mobile/config?"
        } else {
            val mode: String
            mode = if (flavor.contains(".")) {
                ""
            } else {
                ""
            }

            // dev.v2 → v2.dev
            var env: String = flavor
            // Mapping examples: "dev.v2" becomes "v2.dev", "local" becomes "dev", and any other
            // flavor, such as "stage", is used as it is.
            if (CommonUtils.equalsSafe(flavor, "dev.v2")) {
                env = "v2.dev"
            } else if (CommonUtils.containsText(flavor, "local")) {
                // 강제로 Dev 도메인 사용
                env = env.replace("local", "dev")
            }
            "https://lct" + mode + env + ".gameapp.example/mobile/config?"
        }

        // The Platform is picked by installer source minus one, so source 1 selects the first
        // Platform constant, and a source of 0 or one above the constant count throws
        // ArrayIndexOutOfBoundsException. The current millisecond time is appended directly after
        // the platform name.
        val connectUrl: String = baseUrl + "&platform=" +
                Platform.values()[SystemUtils.getInstallerSource() - 1].toString() +
                "" + System.currentTimeMillis()

        // ConfigFetchCallback parses a 200 reply into configData and calls back; other replies
        // and failures retry while connectCount is at least 1.
        val request = RequestQueue.PendingRequest()
        request.url = connectUrl
        request.method = "get"
        request.headers = hashMapOf<String, String>()
        request.successListener = ConfigFetchCallback(connectCount, callback, this)
        request.errorListener = ConfigRetryCallback(connectCount, callback, this)
        // Submitted to the shared HttpClient; the outcome is reported only through the two
        // listeners set above.
        HttpClient.SingletonHolder.INSTANCE.submit(request)
    }

    /**
     * Every field is assigned once in init through the getters below, which catch their own
     * exceptions. A missing or malformed section therefore leaves its field at the default instead
     * of making construction fail.
     */
    inner class ConfigJsonData(map: Map<String?, Any?>?, other: Map<String?, Any?>?) {
        /**
         * Keys whose value was absent or unusable and that were replaced by a non-null default;
         * getBoolean records every fallback. The list is logged at the end of init.
         */
        private var noneHasValueKeys: ArrayList<String?> = ArrayList<String?>()

        val minVersion: String?
        val targetVersions: ArrayList<String?>?
        val deviceJsonObject: JsonObject?
        val fbLoginBehavior: String?
        val fbOrientation: String?
        val themeBaseUrl: String?
        val dialog: MutableMap<String?, Any?>?
        val defaultRendererList: JsonArray?
        val ejectaBlackList: JsonArray?
        val ejectaWhiteList: JsonArray?
        val webViewWhiteList: JsonArray?
        val ironSourceOptions: Map<String?, Any?>?
        val sendTempLogWhiteList: JsonArray?
        private val useEncUdid: Boolean
        val useExpConcurrency: Boolean
        private val ejectaRenderOptionMinVersions: Map<String?, Any?>?
        val usePrilaTorMinVer: String?
        val consumptionSkipTargetList: ArrayList<ConsumptionSkipTarget>?
        val logGatewayDomain: String?

        init {
            this.noneHasValueKeys = ArrayList()
            // If versionConfig is missing, an empty map is used and "versionConfig" is recorded;
            // minVersion then falls back to "" and "minVersion" is recorded as well.
            val maps = getMap("versionConfig", map, HashMap())

            //ConfigJsonData Variables
            minVersion = getString("minVersion", maps, "")
            // forceUpdateVersion.version is a single comma-separated string: "1.2.0, 1.3.0,"
            // yields [1.2.0, 1.3.0], and a missing value yields an empty list.
            targetVersions =
                getStringArrayList("version", getMap("forceUpdateVersion", maps, HashMap()), ArrayList())
            // Null when forcedResolution or its device entry is missing; both defaults are null,
            // so nothing is recorded.
            deviceJsonObject =
                getJsonObject("device", getMap("forcedResolution", map, null), null)
            // Falls back to "WEB_ONLY" when the key is missing or its value is null.
            fbLoginBehavior = getString("FBLoginBehavior", map, "WEB_ONLY")
            fbOrientation = getString("FBOrientation", map, null)

            val themeBase = getMap("themeBase", map, null)

            // A themeBase section takes precedence: when it exists, the top-level themeBaseUrl is
            // ignored even if the section lacks the key.
            themeBaseUrl = if (themeBase == null) {
                getString("themeBaseUrl", map, null)
            } else {
                getString("themeBaseUrl", themeBase, null)
            }

            dialog = getMap("dialog", map, null)
            defaultRendererList =
                getJsonArray("defaultRendererList", getMap("defaultRendererConfig", map, null), null)

            // Both lists come from the same ejectaConfig section; when it is absent, getJsonArray
            // receives a null map and both lists stay null.
            val ejecta = getMap("ejectaConfig", map, null)
            ejectaBlackList = getJsonArray("ejectaBlackList", ejecta, null)
            ejectaWhiteList = getJsonArray("ejectaWhiteList", ejecta, null)

            val webView = getMap("webViewConfig", map, null)
            webViewWhiteList = getJsonArray("webViewWhiteList", webView, null)

            ironSourceOptions = getMap("ironSourceOptions", map, null)

            val sendTempLogConfig = getMap("sendTempLogConfig", map, null)
            sendTempLogWhiteList = getJsonArray("sendTempLogWhiteList", sendTempLogConfig, null)

            // getBoolean records missing keys even with a false default, so these two keys appear
            // in the log whenever they are absent.
            useEncUdid = getBoolean("useEncUdid", map, false)

            useExpConcurrency = getBoolean("useExpConcurrency", map, false)

            ejectaRenderOptionMinVersions = getMap("ejectaRenderOptionMinVersions", map, null)

            usePrilaTorMinVer = getString("usePrilaTorMinVer", map, null)

            // The section defaults to an empty map, so a missing consumptionSkipTarget records
            // that key and the list becomes null.
            consumptionSkipTargetList = getModelArrayList(
                "target",
                getMap("consumptionSkipTarget", map, HashMap()),
                ConsumptionSkipTarget::class.java,
                null
            )

            // logGateway Url Domain
            logGatewayDomain = getString("logGatewayDomain", map, null)

            //custom fb graph api
            setCustomFBGraphAPI(map)

            // Logs once per construction, listing the fallback keys in the order they were read.
            if (this.noneHasValueKeys.size > 0) {
                AppLogger.getInstance().log("data: " + this.noneHasValueKeys.toString(), "MobileConfig.ConfigJsonData")
            }
        }

        // region getter
        private fun getJsonArray(key: String, map: Map<String?, Any?>?, defaultValue: JsonArray?): JsonArray? {
            // Converts the raw value with Gson: a list becomes the array itself, and a single map
            // becomes a one-element array. A scalar, a missing key or a null map gives null, which
            // turns into defaultValue and records the key only when that default is non-null.
            var jsonArray: JsonArray?
            try {
                val json = map!!.get(key)
                val jsonElement: JsonElement? = Gson().toJsonTree(json)
                jsonArray = if (jsonElement is JsonArray) {
                    jsonElement.asJsonArray
                } else if (jsonElement is JsonObject) {
                    val jsonArray: JsonArray? = JsonArray()
                    jsonArray!!.add(jsonElement)
                    jsonArray
                } else {
                    null
                }
            } catch (e: Exception) {
                e.toString()
                jsonArray = null
            }
            if (jsonArray == null) {
                if (defaultValue != null) {
                    noneHasValueKeys.add(key)
                }
                jsonArray = defaultValue
            }

            return jsonArray
        }

        private fun getJsonObject(key: String, map: Map<String?, Any?>?, defaultValue: JsonObject?): JsonObject? {
            // Same conversion as getJsonArray, except that only a map value is accepted; lists and
            // scalars give null and fall back to defaultValue.
            var jsonObject: JsonObject?
            try {
                val json = map!!.get(key)
                val jsonElement: JsonElement? = Gson().toJsonTree(json)
                jsonObject = if (jsonElement is JsonObject) {
                    jsonElement.asJsonObject
                } else {
                    null
                }
            } catch (e: java.lang.Exception) {
                jsonObject = null
            }
            if (jsonObject == null) {
                if (defaultValue != null) {
                    noneHasValueKeys.add(key)
                }
                jsonObject = defaultValue
            }

            return jsonObject
        }

        private fun getLowerCaseArrayList(key: String, map: Map<String?, Any?>?, defaultValue: ArrayList<String?>?): ArrayList<String?>? {
            var list: ArrayList<String?>?
            try {
                val lowerCase = getString(key, map, null)
                if (lowerCase != null) {
                    val replace: String = lowerCase.replace("", "").replace(" ", "")
                    if (!CommonUtils.isNullOrEmpty(replace)) {
                        list = ArrayList(listOf(*replace.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()))

                        val listIterator: MutableListIterator<String?> = list.listIterator()
                        while (listIterator.hasNext()) {
                            val lowerCase2 = listIterator.next()
                            val lowered: String = lowerCase2?.lowercase(Locale.ROOT) ?: continue
                            listIterator.set(lowered)
                        }
                        return list
                    } else {
                        list = null
                    }
                } else {
                    list = null
                }
            } catch (e: java.lang.Exception) {
                list = null
            }
            if (list == null) {
                if (defaultValue != null) {
                    noneHasValueKeys.add(key)
                }
                list = defaultValue
            }

            return list
        }

        private fun getMap(key: String, map: Map<String?, Any?>?, defaultValue: MutableMap<String?, Any?>?): MutableMap<String?, Any?>? {
            // as? yields null instead of throwing when the value is not a map, such as a string or
            // list, and a null map throws on !! and is caught; both cases fall back to
            // defaultValue. The generic cast is unchecked, so key and value types are not
            // verified.
            var distinctBy: MutableMap<String?, Any?>?
            try {
                distinctBy = map!!.get(key) as? MutableMap<String?, Any?>
            } catch (e: Exception) {
                distinctBy = null
            }
            if (distinctBy == null) {
                if (defaultValue != null) {
                    noneHasValueKeys.add(key)
                }
                distinctBy = defaultValue
            }

            return distinctBy
        }

        private fun <T> getModelArrayList(key: String, map: Map<String?, Any?>?, cls: Class<T>, defaultValue: ArrayList<T>?): ArrayList<T>? {
            // Stays null only when the array is missing or an outer exception occurs. Once the
            // array exists, the result is a list, possibly empty, and the default is not used.
            var modelList: ArrayList<T>? = null
            try {
                val jsonArray = getJsonArray(key, map, null)
                if (jsonArray != null) {
                    val gson = Gson()
                    modelList = ArrayList()
                    entries@ for (json2 in jsonArray) {
                        try {
                            // Entries that are not JSON objects, such as strings or numbers, are
                            // skipped.
                            if (json2 !is JsonObject) {
                                continue
                            }
                            val jsonObject = json2.asJsonObject
                            // 모델의 필드가 모두 있는 항목만 리스트에 추가
                            for (field in cls.declaredFields) {
                                val modifiers = field.modifiers
                                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                                    && !field.isSynthetic
                                ) {
                                    if (!jsonObject.has(field.name)) {
                                        continue@entries
                                    }
                                }
                            }
                            // An entry that Gson cannot convert throws and is caught below, so
                            // only that entry is dropped.
                            val model = gson.fromJson(json2, cls)
                            if (model != null) {
                                modelList.add(model)
                            }
                        } catch (e: Exception) {
                            e.toString()
                        }
                    }
                }
            } catch (e: Exception) {
                // Reached only when the outer work fails; the exception is logged and the result
                // falls back to defaultValue.
                AppLogger.getInstance().logException(e, "MobileConfig.getModelArrayList")
            }
            if (modelList == null) {
                if (defaultValue != null) {
                    noneHasValueKeys.add(key)
                }
                modelList = defaultValue
            }

            return modelList
        }

        private fun getSet(key: String, map: Map<String?, Any?>?): MutableSet<String?> {
            val set = HashSet<String?>()
            try {
                val string = getString(key, map, null)
                if (string != null) {
                    val replace: String = string.replace("", "").replace(" ", "")
                    if (!CommonUtils.isNullOrEmpty(replace)) {
                        replace.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                            .asSequence().filterNotNull()
                            .map { obj: String? ->
                                obj!!.trim()
                            }
                            .filterNot { obj: String? ->
                                obj!!.isEmpty()
                            }
                            .forEach { string : String? ->
                                set.add(string)
                            }
                    }
                }
            } catch (e: java.lang.Exception) {
            }
            if (set.isEmpty()) {
                noneHasValueKeys.add(key)
            }
            return set
        }

        private fun getString(key: String, map: Map<String?, Any?>?, defaultValue: String?): String? {
            // Any non-null value is turned into text with toString, so non-string values such as
            // numbers or nested maps also count as present. A missing key, a null value or a null
            // map falls back to defaultValue.
            var replacingValue: String? = null
            try {
                val obj = map!!.get(key)
                replacingValue = if (obj != null) {
                    obj.toString()
                } else {
                    // Throwing only jumps to the empty catch, which leaves replacingValue null so
                    // the default logic below applies.
                    throw java.lang.Exception()
                }
            } catch (e: java.lang.Exception) {
            }

            if (replacingValue == null) {
                if (defaultValue != null) noneHasValueKeys.add(key)
                replacingValue = defaultValue
            }
            return replacingValue
        }

        private fun getStringArrayList(key: String, map: Map<String?, Any?>?, defaultValue: ArrayList<String?>?): ArrayList<String?>? {
            // Spaces are stripped, the text is split on commas, and trailing empty items are
            // dropped; inner empty items stay, so "a,,b" gives [a, , b]. Blank text falls back to
            // defaultValue.
            var arrayList: ArrayList<String?>?
            try {
                val `val` = getString(key, map, null)
                if (`val` != null) {
                    val replace: String = `val`.replace("", "").replace(" ", "")
                    arrayList = if (!CommonUtils.isNullOrEmpty(replace)) {
                        ArrayList<String?>(listOf<String?>(*replace.split(","
                            .toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray<String>()))
                    } else {
                        null
                    }
                } else {
                    arrayList = null
                }
            } catch (e: java.lang.Exception) {
                arrayList = null
            }
            if (arrayList == null) {
                if (defaultValue != null) {
                    noneHasValueKeys.add(key)
                }
                arrayList = defaultValue
            }

            return arrayList
        }

        private fun getBoolean(key: String, map: Map<String?, Any?>?, defaultValue: Boolean): Boolean {
            var booleanValue: Boolean?
            try {
                val boolean_value = getString(key, map, null)
                // String.toBoolean is true only for "true" in any letter case, so any other
                // present text, such as "yes" or "1", gives false rather than the default.
                booleanValue = boolean_value?.toBoolean()
            } catch (e: java.lang.Exception) {
                booleanValue = null
            }
            // Unlike the other getters, the key is recorded on every fallback, whatever the
            // default is.
            return if (booleanValue == null) {
                noneHasValueKeys.add(key)
                defaultValue
            } else {
                booleanValue
            }
        }

        // endregion

        private fun setCustomFBGraphAPI(map: Map<String?, Any?>?) {
            // Read with a "" default, so a missing key yields blank text and the method returns
            // early. The SDK version is changed only when it differs from the current one, and any
            // SDK exception is ignored.
            val graphApiVer = getString("CustomFBGraphApiVer", map, "") ?: ""
            try {
                if (CommonUtils.isBlank(graphApiVer)) {
                    return
                }

                if (graphApiVer != FacebookSdk.getGraphApiVersion()) {
                    FacebookSdk.setGraphApiVersion(graphApiVer)
                }
            } catch (ignore: Exception) {
            }
        }

        fun useEncUdid(): Boolean {
            return useEncUdid
        }

        /**
         * Returns "" when the section is absent, when the key is missing or null, or when its
         * value is not a String, because the cast throws and the exception is caught.
         */
        fun getValueFromEjectaRenderOptionMinVersions(key: String): String {
            if (ejectaRenderOptionMinVersions == null) {
                return ""
            }
            val value: String?
            value = try {
                ejectaRenderOptionMinVersions[key] as String?
            } catch (e: Exception) {
                e.toString()
                return ""
            }
            return value ?: ""
        }

        /**
         * Reflects over the fields declared by ConfigJsonData, including private ones through
         * isAccessible. Null fields are left out, and the rest are stored as toString text, so a
         * JsonArray appears as its JSON text and a Boolean as "true" or "false". Fields that
         * cannot be read are skipped.
         */
        fun toMap() : HashMap<String, String> {
            val hashMap: HashMap<String, String> = HashMap()
            val className = this::class.java
            for (field in className.declaredFields) {
                try{
                    field.isAccessible = true
                    val v = field[this]
                    if (v != null) hashMap[field.name] = v.toString()
                } catch (e :Exception) {
                    e.message
                }
            }
            return hashMap
        }
    }


}
