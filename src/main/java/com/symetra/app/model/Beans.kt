/*
 * Models the JSON envelopes, where each top-level class wraps a "data" field. All of them are
 * Serializable, so DiskCache can store them with object streams. Gson fills fields without
 * Kotlin's null checks, so a missing field can be null even where the type says otherwise.
 */
package com.symetra.app.model

import java.io.Serializable

class AppItem(val id: String, val img: String?, val androidUrl: String) : Serializable

class AppList(val list: List<AppItem>) : Serializable

class SplashData(val data: AppList) : Serializable

class HomeDataBean(val data: AppList) : Serializable

class HotAppBean(val data: AppList) : Serializable

class HostBean(val data: Data) : Serializable {
    class Data(val url: String?) : Serializable
}

class Lable(val id: String, val name: String) : Serializable

class LableDataBean(val data: List<Lable>) : Serializable

class UpdateBean(val data: Data) : Serializable {
    class Data(val versionCode: Int, val versionName: String, val url: String) : Serializable
}

class InstallBean(val data: Int) : Serializable
