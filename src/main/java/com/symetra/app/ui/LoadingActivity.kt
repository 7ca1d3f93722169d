/*
 * Splash screen that closes itself when launched from the launcher icon while it is not the task
 * root, and otherwise shows a loading dialog while it resolves the API host. On success the
 * server-supplied URL becomes the Retrofit base; on failure the base falls back to getHost2.
 * Either way doNext then starts a five-second countdown and requests a start ad. The ad can
 * replace the welcome image, and a failed ad request opens MainActivity at once.
 */
package com.symetra.app.ui

import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.kotlin.basiclib.base.CommonBaseActivity
import com.kotlin.basiclib.click
import com.kotlin.basiclib.utils.SpUtil
import com.symetra.app.R
import com.symetra.app.api.ApiClient
import com.symetra.app.api.ApiManager
import com.symetra.app.common.AdConfig
import com.symetra.app.utils.withDefaultPhoto
import kotlinx.android.synthetic.main.act_loading.*
import org.jetbrains.anko.browse
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class LoadingActivity : CommonBaseActivity() {

    override fun layoutId(): Int {
        return R.layout.act_loading
    }

    override fun initView() {
        if (!isTaskRoot) { //不是任务栈根且由桌面图标启动时直接关闭
            val mainIntent = intent
            val action = mainIntent.action
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) and (Intent.ACTION_MAIN == action)) {
                finish()
                return //finish()之后仍会继续执行后面的代码，加return直接返回
            }
        }
        fullScreen()
    }

    override fun initData() {
        // An empty flag means the download has not been recorded yet; it is saved only in the
        // success callback, so a failed commit is retried on the next launch.
        val isfirst = SpUtil.getString("isFirst")
        if(TextUtils.isEmpty(isfirst)) {
            ApiManager.commitDownloadInfo("com.legendfor.xingfubiao", {
                SpUtil.saveValue("isFirst", "1")
            })
        }
    }

    override fun start() {
        if (!isTaskRoot) { //不是任务栈根且由桌面图标启动时直接关闭
            val mainIntent = intent
            val action = mainIntent.action
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) and (Intent.ACTION_MAIN == action)) {
                finish()
                return //finish()之后仍会继续执行后面的代码，加return直接返回
            }
        }
        showLoadingDialog(true,"加载中")
        getAppHost()
    }

    private fun getAppHost(){
        ApiClient.getHost()
        ApiManager.getAppHost({
            val data = it.data
            // The URL must be non-empty and contain "http", otherwise the Retrofit setup is left
            // unchanged.
            if( !TextUtils.isEmpty(data.url) && data.url.orEmpty().contains("http")){
                ApiClient.setRetrofit(data.url ?: "")
            }
            dissmissLoading()
            doNext()
        },{ _, _ ->
            toast(getString(R.string.neterror))
            ApiClient.setRetrofit(ApiClient.getHost2())
            dissmissLoading()
            doNext()
        })
    }

    private fun doNext(){
        coundDown.visibility = View.VISIBLE
        // Once the five-second countdown ends, the counter is replaced by a close button, and only
        // tapping it opens MainActivity.
        coundDown.coundDown(5) {
            coundDown.visibility = View.GONE
            close.visibility = View.VISIBLE
            close.click {
                startActivity<MainActivity>()
                finish()
            }
        }
        ApiManager.getStartAd({
            // With an empty ad list the default image stays and has no click handler, while the
            // countdown still runs.
            val element = it.data.list.firstOrNull() ?: return@getStartAd
            iv_loading.withDefaultPhoto(element.img, R.mipmap.welcome)
            iv_loading.click {
                // The click is reported with the ad id and banner type before the ad's androidUrl
                // is opened in the browser.
                ApiManager.modifyDownloadCount(element.id, AdConfig.AD_BANNER.value)
                browse(element.androidUrl)
            }
        },{_, _ ->
            startActivity<MainActivity>()
            finish()
        })
    }

}
