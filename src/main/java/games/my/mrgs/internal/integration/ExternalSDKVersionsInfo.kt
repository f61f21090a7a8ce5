/*
 * Collects version strings of optional third-party SDKs found on the classpath, through
 * reflection, into a map keyed by a display name. The SDK list is fixed when the single lazily
 * created instance is constructed. Each getExternalSdkVersions call builds a new map: AppsFlyer is
 * tried first, then each listed SDK whose class exists. A listed SDK's version is read either by
 * calling a static method or by reading a static field. A caught exception or a non-String result
 * leaves that SDK out of the map rather than failing the call.
 */
package games.my.mrgs.internal.integration

import games.my.mrgs.internal.MRGSReflection

internal class ExternalSDKVersionsInfo private constructor() {

    /**
     * Entries are tried in this order; a null method name means the version is read from a static
     * field instead of a method.
     */
    private val externalSdkList: MutableList<ExternalSdk> = mutableListOf()

    init {
        externalSdkList.add(ExternalSdk("AppCenter", APPCENTER_SDK_NAME, "getSdkVersion"))
        externalSdkList.add(ExternalSdk("Applovin", APPLOVIN_SDK_NAME, null))
        externalSdkList.add(ExternalSdk("IronSource", IRONSOURCE_SDK_NAME, "getSDKVersion"))
        externalSdkList.add(ExternalSdk("MTracker", MY_TRACKER_SDK_NAME, null))
        externalSdkList.add(ExternalSdk("Firebase", FIREBASE_SDK_NAME, null))
        externalSdkList.add(ExternalSdk("Facebook", FACEBOOK_SDK_NAME, "getSdkVersion"))
    }

    /**
     * Keys are display names such as "Firebase", not class names; an SDK whose class is absent
     * gets no key at all.
     */
    fun getExternalSdkVersions(): Map<String, String> {
        val sdkVersionsMap: MutableMap<String, String> = mutableMapOf()

        setAppsflyerVersion(sdkVersionsMap)

        for (sdkInfo in externalSdkList) {
            if (!MRGSReflection.isClassExists(sdkInfo.sdkClassName)) {
                continue
            }

            val version = if (sdkInfo.sdkMethodName == null) {
                getSDKVersionFromField(sdkInfo.sdkClassName)
            } else {
                getSDKVersionFromMethod(sdkInfo.sdkClassName, sdkInfo.sdkMethodName)
            }
            // A null version, from a caught exception or a non-String value, adds no entry.
            version?.let { sdkVersionsMap[sdkInfo.sdkName] = it }
        }

        return sdkVersionsMap
    }

    /**
     * The version comes from an object returned by getInstance, since getSdkVersion is called on
     * that object and not statically; a null object returns with nothing added.
     */
    private fun setAppsflyerVersion(sdkVersionsMap: MutableMap<String, String>) {
        if (!MRGSReflection.isClassExists(APPSFLYER_SDK_NAME)) {
            return
        }
        val appsflyerObject = MRGSReflection.invokeStaticMethodWithResult(APPSFLYER_SDK_NAME, "getInstance") ?: return
        try {
            val result = MRGSReflection.invokeDynamicMethod(appsflyerObject, "getSdkVersion")
            if (result is String) {
                // For a result "name 6.1.0 (build 5)" the split gives ["name", "6.1.0", "(build",
                // "5)"] and "6.1.0" is stored; a string with no space gives one token and is
                // skipped.
                val splitRes = result.toString().split(" ")

                if (splitRes.size >= 2) {// the version is the second space-separated token
                    val appsflyerVersion = splitRes[1]
                    sdkVersionsMap["AppsFlyer"] = appsflyerVersion
                }
            }
        } catch (ignored: Exception) {
        }

    }

    private fun getSDKVersionFromMethod(className: String, methodName: String): String? {
        var version: String? = null
        try {
            val result = MRGSReflection.invokeStaticMethodWithResult(className, methodName)
            if (result is String) {
                version = result.toString()
            }
        } catch (ignored: Exception) {
        }

        return version
    }

    private fun getSDKVersionFromField(className: String): String? {
        // Of the field-read entries, only the Firebase class name contains BuildConfig, so it
        // reads VERSION_NAME, while AppLovin and MTracker read VERSION.
        val field = if (className.contains("BuildConfig")) "VERSION_NAME" else "VERSION"

        var version: String? = null
        try {
            val result = MRGSReflection.getStaticField(className, field)
            if (result is String) {
                version = result.toString()
            }
        } catch (ignored: Exception) {
        }

        return version
    }

    private data class ExternalSdk(val sdkName: String, val sdkClassName: String, val sdkMethodName: String?)

    companion object {
        private const val APPCENTER_SDK_NAME = "com.microsoft.appcenter.AppCenter"
        private const val APPSFLYER_SDK_NAME = "com.appsflyer.AppsFlyerLib"
        private const val APPLOVIN_SDK_NAME = "com.applovin.sdk.AppLovinSdk"
        private const val IRONSOURCE_SDK_NAME = "com.ironsource.mediationsdk.utils.IronSourceUtils"
        /**
         * The replace yields "com.my.tracker.MyTracker"; being computed at run time, it is a plain
         * val and not a const.
         */
        private val MY_TRACKER_SDK_NAME = "com.my.tracker.MTracker".replace("MT", "MyT")
        private const val FACEBOOK_SDK_NAME = "com.facebook.FacebookSdk"
        private const val FIREBASE_SDK_NAME = "com.google.firebase.BuildConfig"

        @Volatile
        private var instance: ExternalSDKVersionsInfo? = null

        @JvmStatic
        fun getInstance(): ExternalSDKVersionsInfo {
            // Double-checked locking on the class object: the volatile field is read again under
            // the lock, so only one instance is built and published.
            return instance ?: synchronized(ExternalSDKVersionsInfo::class.java) {
                instance ?: ExternalSDKVersionsInfo().also {
                    instance = it
                }
            }
        }
    }
}
