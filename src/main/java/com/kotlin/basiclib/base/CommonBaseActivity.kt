/*
 * Provides a template for activities. onCreate sets the layout from layoutId, then calls initView,
 * initData and start in that order, so subclasses can rely on views existing before data loading
 * and startup run. It also keeps one progress-dialog handle shared by the loading helpers.
 */
package com.kotlin.basiclib.base

import android.app.Activity
import android.app.ProgressDialog
import android.os.Bundle
import android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN

abstract class CommonBaseActivity : Activity() {

    private var loading: ProgressDialog? = null

    abstract fun layoutId(): Int
    abstract fun initView()
    abstract fun initData()
    abstract fun start()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId())
        initView()
        initData()
        start()
    }

    fun fullScreen() = window.setFlags(FLAG_FULLSCREEN, FLAG_FULLSCREEN)

    /**
     * Replaces the stored handle, so only the latest dialog can be dismissed below.
     */
    fun showLoadingDialog(cancelable: Boolean, message: String) {
        loading = ProgressDialog.show(this, null, message, true, cancelable)
    }

    /**
     * Does nothing if no dialog was ever shown.
     */
    fun dissmissLoading() = loading?.dismiss()
}
