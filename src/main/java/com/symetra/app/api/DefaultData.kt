/*
 * Builds fallback models for failed requests: empty lists, the second host, and a splash entry
 * with id "0", no image and an empty URL.
 */
package com.symetra.app.api

import com.symetra.app.model.*

object DefaultData {

    fun getHomeCategory() = HomeDataBean(AppList(emptyList()))

    fun getDefaultHost() = HostBean(HostBean.Data(ApiClient.getHost2()))

    fun getLableList() = LableDataBean(emptyList())

    fun getStartData() = SplashData(AppList(listOf(AppItem("0", null, ""))))

    fun getHotAppListByLable(cid: String) = HotAppBean(AppList(emptyList()))
}
