/*
 * Subscribes on the IO pool and delivers results by posting to the main looper's handler.
 */
package com.symetra.app.api

import android.os.Handler
import android.os.Looper
import io.reactivex.ObservableTransformer
import io.reactivex.schedulers.Schedulers

object RxSchedulers {

    private val main = Schedulers.from(Handler(Looper.getMainLooper())::post)

    fun <T> ioMain() = ObservableTransformer<T, T> { it.subscribeOn(Schedulers.io()).observeOn(main) }
}
