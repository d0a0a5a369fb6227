package de.ixdalia.sysinfo2.fragments

import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import de.ixdalia.sysinfo2.R
import java.io.File

/**
 * Shows the battery temperature and the temperature of each readable thermal zone.
 */
class TemperatureInfoFragment : Fragment() {

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_temperature_info, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Registering no receiver returns the sticky battery intent, or null when there is none.
        val battery: Intent? = requireActivity().registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        // temperature is reported in tenths of a degree
        requireView().findViewById<TextView>(R.id.batteryTemperatureText).text =
            if (battery == null) getString(R.string.unknown)
            else (battery.getIntExtra("temperature", 0) / 10.0).toString() + " °C"

        // Each zone's temp is in millidegrees; zones whose type or temp can't be read are left out.
        val zones = File("/sys/class/thermal").listFiles { file -> file.name.startsWith("thermal_zone") }.orEmpty().sorted()
            .mapNotNull { zone ->
                runCatching { File(zone, "type").readText().trim() + ": " + File(zone, "temp").readText().trim().toInt() / 1000.0 + " °C" }.getOrNull()
            }
        requireView().findViewById<TextView>(R.id.thermalZonesText).text =
            if (zones.isEmpty()) getString(R.string.unknown) else zones.joinToString("\n")
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }
}
