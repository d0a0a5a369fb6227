/*
 * Draws each screen for a person to look at rather than asserting anything. NATIVE graphics mode
 * makes Robolectric render real pixels, so the saved PNGs show the laid-out views. After each
 * selection, the window's decorView is drawn into a bitmap of its own size, and the texts of the
 * fragment container are printed depth first.
 */
package de.ixdalia.sysinfo2

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.io.File
import java.util.concurrent.Executor

/**
 * The start command (README): starts MainActivity, with one app and a battery added, opens each
 * screen from the bottom navigation, prints its title and texts and writes target/screens/<n>.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShowScreens {

    @Test
    fun show() {
        // Background work runs inline, so the apps list is filled before its screen is drawn.
        ShadowPausedAsyncTask.overrideExecutor(Executor { it.run() })
        val context = RuntimeEnvironment.getApplication()
        // The APK's content is only three bytes, which is enough for the card to exist.
        val apk = File(Environment.getExternalStorageDirectory(), "clock.apk").apply { writeText("apk") }
        addLauncherApp(context, "Clock", apk)
        sendBattery(context, 80, 0, 2, 4100, 253)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // This is a relative path, so it resolves against the working directory of the test run.
        File("target/screens").mkdirs()
        for ((name, item) in listOf("hardware" to R.id.navigation_hardware, "software" to R.id.navigation_software,
                "temperature" to R.id.navigation_temperature, "about" to R.id.navigation_about, "apps" to R.id.navigation_apps)) {
            activity.select(item)
            val root = activity.window.decorView
            println("== " + activity.supportActionBar?.title)
            printTexts(activity.findViewById(R.id.mainFragmentContainer))
            // createBitmap rejects a zero width or height, so this relies on setup() having laid
            // out the window.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File("target/screens/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    private fun printTexts(view: View) {
        if (view is TextView) println("  " + view.text)
        // The method recurses through every child. Buttons are TextViews too, so their labels are
        // printed as well.
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
