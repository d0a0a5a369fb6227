/*
 * Checks that SoftwareInfoFragment shows values from Build and InfoExtractor, and that
 * TemperatureInfoFragment reads the battery only when it starts.
 */
package de.ixdalia.sysinfo2

import android.os.Build
import android.widget.TextView
import de.ixdalia.sysinfo2.system_info.InfoExtractor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SoftwareAndTemperatureTest {

    private val activity: MainActivity by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun softwareShowsTheSystemValues() {
        activity.select(R.id.navigation_software)
        assertEquals(Build.VERSION.RELEASE, text(R.id.androidVersionText))
        // This value depends on the SDK level that Robolectric runs with.
        assertEquals("35", text(R.id.apiLevelText))
        assertEquals(Build.VERSION.SECURITY_PATCH, text(R.id.securityPatchText))
        assertEquals(InfoExtractor().getKernelVersion(), text(R.id.kernelText))
        assertEquals(Build.FINGERPRINT, text(R.id.fingerprintText))
    }

    @Test
    fun temperatureShowsTheBatteryOrUnknown() {
        activity.select(R.id.navigation_temperature)
        // No battery intent has been sent yet, so the screen shows unknown.
        assertEquals("unknown", text(R.id.batteryTemperatureText))
        sendBattery(activity, 80, 0, 2, 4100, 253)
        activity.select(R.id.navigation_about)
        // Leaving and coming back restarts the fragment, so onStart reads the sticky intent that
        // now exists: 253 tenths, shown as 25.3 °C.
        activity.select(R.id.navigation_temperature)
        assertEquals("25.3 °C", text(R.id.batteryTemperatureText))
    }
}
