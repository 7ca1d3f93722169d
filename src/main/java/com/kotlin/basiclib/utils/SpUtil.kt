/*
 * Stores strings in a private preferences file named "sp". The file is looked up through
 * getApplication on every access, so it needs BaseApplication.onCreate to have run; saves go
 * through apply, which writes asynchronously.
 */
package com.kotlin.basiclib.utils

import android.content.Context
import com.symetra.baselib.base.getApplication

object SpUtil {

    private val sp get() = getApplication().getSharedPreferences("sp", Context.MODE_PRIVATE)

    fun getString(key: String, default: String? = null): String? = sp.getString(key, default)

    fun saveValue(key: String, value: String?) = sp.edit().putString(key, value).apply()
}
