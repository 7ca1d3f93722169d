/*
 * Counts down by reposting itself each second. With 3 it shows 3, 2 and 1, then calls onFinish one
 * second after showing 1; zero or a negative value calls it at once.
 */
package com.symetra.app.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

class CountDownView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {

    fun coundDown(seconds: Int, onFinish: () -> Unit) {
        if (seconds > 0) {
            text = seconds.toString()
            postDelayed({ coundDown(seconds - 1, onFinish) }, 1000)
        } else {
            onFinish()
        }
    }
}
