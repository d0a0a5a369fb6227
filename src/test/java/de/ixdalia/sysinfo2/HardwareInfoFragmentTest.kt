/*
 * Opens MainActivity, which starts on the hardware screen, and checks what that screen shows. This
 * covers CPU, RAM, device and storage values, battery values with the text for each plugged and
 * health code, and the serial number after the phone-state permission is answered. Storage sizes
 * come from ShadowStatFs stats registered before the start. Battery values come from sticky
 * broadcasts sent by sendBattery. Expected CPU, RAM and serial values are read from a new
 * InfoExtractor, so the test follows whatever it returns.
 */
package de.ixdalia.sysinfo2

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.widget.ProgressBar
import android.widget.TextView
import de.ixdalia.sysinfo2.system_info.InfoExtractor
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowStatFs

@RunWith(RobolectricTestRunner::class)
class HardwareInfoFragmentTest {

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun showsTheHardwareValuesAndLoadsTheBanner() {
        // 262144 blocks × 4096 bytes = 1073741824 bytes, one GB as the screen counts it.
        val gigabyte = 262144 // blocks of ShadowStatFs.BLOCK_SIZE, 4096 bytes
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 40 * gigabyte, 15 * gigabyte, 15 * gigabyte)
        // Max storage is 40 + 8 = 48 GB and available is 15 + 1 = 16 GB. So the bar's max is 48
        // and its progress is the used 48 − 16 = 32.
        ShadowStatFs.registerStats(Environment.getRootDirectory(), 8 * gigabyte, 1 * gigabyte, 1 * gigabyte)
        val activity = start()

        assertEquals(InfoExtractor().cpuCoreCount().toString(), activity.text(R.id.cpu_cores))
        assertEquals(System.getProperty("os.arch"), activity.text(R.id.cpu_architecture_text))
        assertEquals(InfoExtractor().getTotalRAM()["Total_RAM"], activity.text(R.id.totalRAMText))
        assertEquals(Build.BRAND, activity.text(R.id.brandText))
        assertEquals(Build.MODEL, activity.text(R.id.modelText))
        assertEquals("48.0 GB", activity.text(R.id.maxStorageText))
        assertEquals("16.0 GB", activity.text(R.id.availableStorageText))
        val bar = activity.findViewById<ProgressBar>(R.id.storageProgressBar)
        assertEquals(48, bar.max)
        assertEquals(32, bar.progress)
        // The banner's loadAd call is logged under the AdView tag, which shows that the screen
        // requested an ad.
        assertTrue(ShadowLog.getLogsForTag("AdView").any { it.msg.startsWith("stand-in: loadAd") })
    }

    @Test
    fun showsEachBatteryStateAndHealth() {
        val activity = start()
        // The arguments are level, plugged, health, voltage and temperature. A temperature of 253
        // tenths is shown as 25.3 °C.
        sendBattery(activity, 80, 0, 2, 4100, 253)
        assertEquals("80%", activity.text(R.id.batteryLevelPercent))
        assertEquals("4100", activity.text(R.id.batteryVoltageText))
        assertEquals("25.3 °C", activity.text(R.id.batteryTempText))
        // Plugged -1 matches no known code and shows unknown, 0 means on battery, and 2 means
        // charging.
        for ((plugged, state) in listOf(-1 to R.string.unknown, 0 to R.string.batteryPowered, 2 to R.string.chargingPowered)) {
            sendBattery(activity, 80, plugged, 2, 4100, 253)
            assertEquals(activity.getString(state), activity.text(R.id.batteryStateText))
        }
        for ((health, text) in listOf(1 to R.string.batteryHealth_unknown, 2 to R.string.battery_good,
                3 to R.string.battery_overheat, 4 to R.string.battery_dead, 5 to R.string.battery_overvoltage,
                6 to R.string.batteryHealthFailure, 7 to R.string.battery_cold)) {
            sendBattery(activity, 80, 0, health, 4100, 253)
            assertEquals(activity.getString(text), activity.text(R.id.batteryHealthText))
        }
    }

    @Test
    fun asksForThePhoneStateAndShowsTheSerialOrUnknown() {
        // Denied runs first because granting on the application would carry over to every later
        // activity in this test.
        for (granted in listOf(false, true)) {
            val activity = start()
            val request = shadowOf(activity).lastRequestedPermission
            assertArrayEquals(arrayOf(Manifest.permission.READ_PHONE_STATE), request.requestedPermissions)
            if (granted) shadowOf(activity.application).grantPermissions(Manifest.permission.READ_PHONE_STATE)
            val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            // The answer is delivered by hand, since no dialog answers the request under
            // Robolectric.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
            val expected = if (granted) InfoExtractor().serialNumber(activity) else "unknown"
            assertEquals(expected, activity.text(R.id.serialNumberText))
        }
    }
}
