/*
 * Holds the one shared Retrofit service and the channel and agent values parsed from the build
 * flavor. Every caller reads service, so setRetrofit retargets all later requests at once.
 */
package com.symetra.app.api

import com.symetra.app.R
import com.symetra.baselib.base.getApplication
import com.symetra.xfbapp.BuildConfig
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

object ApiClient {

    /**
     * For example, a flavor of channel_a_b gives channelId a and agentKey b. With fewer than two
     * parts, object initialization fails on the index.
     */
    private val flavor = BuildConfig.FLAVOR.removePrefix("channel_").split("_")
    val channelId = flavor[0]
    val agentKey = flavor[1]

    lateinit var service: ApiService

    init {
        setRetrofit(getHost())
    }

    fun getHost(): String = getApplication().getString(R.string.host)

    fun getHost2(): String = getApplication().getString(R.string.host2)

    fun setRetrofit(url: String) {
        // Retrofit rejects a base URL that does not end in a slash.
        service = Retrofit.Builder().baseUrl(url).addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build().create(ApiService::class.java)
    }
}
