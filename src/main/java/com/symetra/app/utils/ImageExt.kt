/*
 * Shows the resource at once, and Picasso replaces it only when a URL is given.
 */
package com.symetra.app.utils

import android.widget.ImageView
import com.squareup.picasso.Picasso

fun ImageView.withDefaultPhoto(url: String?, resId: Int) {
    setImageResource(resId)
    if (!url.isNullOrEmpty()) Picasso.with(context).load(url).placeholder(resId).into(this)
}
