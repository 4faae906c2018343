/*
 * Connects a Flutter app to the PSSDK short-play library over a method channel and registers two
 * native platform view types, one for single playback and one for a playback list.
 * onAttachedToEngine stores the application context and the plugin binding, and initialization and
 * onAttachedToActivity later read them, so the engine must attach first. Dart calls are routed by
 * method name to helpers that call PSSDK and reply from callbacks, sending booleans as 1 or 0. The
 * activity detach and reattach hooks do nothing.
 */
package com.qr.shortDrama.qr_short_sdk

import android.content.Context
import android.os.Build
import android.util.Log
import com.blankj.utilcode.util.LogUtils
import com.bytedance.sdk.shortplay.api.PSSDK
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** QrShortSdkPlugin */
class QrShortSdkPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
    companion object {
        const val CHANNEL_ID = "qr_short_sdk"
        const val PLAY_SINGLE_VIEW_TYPE_ID = "playSingleWidget"
        const val PLAY_LIST_VIEW_TYPE_ID = "playListWidget"
    }

    private val TAG = "QrShortSdkPlugin"

    private lateinit var channel: MethodChannel
    private var appContext: Context? = null


    /**
     * Read in onAttachedToActivity; touching it before onAttachedToEngine throws
     * UninitializedPropertyAccessException.
     */
    lateinit var fpBinding: FlutterPlugin.FlutterPluginBinding

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        appContext = flutterPluginBinding.applicationContext
        fpBinding = flutterPluginBinding
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, CHANNEL_ID)
        channel.setMethodCallHandler(this)
        // Turns on LogUtils output for the whole process.
        LogUtils.getConfig().setLogSwitch(true);
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        // Exceptions thrown while dispatching are printed and answered as an error.
        try {
            // Replies for "initialize", "areaDetection" and "requestShortDetail" are sent from
            // PSSDK callbacks, so an exception thrown inside a callback after this method returns
            // is not caught here. "setContentLanguage" always answers 1, and a short detail is
            // sent as a map under the key "short".
            when (call.method) {
                "getPlatformVersion" -> result.success("Android ${Build.VERSION.RELEASE}")
                "initialize" -> initWELDERIA(call) { success -> result.success(if(success) 1 else 0) }
                "areaDetection" -> checkPlayStatus { supportState -> result.success(if(supportState) 1 else 0) }
                "setContentLanguage" -> setContentLanguage(call) { success -> result.success(1) }
                "requestShortDetail" -> requestShortDetail(call){ short -> result.success(mapOf("short" to short)) }
                else -> result.notImplemented()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // The error code is the exception's simple class name, for example
            // "IllegalArgumentException", with no details.
            result.error(e.javaClass.simpleName, e.message, null)
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Only the handler is cleared; appContext and fpBinding keep their values.
        channel.setMethodCallHandler(null)
    }

    override fun onAttachedToActivity(apBinding: ActivityPluginBinding) {


        // Both factories get the same bindings and differ only in the view type id passed to them.
        fpBinding.platformViewRegistry.registerViewFactory(
            PLAY_SINGLE_VIEW_TYPE_ID,
            NativeViewFactory(PLAY_SINGLE_VIEW_TYPE_ID, fpBinding, apBinding)
        )

        fpBinding.platformViewRegistry.registerViewFactory(
            PLAY_LIST_VIEW_TYPE_ID,
            NativeViewFactory(PLAY_LIST_VIEW_TYPE_ID, fpBinding, apBinding)
        )
    }

    override fun onDetachedFromActivityForConfigChanges() {

    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {

    }

    override fun onDetachedFromActivity() {

    }

    /**
     * A missing argument becomes an empty string instead of failing, and the config always has
     * debug set to true.
     */
    private fun initWELDERIA(call: MethodCall,onDone: (Boolean) -> Unit) {
        val appid = call.argument<String>("appid") ?: ""
        val vodAppId = call.argument<String>("vodAppId") ?: ""
        val securityKey = call.argument<String>("securityKey") ?: ""
        val licenseAssertPath = call.argument<String>("licenseAssertPath") ?: ""
        val appUserId = call.argument<String>("appUserId") ?: ""
        val language = call.argument<String>("language") ?: ""
        val config = PSSDK.Config.Builder()
            .appId(appid)
            .vodAppId(vodAppId)
            .securityKey(securityKey)
            .licenseAssertPath(licenseAssertPath)
            .userId(appUserId)
            .debug(true)
            .build()
        // The content language is applied inside the init callback before Dart is answered,
        // whether or not init succeeded.
        PSSDK.init(appContext, config) { success, errorInfo ->
            PSSDK.setContentLanguage(language);
            onDone(success)
            Log.d(TAG, "initWELDERIA called with: success = [$success], errorInfo = [$errorInfo]")
        }

        // Runs as soon as PSSDK.init returns, without waiting for its callback.
        PSSDK.setEligibleAudience(true)
    }

    private fun checkPlayStatus(onSupportState: (Boolean)-> Unit = {}) {
        PSSDK.checkPlayStatus { result ->
            Log.d(TAG, "checkPlayStatus() called with: result = [$result]")
            // Only SUPPORT counts as supported; every other result is sent as 0.
            onSupportState(result == PSSDK.ServiceAvailableResult.SUPPORT)
        }
    }

    private fun setContentLanguage(call: MethodCall,onDone: (Boolean) -> Unit = {}) {
        val language = call.argument<String>("language") ?: ""
        PSSDK.setContentLanguage(language)
        // Reports success unconditionally.
        onDone(true)
    }

    private fun requestShortDetail(call: MethodCall, onCallback: (String) -> Unit = {}) {
        val shortId = call.argument<Int>("shortId")
        // A missing shortId is sent as 0, wrapped in a one-element Long list. The listener is
        // given onCallback, which receives the result string.
        PSSDK.requestFeedListByCategoryIds(null, listOf((shortId?:0).toLong()),1,1, ShortDetailResultListener(onCallback))
    }
}
