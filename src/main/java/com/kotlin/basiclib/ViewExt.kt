/*
 * Shortens click handling: the lambda receives the clicked view as its argument.
 */
package com.kotlin.basiclib

import android.view.View

fun View.click(action: (View) -> Unit) = setOnClickListener { action(it) }
