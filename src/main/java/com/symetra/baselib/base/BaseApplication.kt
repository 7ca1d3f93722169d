/*
 * Keeps the running Application in a file-level variable. Reading it before onCreate throws.
 */
package com.symetra.baselib.base

import android.app.Application

private lateinit var application: Application

fun getApplication() = application

class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        application = this
    }
}
