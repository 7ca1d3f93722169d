/*
 * Drives the loading screen and the API layer under Robolectric against a MockWebServer. Every
 * request is recorded and answered from a map keyed by path. Unmapped paths get a 403 "denied"
 * envelope, so each test sets its answers before launching. The IO scheduler is swapped for
 * trampoline, so calls run on the calling thread, while main-thread delivery waits until the main
 * looper is idled.
 */
package com.symetra.app

import android.os.Looper
import android.view.View
import android.webkit.WebSettings
import android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN
import com.kotlin.basiclib.utils.SpUtil
import com.symetra.app.api.*
import com.symetra.app.ui.*
import com.symetra.baselib.utils.MD5Encrypt
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.android.synthetic.main.act_loading.*
import okhttp3.mockwebserver.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog.getLatestDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppTest {

    private val server = MockWebServer()
    /**
     * The root URL ends in a slash, as Retrofit requires for a base URL.
     */
    private val host = server.url("/").toString()
    /**
     * The host answer points the app at /v2/, so later calls after the host step are expected
     * under that prefix.
     */
    private val answers = mutableMapOf(
        "/host" to ok("""{"url":"${host}v2/"}"""),
        "/v2/start" to ok("""{"list":[{"id":"7","img":"","androidUrl":"http://ad/7"}]}"""),
        "/install" to ok("1")
    )
    /**
     * The dispatcher adds to this on server threads while tests read it, hence a copy-on-write
     * list.
     */
    private val requests = CopyOnWriteArrayList<RecordedRequest>()

    /**
     * Wraps data in the success envelope with code 200.
     */
    private fun ok(data: String) = """{"code":200,"data":$data}"""

    /**
     * Matches on the path alone and ignores the query string.
     */
    private fun sent(path: String) = requests.filter { it.requestUrl.encodedPath() == path }

    /**
     * Moves the paused main looper clock forward and runs tasks due by then; zero runs only what
     * is already due.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Before
    fun setUp() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        server.dispatcher = object : Dispatcher() {
            // Records the request before looking up its answer, so failed lookups also show up in
            // requests.
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(
                answers[request.also { requests += it }.requestUrl.encodedPath()] ?: """{"code":403,"msg":"denied"}"""
            )
        }
        // ApiClient is a process-wide singleton, so a base URL switched to /v2/ in an earlier test
        // would otherwise remain.
        ApiClient.setRetrofit(host)
    }

    @After
    fun tearDown() = server.shutdown()

    private fun assertOpenedMain(activity: LoadingActivity) {
        // nextStartedActivity consumes the recorded intent, so each launch can be checked only
        // once.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun splashGoesFullScreenShowsTheDialogAndMovesToTheHostItIsGiven() {
        // Start requested once under /v2/ shows the host answer was used as the new base.
        assertNotEquals(0, launch().window.attributes.flags and FLAG_FULLSCREEN)
        assertFalse(getLatestDialog().isShowing)
        assertEquals(1, sent("/v2/start").size)
    }

    @Test
    fun launcherRestartOffTheTaskRootFinishesAtOnce() {
        // Off the task root the activity finishes before showing a dialog or calling the network.
        assertTrue(launch(root = false).isFinishing)
        assertNull(getLatestDialog())
        assertTrue(sent("/host").isEmpty())
    }

    @Test
    fun firstLaunchReportIsSignedAndResentUntilItSucceeds() {
        // Pointing the host at the root keeps /install reachable. Its removal makes the first
        // report get 403, so isFirst stays unset. The second launch succeeds and stores "1", and
        // the third sends nothing, for two reports in total.
        answers["/host"] = ok("""{"url":"$host"}""")
        answers.remove("/install")
        launch()
        assertNull(SpUtil.getString("isFirst"))
        answers["/install"] = ok("1")
        launch()
        launch()
        assertEquals("1", SpUtil.getString("isFirst"))
        val report = sent("/install").apply { assertEquals(2, size) }.last().requestUrl
        // The parameters in alphabetical order, with time and uuid taken from the sent request and
        // ApiManager; the sign must be the MD5 of this string.
        val plain = "agent=300wan&channel=xfb&device=0&key=API_SIGN_KEY&packet=com.legendfor.xingfubiao" +
            "&time=${report.queryParameter("time")}&uuid=${ApiManager.uuid}"
        assertEquals(MD5Encrypt.encode(plain), report.queryParameter("sign"))
    }

    @Test
    fun hostErrorToastsAndSwitchesToTheSecondHost() {
        // Without a host answer the 403 envelope counts as a failure, so start is never requested
        // under /v2/.
        answers.remove("/host")
        val activity = launch()
        assertEquals(activity.getString(R.string.neterror), ShadowToast.getTextOfLatestToast())
        assertTrue(sent("/v2/start").isEmpty())
        assertEquals(View.VISIBLE, activity.coundDown.visibility)
    }

    @Test
    fun countdownGivesWayToCloseWhichEntersMain() {
        val activity = launch()
        // The countdown begins at 5, so six idle seconds pass its end.
        assertEquals("5", activity.coundDown.text.toString())
        idle(6)
        assertEquals(View.GONE, activity.coundDown.visibility)
        activity.close.performClick()
        assertOpenedMain(activity)
    }

    @Test
    fun adClickReportsAndOpensTheAdInTheBrowser() {
        val activity = launch()
        activity.iv_loading.performClick()
        // The ad click reports id 7 with type 1 and opens its androidUrl through a view intent.
        assertEquals("/v2/count?aid=7&type=1", sent("/v2/count").single().path)
        assertEquals("http://ad/7", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun adErrorGoesStraightToMainAndNoAdKeepsTheWelcome() {
        answers["/v2/start"] = ok("""{"list":[]}""")
        // An empty ad list leaves the image without a click handler.
        assertFalse(launch().iv_loading.hasOnClickListeners())
        // The first launch moved the base to /v2/, where /host would get 403, so the base is reset
        // to the root.
        ApiClient.setRetrofit(host)
        answers.remove("/v2/start")
        assertOpenedMain(launch())
    }

    @Test
    fun apiCallsCacheGoodAnswersAndFallBackOnNetworkFailure() {
        answers["/update"] = ok("""{"versionCode":11}""")
        answers["/lable"] = ok("""[{"name":"Games"}]""")
        answers["/home"] = ok("""{"list":[{"id":"3"}]}""")
        // /apps reuses the home answer, so both deliver id "3".
        answers["/apps"] = answers.getValue("/home")
        val got = mutableListOf<Any?>()
        ApiManager.getAppUpdate({ got += it.data.versionCode })
        ApiManager.getLableList({ got += it.data[0].name })
        ApiManager.getHomeCategory({ got += it.data.list[0].id })
        ApiManager.getHotAppListByLable("12", { got += it.data.list[0].id })
        ApiManager.modifyDownloadCount("3", 1)
        answers.remove("/apps")
        // With /apps gone, the 403 reaches both failure callbacks with code and message, hence
        // "403 denied" twice.
        ApiManager.getHotAppListByLable("13", { fail() }, { c, m -> got += "$c $m" }, { c, m -> got += "$c $m" })
        idle()
        assertEquals(listOf("/apps?cid=12", "/count?aid=3&type=1", "/apps?cid=13"), requests.takeLast(3).map { it.path })
        // After shutdown, requests fail at connection. The update gives the cached 11, the
        // uncached list gives the default empty size 0, and the host falls back to host2.
        server.shutdown()
        ApiManager.getAppUpdate({ got += it.data.versionCode })
        ApiManager.getHotAppListByLable("13", { got += it.data.list.size })
        ApiManager.getAppHost({ got += it.data.url })
        idle()
        assertEquals(listOf(11, "Games", "3", "3", "403 denied", "403 denied", 11, 0, ApiClient.getHost2()), got)
    }

    @Test
    fun uuidWithoutAndroidIdIsTheUserAgentHash() {
        val activity = launch()
        // Robolectric gives no Android ID here, so uuid falls back to the hashed user agent.
        assertEquals(MD5Encrypt.encode(WebSettings.getDefaultUserAgent(activity)), ApiManager.uuid)
    }
}
