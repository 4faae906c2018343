/*
 * Checks the platform views the plugin registers by driving them as Dart would. Each view is
 * created from the drama JSON, and its channel is the view type followed by the view id. Each step
 * runs the main looper for a given time and returns the calls made to Dart, with the channel
 * prefix removed. Because toDart clears the engine's list after reading it, each returned list
 * holds only what that step caused.
 */
package com.qr.shortDrama.qr_short_sdk

import android.os.Looper
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.FlutterPlugin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ShortViewTest {
    /**
     * Three episodes of 5, 4 and 3 seconds. The first episode's three resolutions show up as three
     * codes in the supportResolutions that events report.
     */
    private val drama = """{"id":101,"title":"The Lost Heiress","language":"en","categoryIds":[1,2],"episodes":[
        {"length":5,"resolutions":["720p","360p","1080p"]},{"length":4,"resolutions":["720p","360p"]},
        {"length":3,"resolutions":["480p"]}]}"""
    private lateinit var activity: FragmentActivity
    private val engine = FlutterEngine()
    /**
     * The current view's channel: create sets it, and toDart strips it from the front of each
     * call.
     */
    private var channel = ""

    @Before
    fun attach() {
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val plugin = QrShortSdkPlugin()
        plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(activity.applicationContext, engine, engine))
        plugin.onAttachedToActivity { activity }
    }

    /** Creates a view and lets layout run; answers the calls to Dart that this made. */
    private fun create(type: String, args: Map<String, Any>?): List<String> {
        channel = type + engine.createView(activity, type, args)
        // Idling for zero seconds still runs everything already posted, which includes layout and
        // the player's start.
        return passSeconds(0)
    }

    private fun passSeconds(seconds: Long): List<String> {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        return toDart()
    }

    private fun toDart(): List<String> = engine.toDart.map { it.removePrefix("$channel ") }.also { engine.toDart.clear() }

    private fun command(method: String, vararg args: Pair<String, Any>): List<String> {
        engine.call(channel, method, mapOf(*args))
        return passSeconds(0)
    }

    @Test
    fun theFragmentGoesIntoTheLaidOutContainer() {
        create("playListWidget", mapOf("rawJson" to drama, "startIndex" to 2))
        // The only fragment's view sits in a container that the activity finds by its id, so that
        // container is part of the activity's view hierarchy.
        val fragment = activity.supportFragmentManager.fragments.single()
        val container = fragment.requireView().parent as ViewGroup
        assertEquals(container, activity.findViewById(container.id))
    }

    @Test
    fun playerEventsReachDart() {
        // Creating the view alone starts episode 1, with episode indexes counting from 1. It
        // reports the video info, the play start and state 1, in that order.
        assertEquals(listOf(
            "onVideoInfoFetched {index=1, currentResolution=3, supportResolutions=[3, 1, 4]}",
            "playStart {index=1}",
            "playStateChanged {index=1, state=1}"
        ), create("playListWidget", mapOf("rawJson" to drama)))
        // One second in, progress is 1 of the episode's 5 seconds.
        assertEquals(listOf("progressChanged {index=1, currentPlayTime=1, duration=5}"), passSeconds(1))
        assertEquals(listOf("enterImmersiveMode null"), command("requestStartImmersiveMode"))
        assertEquals(listOf("exitImmersiveMode null"), command("requestStopImmersiveMode"))
        // A three-episode drama has no episode 4, so playing it fails with code 3 and a message
        // naming the episode.
        assertEquals(listOf("playFailed {index=1, error=no episode 4 here, errorCode=3}"),
            command("playIndex", "playIndex" to 4))
    }

    @Test
    fun dartsCommandsReachThePlayer() {
        create("playListWidget", mapOf("rawJson" to drama))
        assertEquals(listOf("playStateChanged {index=1, state=2}"), command("pausePlay"))
        // While paused, three seconds pass with no progress events.
        assertEquals(listOf<String>(), passSeconds(3))
        assertEquals(listOf("playStateChanged {index=1, state=1}"), command("startPlay"))
        assertEquals(listOf("progressChanged {index=1, currentPlayTime=1, duration=5}"), command("playTime", "time" to 1))
        command("setVideoSpeed", "speed" to 2.0)
        // At speed 2.0, one second of looper time brings two calls to Dart.
        assertEquals(2, passSeconds(1).size)
        assertEquals(listOf("onVideoInfoFetched {index=1, currentResolution=1, supportResolutions=[3, 1, 4]}"),
            command("setResolution", "resolution" to 1))
        // Resolution 1 is among the supported codes and brings fresh info, while 6 is not, so
        // nothing is sent.
        assertEquals(listOf<String>(), command("setResolution", "resolution" to 6))
        assertEquals(listOf("playStateChanged {index=1, state=0}"), command("stopPlay"))
        // Element 1 of the calls that playIndex 3 causes is its playStart.
        assertEquals("playStart {index=3}", command("playIndex", "playIndex" to 3)[1])
        assertEquals("not implemented", engine.call(channel, "share", null).toString())
    }

    @Test
    fun aListPlaysOnAndASingleViewKeepsToOne() {
        create("playListWidget", mapOf("rawJson" to drama, "startIndex" to 2, "startTime" to 2))
        val played = passSeconds(2)
        // Episode 2 is 4 seconds long and starts at second 2, so two seconds finish it. The list
        // then goes on to episode 3, whose first second follows.
        assertEquals("playFinish {index=2}", played[2])
        assertEquals("playStart {index=3}", played[4])
        assertEquals("progressChanged {index=3, currentPlayTime=1, duration=3}", passSeconds(1).single())

        create("playSingleWidget", mapOf("rawJson" to drama, "startIndex" to 2))
        // A single-item view refuses any other episode. After episode 2's 4 seconds, it finishes
        // without moving on.
        assertEquals("playFailed {index=2, error=no episode 3 here, errorCode=3}",
            command("playIndex", "playIndex" to 3).single())
        assertEquals("playFinish {index=2}", passSeconds(4).last())
    }

    @Test
    fun disposeRemovesTheFragmentAndTheHandler() {
        val viewId = engine.createView(activity, "playSingleWidget", mapOf("rawJson" to drama))
        passSeconds(1)
        // After dispose, the fragment is gone, the view's channel no longer answers, and three
        // seconds bring no calls, so playback has stopped as well.
        engine.disposeView(viewId)
        passSeconds(0)
        assertTrue(activity.supportFragmentManager.fragments.isEmpty())
        assertEquals("not implemented", engine.call("playSingleWidget$viewId", "startPlay", null).toString())
        assertEquals(listOf<String>(), passSeconds(3))
    }

    @Test
    fun withoutRawJsonThereIsNoPlayer() {
        // Without rawJson no fragment is made, and player commands send nothing to Dart.
        create("playListWidget", mapOf("startIndex" to 1))
        assertTrue(activity.supportFragmentManager.fragments.isEmpty())
        assertEquals(listOf<String>(), command("startPlay"))
        assertEquals(listOf<String>(), command("playIndex", "playIndex" to 2))
    }
}
