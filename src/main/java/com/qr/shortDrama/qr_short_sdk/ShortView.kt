/*
 * Embeds a short-drama player, a PSSDK ShortPlayFragment, inside a Flutter platform view and links
 * it to Dart through one MethodChannel per view. On creation it parses the play from the rawJson
 * argument, configures and creates the detail fragment, then attaches it to this view's
 * FrameLayout after the first layout pass. Player callbacks go out as channel invocations, and
 * incoming channel calls are dispatched to the fragment in onMethodCall. The fragment and the last
 * fetched VideoPlayInfo are shared between both paths, so commands do nothing until the fragment
 * exists, and setResolution depends on an earlier onVideoInfoFetched.
 */
package com.qr.shortDrama.qr_short_sdk

import android.content.Context
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.bytedance.sdk.shortplay.api.PSSDK
import com.bytedance.sdk.shortplay.api.ShortPlay
import com.bytedance.sdk.shortplay.api.ShortPlayFragment
import com.ss.ttvideoengine.model.VideoRef
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

/**
 * The keys read from args are rawJson, startIndex, startTime and extraParams.
 */
class ShortView(
    val context: Context,
    val typeId: String,
    val fpBinding: FlutterPlugin.FlutterPluginBinding,
    val apBinding: ActivityPluginBinding,
    val viewId: Int,
    val args: Map<*, *>?
) : PlatformView, MethodChannel.MethodCallHandler {


    /**
     * Set by onVideoInfoFetched and read by the setResolution command, which does nothing while
     * this is still null.
     */
    private var videoPlayInfo: PSSDK.VideoPlayInfo? = null
    /**
     * The channel name is typeId followed by viewId, so each platform view instance gets its own
     * channel, and the Dart side must build the same name.
     */
    val channel: MethodChannel =
        MethodChannel(fpBinding.binaryMessenger, typeId + viewId).apply {
            setMethodCallHandler(this@ShortView)
        }

    /**
     * True for every view type except the play-list type, and passed to the detail config's
     * playSingleItem.
     */
    val playSingleItem = typeId != QrShortSdkPlugin.PLAY_LIST_VIEW_TYPE_ID
    /**
     * A resolution's position in this list is the code exchanged with Flutter in both directions,
     * for example 3 for "720P". Reordering the list changes the meaning of codes that Dart already
     * uses.
     */
    val resolutions = listOf("0", "360P", "480P", "720P", "1080P", "2K", "4K")
    /**
     * Both start values are read once at construction. startIndex feeds startPlayIndex in the
     * detail config, and onShortPlayPlayed consumes startTime and then resets it to 0.
     */
    var startIndex: Int = args?.argument<Int>("startIndex") ?: 1
    var startTime: Int = args?.argument<Int>("startTime") ?: 0

    /**
     * Stays 0 until updateExtraParams receives a non-null map. After that, a missing or non-Int
     * lockEpisodes entry sets it to 1.
     */
    var lockEpisodes: Int = 0

    // 当前播放索引
    private var playingIndex = 1

    /**
     * Both getters read apBinding.activity on every access. They yield null when it is not a
     * FragmentActivity, which silently skips attaching and removing the fragment.
     */
    val fragmentManager: FragmentManager?
        get() = activity?.supportFragmentManager

    val activity: FragmentActivity?
        get() = apBinding.activity as? FragmentActivity

    private var frameLayout: FrameLayout = FrameLayout(context).apply {
        layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )

        // A generated id is required because the fragment transaction places the fragment by
        // container id, and onGlobalLayout looks the container up in the activity by that id.
        id = View.generateViewId()
    }

    private var detailFragment: ShortPlayFragment? = null

    /**
     * Without rawJson, shortPlay stays null and buildFragment returns at once, so no fragment is
     * ever created. Player commands then do nothing but still answer success.
     */
    init {
        LogUtils.d("init: ${apBinding.activity}")
        var shortPlay: ShortPlay? = null
        val rawJson = args?.argument<String>("rawJson")
        if (rawJson != null) {
            LogUtils.d("rawJson: $rawJson")
            shortPlay = GsonUtils.fromJson(rawJson, ShortPlay::class.java)
        }
        this.buildFragment(shortPlay)
        updateExtraParams(args?.argument<Map<String, Any>>("extraParams"))
    }

    private fun updateExtraParams(map: Map<String, Any>?) {
        map?.let {
            lockEpisodes = it["lockEpisodes"] as? Int ?: 1
        }
    }

    override fun getView(): View {
        LogUtils.d("getView: ")
        return frameLayout
    }


    /**
     * Returns early when shortPlay is null or a fragment already exists, so a view gets at most
     * one fragment.
     */
    fun buildFragment(shortPlay: ShortPlay?) {
        LogUtils.d("buildFragment: ")
        if (shortPlay == null) {
            return
        }
        if (detailFragment != null) {
            return
        }
        val detailPageConfig = PSSDK.DetailPageConfig.Builder().run {
            displayBottomExtraView(false)
            // 视频显示模式
            setVideoDisplayMode(2)
            // 从哪一集开始播放
            startPlayIndex(startIndex)
            // 是否限制单个组件播放单个短剧：一个组件播放一集视频不切集(首播)/可以切集(追剧)
            playSingleItem(playSingleItem)
            // 开启自动播放下一集
            enableAutoPlayNext(true)
            // 禁止底下加载动画
            displayProgressBar(false)
            // 无左上角关闭按钮和标题
            hideLeftTopCloseAndTitle(true, null)
            displayTextFont(1, null)
            displayTextVisibility(2, false)
            displayTextVisibility(3, false)
            build()
        }
        // The listener forwards player events to Dart as channel calls. Each call carries the
        // episode index except the two immersive-mode events.
        detailFragment = PSSDK.createDetailFragment(
            shortPlay, detailPageConfig, object : PSSDK.ShortPlayDetailPageListener {
                //region 播放回调
                override fun onProgressChange(
                    shortPlay: ShortPlay?,
                    index: Int,
                    currentPlayTimeInSeconds: Int,
                    durationInSeconds: Int
                ) {
                    LogUtils.d(
                        "onProgressChange:index=$index $currentPlayTimeInSeconds $durationInSeconds}"
                    )
                    // 播放进度变化
                    channel.invokeMethod(
                        "progressChanged", mapOf(
                            "index" to index,
                            "currentPlayTime" to currentPlayTimeInSeconds,
                            "duration" to durationInSeconds
                        )
                    )
                }

                // Reports playingIndex instead of an index argument, meaning the one last set by
                // onItemSelected, or 1 if no item has been selected yet.
                override fun onPlayFailed(errorInfo: PSSDK.ErrorInfo): Boolean {
                    LogUtils.d("onPlayFailed() called with: errorInfo = [$errorInfo]")
                    // 播放业务异常原因
                    channel.invokeMethod(
                        "playFailed", mapOf(
                            "index" to playingIndex,
                            "error" to errorInfo.msg,
                            "errorCode" to errorInfo.code
                        )
                    )
                    // Returns true only when the error code is exactly 10011, and false for every
                    // other code.
                    return errorInfo.code == 10011
                }

                override fun onShortPlayPlayed(shortPlay: ShortPlay, index: Int) {
                    LogUtils.d(
                        "onShortPlayPlayed() called with: shortPlay = [$shortPlay], index = [$index]"
                    )
                    // 播放业务回传事件
                    channel.invokeMethod("playStart", mapOf("index" to index))
                    // A nonzero start time applies once, to the first episode played.
                    if (startTime > 0) {
                        detailFragment?.setCurrentPlayTimeSeconds(startTime)
                        startTime = 0
                    }
                }

                override fun onItemSelected(
                    position: Int,
                    type: PSSDK.ShortPlayDetailPageListener.ItemType,
                    index: Int
                ) {
                    LogUtils.d("onItemSelected: $position")
                    // Keeps the selected index for onPlayFailed, whose callback has no index of
                    // its own.
                    playingIndex = index;
                }

                override fun onVideoPlayStateChanged(
                    shortPlay: ShortPlay,
                    index: Int,
                    playbackState: Int
                ) {
                    LogUtils.d(
                        "onVideoPlayStateChanged: playbackState=$playbackState-${index}"
                    )
                    // 播放业务回传,播放状态同步给Flutter对齐业务状态
                    channel.invokeMethod(
                        "playStateChanged",
                        mapOf("index" to index, "state" to playbackState)
                    )
                }

                override fun onVideoPlayCompleted(shortPlay: ShortPlay, index: Int) {
                    LogUtils.d("onVideoPlayCompleted: index=${index}")
                    channel.invokeMethod("playFinish", mapOf("index" to index))
                }

                override fun onEnterImmersiveMode() {
                    // 回到全面屏回调
                    LogUtils.d("onEnterImmersiveMode() called")
                    // 进入全面屏-宿主处理一些遮盖UI
                    channel.invokeMethod("enterImmersiveMode", null)
                }

                override fun onExitImmersiveMode() {
                    LogUtils.d("onExitImmersiveMode() called")
                    // 退出全面屏-取消宿主的一些遮盖UI
                    channel.invokeMethod("exitImmersiveMode", null)
                }


                // Returns false for every episode, so nothing is blocked here.
                override fun isNeedBlock(shortPlay: ShortPlay, index: Int): Boolean {
                    LogUtils.d(
                        "isNeedBlock() called with: shortPlay = [$shortPlay], index = [$index]"
                    )
                    // 业务判断拦截
                    return false
                }

                override fun showAdIfNeed(
                    shortPlay: ShortPlay,
                    index: Int,
                    listener: PSSDK.ShortPlayBlockResultListener
                ) {
                    LogUtils.d(
                        "showAdIfNeed() called with: shortPlay = [$shortPlay], index = [$index], listener = [$listener]"
                    )
                    // Only reports the episode index to Flutter through showAd.
                    channel.invokeMethod("showAd", mapOf("index" to index))
                }

                override fun onVideoInfoFetched(
                    shortPlay: ShortPlay,
                    index: Int,
                    playInfo: PSSDK.VideoPlayInfo
                ) {
                    LogUtils.d("onVideoInfoFetched: currentResolution=")
                    // Stored so that a later setResolution command can choose among this episode's
                    // supportResolutions.
                    videoPlayInfo = playInfo
                    // 清晰度以其在resolutions中的索引回传给Flutter
                    channel.invokeMethod(
                        "onVideoInfoFetched", mapOf(
                            "index" to index,
                            "currentResolution" to resolutions.indexOf(playInfo.currentResolution.toString(VideoRef.TYPE_VIDEO).uppercase()),
                            "supportResolutions" to playInfo.supportResolutions.filter {
                                // Names not in resolutions are dropped, so supportResolutions
                                // holds only valid codes; for example, "480P" and "1080P" become
                                // [2, 4]. currentResolution is not filtered, so an unknown name
                                // there gives -1.
                                resolutions.contains(it.toString(VideoRef.TYPE_VIDEO).uppercase())
                            }.map { resolutions.indexOf(it.toString(VideoRef.TYPE_VIDEO).uppercase()) },
                        )
                    )
                }

                // Over-scroll is ignored, and no extra player control views are supplied.
                override fun onOverScroll(direction: Int) {}

                override fun onObtainPlayerControlViews(): List<View> {
                    return listOf()
                }
                //endregion
            })

        // 布局完成后把Fragment挂载到frameLayout
        frameLayout.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            // Attaching waits for the first global layout so the container is in the view tree
            // before the transaction refers to its id. The listener is removed first so later
            // layouts don't repeat the transaction.
            override fun onGlobalLayout() {
                // 为了防止多次回调，移除当前监听器
                frameLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)

                val fragmentView =
                    activity?.findViewById<View>(frameLayout.id)

                // If the container is not found in the activity, the fragment is not attached, and
                // because the listener is already gone, no later attempt is made.
                if (fragmentView != null) {
                    // 执行 Fragment 替换和显示操作
                    LogUtils.d("buildFragment: getFragmentManager() $fragmentManager")
                    // replace puts the fragment into the container by id, and commit schedules the
                    // transaction instead of running it at once.
                    fragmentManager
                        ?.beginTransaction()
                        ?.replace(frameLayout.id, detailFragment!!)
                        ?.show(detailFragment!!)
                        ?.commit()
                }
            }
        })
    }


    /**
     * Removes the fragment through the activity's fragment manager, then detaches this handler so
     * calls arriving after disposal no longer reach this view.
     */
    override fun dispose() {
        // 移除 Fragment（关键！）
        detailFragment?.let { fragment ->
            fragmentManager?.let { manager ->
                manager.beginTransaction()
                    .remove(fragment)
                    .commit()
                // The reference is cleared only when a fragment manager was available; otherwise
                // it is kept.
                detailFragment = null
            }
        }

        // 释放 Channel
        channel.setMethodCallHandler(null)
    }

    /**
     * Each handled command answers null; an exception from a handler is printed and answered as
     * an error.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        try {
            LogUtils.d("onMethodCall: ${call.method} ${call.arguments}")
            when (call.method) {
                "playIndex" -> {
                    // A missing playIndex argument plays index 1, matching the startIndex default.
                    val index = call.argument<Int>("playIndex") ?: 1
                    detailFragment?.startPlayIndex(index) // 官方接口播放指定集
                }

                "pausePlay" -> {
                    detailFragment?.pausePlay()           // 官方接口暂停播放
                }

                "startPlay" -> {
                    detailFragment?.startPlay()           // 官方接口播放
                }

                "stopPlay" -> {
                    detailFragment?.stopPlay()
                }

                "requestStartImmersiveMode" -> {
                    // 进入全面屏
                    detailFragment?.requestStartImmersiveMode()
                }

                "requestStopImmersiveMode" -> {
                    // 退出全面屏
                    detailFragment?.requestStopImmersiveMode()
                }

                "setVideoSpeed" -> {
                    // Dart sends a double, which is narrowed to Float for the player. A missing
                    // speed means 1.0.
                    val speed = call.argument<Double>("speed") ?: 1.0
                    detailFragment?.setVideoSpeed(speed.toFloat())
                }

                "setResolution" -> {
                    // A missing resolution argument selects code 0, the first entry of
                    // resolutions.
                    val resolution = call.argument<Int>("resolution") ?: 0
                    videoPlayInfo?.let {
                        // The Flutter index selects a name in resolutions, for example 3 gives
                        // "720P". If no supported resolution has that name, first throws, and an
                        // out-of-range index throws too. Both are caught below and answered as an
                        // error.
                        val currentResolution =
                            it.supportResolutions.first { r -> r.toString(VideoRef.TYPE_VIDEO).uppercase() == resolutions[resolution] }
                        // 设置当前清晰度
                        detailFragment?.setResolution(currentResolution)
                    }
                }

                "setExtraParams" -> {
                    // A missing extraParams map leaves lockEpisodes unchanged.
                    val extraParams = call.argument<Map<String, Any>>("extraParams")
                    updateExtraParams(extraParams)
                }

                "playTime" -> {
                    // Seeks to the given second; a missing time seeks to 0.
                    val playTime = call.argument<Int>("time") ?: 0
                    detailFragment?.setCurrentPlayTimeSeconds(playTime)
                }

                else -> return result.notImplemented()
            }
            // Reached for every recognised command, even when detailFragment or videoPlayInfo was
            // null and nothing happened. The else branch returns notImplemented before this line.
            result.success(null)
        } catch (e: Exception) {
            e.printStackTrace()
            result.error(e.javaClass.simpleName, e.message, null)
        }
    }

}
