package com.symetra.app

import android.app.ProgressDialog
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import com.kotlin.basiclib.utils.SpUtil
import com.symetra.app.api.ApiClient
import com.symetra.app.api.ApiManager
import com.symetra.app.ui.LoadingActivity
import com.symetra.app.ui.MainActivity
import com.symetra.baselib.base.getApplication
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.math.BigInteger
import java.security.MessageDigest
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.android.synthetic.main.act_loading.*
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppTest {

    private val server = MockWebServer()
    private val answers = mutableMapOf<String, String>()
    private val requests = CopyOnWriteArrayList<RecordedRequest>()
    private val host = server.url("/").toString()

    @Before
    fun setUp() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        Settings.System.putString(getApplication().contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests += request
                return MockResponse().setBody(answers[request.requestUrl.encodedPath()] ?: """{"code":404,"msg":"none"}""")
            }
        }
        answers["/host"] = """{"code":200,"data":{"url":"$host"}}"""
        answers["/start"] = """{"code":200,"data":{"list":[{"id":"7","img":"","androidUrl":"http://ad/7"}]}}"""
        answers["/install"] = """{"code":200,"data":1}"""
        ApiClient.setRetrofit(host)
    }

    @After
    fun tearDown() {
        server.shutdown()
        RxJavaPlugins.reset()
    }

    private fun sent(path: String) = requests.filter { it.requestUrl.encodedPath() == path }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun launch(root: Boolean = true): LoadingActivity {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val controller = Robolectric.buildActivity(LoadingActivity::class.java, intent)
        shadowOf(controller.get()).setIsTaskRoot(root)
        return controller.setup().get()
    }

    private fun assertOpenedMain(activity: LoadingActivity) {
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun splashGoesFullScreenWithTheDialogAndAsksForTheHost() {
        val activity = launch()
        assertNotEquals(0, activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN)
        assertTrue(ShadowDialog.getLatestDialog() is ProgressDialog)
        assertEquals(1, sent("/host").size)
    }

    @Test
    fun launcherRestartOffTheTaskRootFinishesAtOnce() {
        val activity = launch(root = false)
        assertTrue(activity.isFinishing)
        assertNull(ShadowDialog.getLatestDialog())
        assertTrue(sent("/host").isEmpty())
    }

    @Test
    fun firstLaunchReportIsSignedAndResentUntilItSucceeds() {
        answers["/install"] = """{"code":500,"msg":"busy"}"""
        launch()
        assertNull(SpUtil.getString("isFirst"))
        answers["/install"] = """{"code":200,"data":1}"""
        launch()
        launch()
        assertEquals("1", SpUtil.getString("isFirst"))
        val report = sent("/install").apply { assertEquals(2, size) }.last().requestUrl
        val plain = "agent=300wan&channel=xfb&device=0&key=API_SIGN_KEY&packet=com.legendfor.xingfubiao" +
            "&time=${report.queryParameter("time")}&uuid=device-1"
        val md5 = MessageDigest.getInstance("MD5").digest(plain.toByteArray())
        assertEquals("%032x".format(BigInteger(1, md5)), report.queryParameter("sign"))
    }

    @Test
    fun hostUrlBecomesTheApiBase() {
        answers["/host"] = """{"code":200,"data":{"url":"${host}v2/"}}"""
        answers["/v2/start"] = answers.getValue("/start")
        val activity = launch()
        assertEquals(1, sent("/v2/start").size)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(View.VISIBLE, activity.coundDown.visibility)
    }

    @Test
    fun hostErrorToastsAndSwitchesToTheSecondHost() {
        answers["/host"] = """{"code":500,"msg":"down"}"""
        val activity = launch()
        assertEquals(activity.getString(R.string.neterror), ShadowToast.getTextOfLatestToast())
        assertTrue(sent("/start").isEmpty())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(View.VISIBLE, activity.coundDown.visibility)
    }

    @Test
    fun countdownGivesWayToCloseWhichEntersMain() {
        val activity = launch()
        assertEquals("5", activity.coundDown.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals(View.GONE, activity.coundDown.visibility)
        activity.close.performClick()
        assertOpenedMain(activity)
    }

    @Test
    fun adClickReportsAndOpensTheAdInTheBrowser() {
        val activity = launch()
        activity.iv_loading.performClick()
        assertEquals("/count?aid=7&type=1", sent("/count").single().path)
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("http://ad/7", browser.dataString)
    }

    @Test
    fun adErrorGoesStraightToMain() {
        answers["/start"] = """{"code":500,"msg":"none"}"""
        assertOpenedMain(launch())
    }

    @Test
    fun apiCallsHandOnTheParsedAnswers() {
        answers["/update"] = """{"code":200,"data":{"versionCode":11,"versionName":"1.2.0","url":"u"}}"""
        answers["/lable"] = """{"code":200,"data":[{"id":"12","name":"Games"}]}"""
        answers["/home"] = """{"code":200,"data":{"list":[{"id":"3","name":"Chess","img":"","androidUrl":"a"}]}}"""
        answers["/apps"] = answers.getValue("/home")
        val got = mutableListOf<Any?>()
        ApiManager.getAppUpdate({ got += it.data.versionCode })
        ApiManager.getLableList({ got += it.data[0].name })
        ApiManager.getHomeCategory({ got += it.data.list[0].name })
        ApiManager.getHotAppListByLable("12", { got += it.data.list[0].id })
        ApiManager.modifyDownloadCount("3", 1)
        idle()
        assertEquals(listOf(11, "Games", "Chess", "3"), got)
        assertEquals("/apps?cid=12", sent("/apps").single().path)
        assertEquals("/count?aid=3&type=1", sent("/count").single().path)
    }

    @Test
    fun errorCodeGoesToEveryErrorCallbackAndIsNotCached() {
        answers["/apps"] = """{"code":403,"msg":"denied"}"""
        val got = mutableListOf<String>()
        ApiManager.getHotAppListByLable("12", { fail() }, { c, m -> got += "$c $m" }, { c, m -> got += "$c $m" })
        idle()
        server.shutdown()
        ApiManager.getHotAppListByLable("12", { got += "default ${it.data.list.size}" })
        idle()
        assertEquals(listOf("403 denied", "403 denied", "default 0"), got)
    }

    @Test
    fun networkFailureHandsOnTheCacheThenDefaultData() {
        answers["/apps"] = """{"code":200,"data":{"list":[{"id":"3","androidUrl":"a"}]}}"""
        ApiManager.getHotAppListByLable("12", {})
        idle()
        server.shutdown()
        val got = mutableListOf<Any?>()
        ApiManager.getHotAppListByLable("12", { got += it.data.list.size })
        ApiManager.getHotAppListByLable("13", { got += it.data.list.size })
        ApiManager.getAppHost({ got += it.data.url })
        ApiManager.getAppUpdate({ got += it })
        idle()
        assertEquals(listOf(1, 0, ApiClient.getHost2()), got)
    }

    @Test
    fun uuidIsTheDeviceAndroidId() {
        assertEquals("device-1", ApiManager.uuid)
    }
}
