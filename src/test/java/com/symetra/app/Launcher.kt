/*
 * Starts the loading screen as a launcher intent and renders it to a PNG after six seconds.
 */
package com.symetra.app

import android.content.Intent
import android.graphics.*
import android.os.Looper
import com.symetra.app.ui.LoadingActivity
import java.io.File
import java.time.Duration
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Builds the activity with a MAIN/LAUNCHER intent, as the system starts it.
 */
fun launch(root: Boolean = true): LoadingActivity {
    val controller = Robolectric.buildActivity(LoadingActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
    // Set before setup, so onCreate already sees the task-root answer.
    shadowOf(controller.get()).setIsTaskRoot(root)
    return controller.setup().get()
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {

    @Test
    fun start() {
        val view = launch().window.decorView
        // Sleeping for real between 100 ms idles gives work on other threads time to post results
        // before the clock moves on; 60 steps make six seconds.
        repeat(60) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Needs the native graphics mode above for the drawn pixels to be real; the file goes
        // under target.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
