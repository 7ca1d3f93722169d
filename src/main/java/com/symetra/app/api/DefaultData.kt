package com.symetra.app.api

import com.symetra.app.model.AppItem
import com.symetra.app.model.AppList
import com.symetra.app.model.HomeDataBean
import com.symetra.app.model.HostBean
import com.symetra.app.model.HotAppBean
import com.symetra.app.model.LableDataBean
import com.symetra.app.model.SplashData

object DefaultData {

    fun getHomeCategory() = HomeDataBean(AppList(emptyList()))

    fun getDefaultHost() = HostBean(HostBean.Data(ApiClient.getHost2()))

    fun getLableList() = LableDataBean(emptyList())

    fun getStartData() = SplashData(AppList(listOf(AppItem("0", null, null, ""))))

    fun getHotAppListByLable(cid: String) = HotAppBean(AppList(emptyList()))
}
