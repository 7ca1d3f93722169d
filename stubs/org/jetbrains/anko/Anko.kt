// Stand-in for the Anko library, which no registry here serves: only the calls LoadingActivity makes.
package org.jetbrains.anko

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

fun Context.toast(message: CharSequence) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

inline fun <reified T : Activity> Activity.startActivity() = startActivity(Intent(this, T::class.java))

/**
 * Unlike Anko's browse, takes no newTask flag; both return false without a handler.
 */
fun Context.browse(url: String): Boolean = try {
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    true
} catch (e: ActivityNotFoundException) {
    false
}
