/*
 * Checks MainActivity's navigation. The app starts on HardwareInfoFragment with the toolbar as
 * action bar. Each bottom-navigation item puts its fragment into mainFragmentContainer and sets
 * the title, and reselecting an item changes nothing. Back does not leave the hardware screen. The
 * about screen's version text is checked, and so are its three link buttons, through the
 * ACTION_VIEW intents they start. The activity is built lazily on first use, and JUnit makes a new
 * test instance per test, so each test gets its own activity.
 */
package de.ixdalia.sysinfo2

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import de.ixdalia.sysinfo2.fragments.AboutFragment
import de.ixdalia.sysinfo2.fragments.AppsFragment
import de.ixdalia.sysinfo2.fragments.HardwareInfoFragment
import de.ixdalia.sysinfo2.fragments.SoftwareInfoFragment
import de.ixdalia.sysinfo2.fragments.TemperatureInfoFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val activity: MainActivity by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }

    private fun shown() = activity.supportFragmentManager.findFragmentById(R.id.mainFragmentContainer)

    private fun title() = activity.findViewById<Toolbar>(R.id.main_toolbar).title.toString()

    @Test
    fun startsOnHardwareWithTheToolbarAsActionBar() {
        assertTrue(shown() is HardwareInfoFragment)
        assertEquals("Hardware", title())
        assertEquals("Hardware", activity.supportActionBar!!.title)
    }

    @Test
    fun eachNavigationItemShowsItsScreenAndBackDoesNothing() {
        // The user answers the phone-state request that the hardware screen made at the start.
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        // Hardware comes last, so back is pressed with the start screen showing.
        for ((item, screen, title) in listOf(
                Triple(R.id.navigation_software, SoftwareInfoFragment::class.java, "Software"),
                Triple(R.id.navigation_temperature, TemperatureInfoFragment::class.java, "Temperature"),
                Triple(R.id.navigation_about, AboutFragment::class.java, "About"),
                Triple(R.id.navigation_apps, AppsFragment::class.java, "Apps"),
                Triple(R.id.navigation_hardware, HardwareInfoFragment::class.java, "Hardware"))) {
            activity.select(item)
            assertTrue(screen.isInstance(shown()))
            assertEquals(title, title())
            // Tapping the shown item again keeps its screen and adds no back stack entry.
            val (fragment, entries) = shown() to activity.supportFragmentManager.backStackEntryCount
            activity.select(item)
            assertSame(fragment, shown())
            assertEquals(entries, activity.supportFragmentManager.backStackEntryCount)
        }
        // After every screen has been visited, back still leaves the hardware screen showing and
        // does not finish the activity.
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shown() is HardwareInfoFragment)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aboutShowsTheVersionAndOpensEachLink() {
        activity.select(R.id.navigation_about)
        assertEquals("Version 1.2", activity.findViewById<TextView>(R.id.versionTextAboutLayout).text.toString())
        for ((button, link) in listOf(R.id.twitter_button to R.string.twitter_link,
                R.id.web_button to R.string.website_link, R.id.google_play_button to R.string.google_play_link)) {
            activity.findViewById<Button>(button).performClick()
            // nextStartedActivity takes the oldest recorded start, so each pass sees the intent of
            // its own button.
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, started.action)
            assertEquals(activity.getString(link), started.dataString)
        }
    }
}
