/*
 * Wraps each network call in one singleton, moving the response from the IO scheduler to the main
 * thread through RxSchedulers.ioMain(). The main netCallBack helper saves each successful result
 * to DiskCache under a flag string. On a network error it replays that cached copy or a
 * DefaultData fallback, so screens can still get data offline. The public getters differ only in
 * the service call, the result type and the flag. commitDownloadInfo also signs its request with
 * an MD5 over the parameters plus the lazily built uuid.
 */
package com.symetra.app.api

import android.os.Build
import android.provider.Settings
import android.webkit.WebSettings
import com.kotlin.basiclib.utils.SpUtil
import com.symetra.app.model.HomeDataBean
import com.symetra.app.model.HostBean
import com.symetra.app.model.HotAppBean
import com.symetra.app.model.InstallBean
import com.symetra.app.model.LableDataBean
import com.symetra.app.model.SplashData
import com.symetra.app.model.UpdateBean
import com.symetra.app.utils.DiskCache
import com.symetra.baselib.base.getApplication
import com.symetra.baselib.utils.MD5Encrypt
import io.reactivex.Observable
import java.net.URLEncoder
import okhttp3.ResponseBody

object ApiManager {

    /**
     * flag is both the DiskCache key and the selector for the fallback in onError, so every caller
     * of the same endpoint must pass the same flag.
     */
    private inline fun <reified T : Any> Observable<ResponseBody>.netCallBack(
        flag: String,
        methods: Array<(Int, String) -> Unit>,
        crossinline action: (T) -> Unit
    ): Unit = compose(RxSchedulers.ioMain()).subscribe(object : NetCallBack<T>(T::class.java) {
        override fun onResponse(code: Int, msg: String, t: T?) {
            // Only code 200 with a parsed body counts as success; any other code, or a null body
            // with code 200, goes to the error handlers instead.
            if (code == 200 && t != null) {
                try {
                    // A failed cache write is swallowed, so action still runs with the fresh
                    // result.
                    if (DiskCache.getInstance(getApplication()) != null) {
                        DiskCache.getInstance(getApplication()).put(flag, t)
                    }
                } catch (e: Exception) {
                }
                action(t)
            } else {
                // An empty errorResponse vararg means the caller hears nothing on a non-200 reply.
                methods.forEach { it(code, msg) }
            }
        }

        // Falls back to the disk cache, then to the bundled default data.
        override fun onError() {
            try {
                // Any exception here, including a failed unchecked cast below, is swallowed, and
                // action is then never called.
                val res = DiskCache.getInstance(getApplication()).get(flag)
                if (res == null) {
                    if (flag.contains("common")) {
                        // For flag "common-12" this yields "12", the cid that getHotAppListByLable
                        // put in the flag.
                        val trim = flag.split("-")[1]
                        action(DefaultData.getHotAppListByLable(trim) as T)
                    }
                    // The flags "update" and "install" have no branch here, so with an empty cache
                    // those callers get no callback at all.
                    when (flag) {
                        "common" -> {
                        }
                        "home" -> action(DefaultData.getHomeCategory() as T)
                        "host" -> action(DefaultData.getDefaultHost() as T)
                        "lable" -> action(DefaultData.getLableList() as T)
                        "start" -> action(DefaultData.getStartData() as T)
                    }
                } else {
                    action(res as T)
                }
            } catch (e: Exception) {
            }
        }
    })

    /**
     * Passes the raw code and the possibly null body straight through, with no caching, and
     * ignores errors.
     */
    private inline fun <reified T : Any> Observable<ResponseBody>.netCallBack(
        crossinline action: (Int, T?) -> Unit
    ): Unit = compose(RxSchedulers.ioMain()).subscribe(object : NetCallBack<T>(T::class.java) {
        override fun onError() {
        }

        override fun onResponse(code: Int, msg: String, t: T?) {
            action(code, t)
        }
    })

    /**
     * Same as the previous overload, but it also hands the server message to action.
     */
    private inline fun <reified T : Any> Observable<ResponseBody>.netCallBack(crossinline action: (Int, String, T?) -> Unit) {
        compose(RxSchedulers.ioMain()).subscribe(object : NetCallBack<T>(T::class.java) {
            override fun onError() {
            }

            override fun onResponse(code: Int, msg: String, t: T?) {
                action(code, msg, t)
            }
        })
    }

    /**
     * Sends the request and discards both the response and any error.
     */
    private fun Observable<ResponseBody>.noCallBack() {
        compose(RxSchedulers.ioMain()).subscribe(object : NetCallBack<Any>(Any::class.java) {
            override fun onError() {
            }

            override fun onResponse(code: Int, msg: String, t: Any?) {
            }
        })
    }

    /**
     * Computed once per process. It prefers a stored value and then the device's ANDROID_ID, which
     * is saved even when it is empty.
     */
    val uuid: String by lazy {
        var result = SpUtil.getString("uuid", "")
        if (result!!.isEmpty()) {
            val androidId = Settings.System.getString(
                getApplication().contentResolver,
                Settings.Secure.ANDROID_ID
            )
            result = androidId.orEmpty()
            SpUtil.saveValue("uuid", result)
        }

        // The user-agent hash is not saved, so it is computed again on the next process start.
        if (result!!.isEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                result = MD5Encrypt.encode(WebSettings.getDefaultUserAgent(getApplication()))
        }
        result!!
    }

    fun getAppUpdate(action: (UpdateBean) -> Unit, vararg errorResponse: (Int, String) -> Unit) {
        ApiClient.service.getUpdateVersionInfo().netCallBack<UpdateBean>("update", arrayOf(*errorResponse)) {
            action(it)
        }
    }

    fun commitDownloadInfo(
        packet: String,
        action: (InstallBean) -> Unit,
        vararg errorResponse: (Int, String) -> Unit
    ) {
        val agent = ApiClient.agentKey
        val channel = ApiClient.channelId
        // Seconds minus 3, so 10,500 ms gives "7".
        val time = "${(System.currentTimeMillis() / 1000) - 3}"
        // The fields follow alphabetical key order. Agent and channel are URL-encoded, but packet
        // and uuid are used as given, so the signature depends on their exact text.
        val str = agent.let {
            "agent=${URLEncoder.encode(it, "utf-8")}" +
                    "&channel=${URLEncoder.encode(channel, "utf-8")}" +
                    "&device=0&" +
                    "key=API_SIGN_KEY" +
                    "&packet=$packet" +
                    "&time=$time" +
                    "&uuid=${uuid}"
        }
        val sign = MD5Encrypt.encode(str)
        // uuid and device are only in the signature, while agent, channel, packet, sign and time
        // are sent.
        ApiClient.service.commitDownloadInfo(channel, agent, packet, sign, time).apply {
            netCallBack<InstallBean>("install", arrayOf(*errorResponse)) { action(it) }
        }
    }

    fun getLableList(action: (LableDataBean) -> Unit, vararg errorResponse: (Int, String) -> Unit) {
        ApiClient.service.getCateList().netCallBack<LableDataBean>("lable", arrayOf(*errorResponse)) { action(it) }
    }

    fun getStartAd(action: (SplashData) -> Unit, vararg errorResponse: (Int, String) -> Unit) {
        ApiClient.service.getStartAd().netCallBack<SplashData>("start", arrayOf(*errorResponse)) { action(it) }
    }

    fun getAppHost(action: (HostBean) -> Unit, vararg errorResponse: (Int, String) -> Unit) {
        ApiClient.service.getAppHost().netCallBack<HostBean>("host", arrayOf(*errorResponse)) { action(it) }
    }

    fun getHomeCategory(action: (HomeDataBean) -> Unit, vararg errorResponse: (Int, String) -> Unit) {
        ApiClient.service.getHomeData().netCallBack<HomeDataBean>("home", arrayOf(*errorResponse)) { action(it) }
    }

    fun getHotAppListByLable(cid: String, action: (HotAppBean) -> Unit, vararg errorResponse: (Int, String) -> Unit) {
        ApiClient.service.getAppList(cid).apply {
            // Each category has its own cache entry, and onError recovers the cid from this flag.
            netCallBack<HotAppBean>("common-$cid", arrayOf(*errorResponse)) {
                action(it)
            }
        }
     }

     fun modifyDownloadCount(aid: String, type: Int) {
             ApiClient.service.modifyDownloadCount(aid, type).noCallBack()
             }

}
