/*
 * Turns a raw JSON envelope into a callback. It reads the numeric code and optional msg, and maps
 * the whole object onto clazz, so the data field lands in the bean.
 */
package com.symetra.app.api

import com.google.gson.Gson
import com.google.gson.JsonParser
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import okhttp3.ResponseBody

abstract class NetCallBack<T>(private val clazz: Class<T>) : Observer<ResponseBody> {

    abstract fun onResponse(code: Int, msg: String, t: T?)
    abstract fun onError()

    override fun onSubscribe(d: Disposable) {}
    override fun onComplete() {}
    override fun onError(e: Throwable) = onError()

    /**
     * For {"code":403,"msg":"denied"} this calls onResponse(403, "denied", bean with null data). A
     * body that is not a JSON object or has no code goes to onError instead.
     */
    override fun onNext(body: ResponseBody) {
        val (code, msg, t) = try {
            val json = JsonParser.parseString(body.string()).asJsonObject
            Triple(json["code"].asInt, json["msg"]?.asString.orEmpty(), Gson().fromJson(json, clazz))
        } catch (e: Exception) {
            // Returning here keeps onResponse from running after a parse failure.
            return onError()
        }
        onResponse(code, msg, t)
    }
}
