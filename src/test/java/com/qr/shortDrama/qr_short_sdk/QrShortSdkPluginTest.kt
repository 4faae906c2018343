/*
 * Checks the plugin's method channel through the engine, called as Dart would call it. Each test
 * attaches a fresh plugin to an engine and a FragmentActivity, makes a call, and runs the main
 * looper, because PSSDK answers through posts to the main thread. The titles, ids and served
 * countries come from the catalogue that PSSDK reads.
 */
package com.qr.shortDrama.qr_short_sdk

import android.os.Build
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.FlutterPlugin
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class QrShortSdkPluginTest {
    private lateinit var activity: FragmentActivity
    private val engine = FlutterEngine()

    @Before
    fun attach() {
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val plugin = QrShortSdkPlugin()
        plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(activity.applicationContext, engine, engine))
        plugin.onAttachedToActivity { activity }
    }

    private fun call(method: String, vararg args: Pair<String, Any>): Any? {
        // The looper is idled before the reply is read so that the answers PSSDK posts to the main
        // thread have run.
        val reply = engine.call(QrShortSdkPlugin.CHANNEL_ID, method, mapOf(*args))
        shadowOf(Looper.getMainLooper()).idle()
        return reply.value
    }

    private fun shortTitle(shortId: Int): String? {
        val short = (call("requestShortDetail", "shortId" to shortId) as Map<*, *>)["short"] as String
        // An empty short string is how ShortDetailResultListener answers a failed or empty feed,
        // and it maps to null here.
        return if (short.isEmpty()) null else JSONObject(short).getString("title")
    }

    @Test
    fun getPlatformVersionAnswersTheRelease() {
        assertEquals("Android ${Build.VERSION.RELEASE}", call("getPlatformVersion"))
    }

    @Test
    fun initializeAnswersByTheAppIdAndSetsTheLanguage() {
        // Without an app id, initialize answers 0 and area detection answers 0. The feed also
        // fails as not initialized, so the title is null.
        assertEquals(0, call("initialize", "language" to "en"))
        assertEquals(0, call("areaDetection"))
        assertEquals(null, shortTitle(101))

        // With an app id and language zh, the feed serves only zh dramas: 101 is not among them,
        // but 201 is.
        assertEquals(1, call("initialize", "appid" to "app", "language" to "zh"))
        assertEquals(null, shortTitle(101))
        assertEquals("龙城少主", shortTitle(201))
        val reply = engine.call(QrShortSdkPlugin.CHANNEL_ID, "initialize", mapOf("appid" to 5))
        // A number where the app id should be fails a cast inside the plugin and comes back as an
        // error reply whose text begins with the exception's name.
        assertEquals("error ClassCastException", reply.toString().substringBefore(':'))
    }

    @Test
    fun areaDetectionAnswersOneWhereServed() {
        call("initialize", "appid" to "app")
        // The answer 1 needs the country of Locale.getDefault() to be among the catalogue's
        // countries, as checkPlayStatus requires.
        assertEquals(1, call("areaDetection"))
    }

    @Test
    fun setContentLanguageChoosesTheFeed() {
        call("initialize", "appid" to "app", "language" to "zh")
        assertEquals(1, call("setContentLanguage", "language" to "en"))
        assertEquals("The Lost Heiress", shortTitle(101))
        assertEquals(null, shortTitle(201))
        // With no language, PSSDK stores an empty filter, which matches every language, so the zh
        // drama 201 is found again.
        call("setContentLanguage")
        assertEquals("龙城少主", shortTitle(201))
    }

    @Test
    fun requestShortDetailAnswersTheDramasJsonOrEmpty() {
        call("initialize", "appid" to "app")
        // Drama 102 is asked for by id and comes back as JSON with its id and two episodes. Id 999
        // matches nothing, so its answer is empty.
        val short = JSONObject((call("requestShortDetail", "shortId" to 102) as Map<*, *>)["short"] as String)
        assertEquals(102, short.getInt("id"))
        assertEquals(2, short.getJSONArray("episodes").length())
        assertEquals(null, shortTitle(999))
    }

    @Test
    fun otherMethodsAreNotImplemented() {
        val reply = engine.call(QrShortSdkPlugin.CHANNEL_ID, "openWallet", null)
        assertEquals("not implemented", reply.toString())
    }

    @Test
    fun attachingToTheActivityRegistersBothViews() {
        for (type in listOf(QrShortSdkPlugin.PLAY_SINGLE_VIEW_TYPE_ID, QrShortSdkPlugin.PLAY_LIST_VIEW_TYPE_ID)) {
            // Each view answers on the channel named by its type plus its view id. A null reply to
            // pausePlay shows that a factory was registered for both types once the activity was
            // attached.
            val viewId = engine.createView(activity, type, null)
            assertEquals("null", engine.call(type + viewId, "pausePlay", null).toString())
        }
    }
}
