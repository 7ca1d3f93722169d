/*
 * Declares the GET endpoints as paths relative to the base URL set in ApiClient, so switching that
 * URL moves every call. Each call returns the raw body as an Observable, to be parsed by
 * NetCallBack and usually composed with RxSchedulers.ioMain.
 */
package com.symetra.app.api

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Query

interface ApiService {

    @GET("update") fun getUpdateVersionInfo(): Observable<ResponseBody>
    /**
     * All five values go out as query parameters; sign is expected to match the other values.
     */
    @GET("install") fun commitDownloadInfo(
        @Query("channel") channel: String, @Query("agent") agent: String, @Query("packet") packet: String,
        @Query("sign") sign: String, @Query("time") time: String
    ): Observable<ResponseBody>
    @GET("lable") fun getCateList(): Observable<ResponseBody>
    @GET("start") fun getStartAd(): Observable<ResponseBody>
    @GET("host") fun getAppHost(): Observable<ResponseBody>
    @GET("home") fun getHomeData(): Observable<ResponseBody>
    @GET("apps") fun getAppList(@Query("cid") cid: String): Observable<ResponseBody>
    /**
     * type is sent as a plain number, such as AdConfig values.
     */
    @GET("count") fun modifyDownloadCount(@Query("aid") aid: String, @Query("type") type: Int): Observable<ResponseBody>
}
