/*
 * Shows a device hardware summary screen. On each start it fills text views with CPU, RAM, storage
 * and build details read through InfoExtractor and InfoExtractorJava, registers a receiver for
 * battery-change broadcasts and asks for the phone-state permission. The receiver pulls level,
 * plug state, health, voltage and temperature out of each broadcast and hands them to
 * updateBatteryLevel, which writes them into the view; because onStop unregisters it, it is live
 * only between onStart and onStop. The permission result decides whether the serial-number field
 * is filled from InfoExtractor or set to "unknown", and a banner ad is loaded once the view
 * exists.
 */
package de.ixdalia.sysinfo2.fragments

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.BatteryManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

import de.ixdalia.sysinfo2.R
import de.ixdalia.sysinfo2.system_info.InfoExtractor
import de.ixdalia.sysinfo2.system_info.InfoExtractorJava

/**
 * A simple [Fragment] subclass.
 * Activities that contain this fragment must implement the
 * [HardwareInfoFragment.OnFragmentInteractionListener] interface
 * to handle interaction events.
 * Use the [HardwareInfoFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class HardwareInfoFragment : Fragment() {

    /**
     * Returns the same receiver instance that onStart registers and onStop unregisters, so callers
     * get the registered object and not a copy.
     */
    fun getBatteryReceiver(): BroadcastReceiver {
        return batteryReceiver
    }

    private var batteryHealth: Int = 0
    private var batteryTemp: Int = 0

    /**
     * Passed to requestPermissions in onStart and matched in onRequestPermissionsResult; the two
     * uses must stay equal or the result is ignored.
     */
    private val MY_PERMISSIONS_REQUEST_READ_PHONE_STATE : Int = 253

    private var param1: String? = null
    private var param2: String? = null
    /**
     * Set in onAttach and cleared in onDetach, so forwarding through it happens only while the
     * fragment is attached.
     */
    private var listener: OnFragmentInteractionListener? = null
    private val batteryReceiver:BroadcastReceiver = object : BroadcastReceiver(){
        override fun onReceive(context: Context?, intent: Intent?) {
            // Each value is nullable only because the intent may be null; in that case every
            // argument reaches updateBatteryLevel as null, otherwise getIntExtra supplies the
            // given default for a missing extra.
            val batteryLevelSystem : Int? = intent?.getIntExtra("level",0)
            // The default of -1 keeps a missing extra apart from 0, which means unplugged;
            // updateBatteryLevel shows unknown for -1.
            val batteryStatus : Int? = intent?.getIntExtra("plugged",-1)
            val batteryHealth : Int? = intent?.getIntExtra("health",0)
            val voltageLevel : Int? = intent?.getIntExtra("voltage",0)
            val temperatureLevel : Int? = intent?.getIntExtra("temperature",0)
            //create function for displaying the value and update ui
            updateBatteryLevel(batteryLevelSystem,batteryStatus,batteryHealth,voltageLevel,temperatureLevel)
        }

    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments exist only when the fragment was built through newInstance; otherwise both
        // params stay null.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
        // Initializes the ads SDK here, before onViewCreated loads the banner.
        MobileAds.initialize(requireContext(),"ca-app-pub-0000000000000000~0000000000")

    }

    /**
     * The inflated layout must contain every view id that later code looks up with
     * requireView().findViewById; passing false leaves attaching to container to the fragment
     * manager.
     */
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_hardware_info, container, false)
    }


    // TODO: Rename method, update argument and hook method into UI event
    fun onButtonPressed(uri: Uri) {
        // Does nothing while detached, since listener is null then.
        listener?.onFragmentInteraction(uri)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initializeAds()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throwing here makes a host without the listener fail at attach time instead of silently
        // dropping interactions.
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onStart() {
        super.onStart()
        // onStart runs after onCreateView has returned a view, so the requireView calls inside
        // setDataValues find the layout.
        setDataValues()
        val ifilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // Battery-changed is a sticky broadcast, so registering delivers the current battery state
        // to the receiver right away, without waiting for the next change.
        requireActivity().registerReceiver(batteryReceiver,ifilter)
        // The fragment's own request, so the result comes back to onRequestPermissionsResult here.
        requestPermissions(arrayOf(Manifest.permission.READ_PHONE_STATE), MY_PERMISSIONS_REQUEST_READ_PHONE_STATE)


    }

    /**
     * Each call builds fresh extractors and reads every value again. The storage bar uses whole
     * gigabytes truncated separately: with 64.9 total and 20.4 available, max is 64 and progress
     * is 64 - 20 = 44.
     */
    private fun setDataValues(){
        val infoExtractor: InfoExtractor = InfoExtractor()
        val infoExtractorJava : InfoExtractorJava = InfoExtractorJava()


        // cpuModel and getTotalRAM return maps, and the text comes from the entry under the given
        // key.
        requireView().findViewById<TextView>(R.id.cpu_manufacturer_hardware).setText(infoExtractor.cpuModel().get("cpu_model"))

        requireView().findViewById<TextView>(R.id.totalRAMText).setText(infoExtractor.getTotalRAM()["Total_RAM"])

        requireView().findViewById<TextView>(R.id.maxStorageText).setText(infoExtractor.getTotalStorageSize().toString() + " GB" )
        requireView().findViewById<TextView>(R.id.availableStorageText).setText(infoExtractor.getAvailableStorageSize().toString() + " GB")
        requireView().findViewById<ProgressBar>(R.id.storageProgressBar).max = infoExtractor.getTotalStorageSize().toInt()
        requireView().findViewById<ProgressBar>(R.id.storageProgressBar).progress = infoExtractor.getTotalStorageSize().toInt()- infoExtractor.getAvailableStorageSize().toInt()


        requireView().findViewById<TextView>(R.id.cpu_cores).setText(infoExtractor.cpuCoreCount().toString())
        requireView().findViewById<TextView>(R.id.cpu_architecture_text).setText(infoExtractor.Architecture())
        // The frequencies are shown as the raw numbers with an Hz suffix; no unit conversion
        // happens here.
        requireView().findViewById<TextView>(R.id.maxFrequencyText).setText(infoExtractorJava.getMaxCPUFrequency().toString() + " Hz")

        requireView().findViewById<TextView>(R.id.minFrequencyText).setText(infoExtractorJava.getMinCPUFrequency().toString() + " Hz")


        requireView().findViewById<TextView>(R.id.boardText).setText(infoExtractor.getBoard())
        requireView().findViewById<TextView>(R.id.brandText).setText(infoExtractor.getBrand())
        requireView().findViewById<TextView>(R.id.deviceText).setText(infoExtractor.getDevice())

        requireView().findViewById<TextView>(R.id.manufacturerText).setText(infoExtractor.getManufacturer())
        requireView().findViewById<TextView>(R.id.modelText).setText(infoExtractor.getModel())
        requireView().findViewById<TextView>(R.id.productText).setText(infoExtractor.getProduct())
        requireView().findViewById<TextView>(R.id.hardwareText).setText(infoExtractor.getHardware())


    }

    /**
     * Called only from the granted branch of onRequestPermissionsResult, so serialNumber runs
     * after READ_PHONE_STATE was granted.
     */
    private fun getSerialNumber(){
        val infoExtractor : InfoExtractor = InfoExtractor()
        requireView().findViewById<TextView>(R.id.serialNumberText).setText(infoExtractor.serialNumber(requireContext()))

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            MY_PERMISSIONS_REQUEST_READ_PHONE_STATE ->{
                // Only the first result is checked because one permission is requested; an empty
                // array, as when the request is cancelled, falls to the else branch.
                if (!grantResults.isEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted yay! do task
                    getSerialNumber()

                } else {
                    // permission denied, boo! Disable the functionality

                    requireView().findViewById<TextView>(R.id.serialNumberText).text = "unknown"

                }
                // Any other request code falls through and leaves the view unchanged.
                return
            }
        }


    }

    /**
     * Called from the receiver on every battery broadcast. Level and voltage are shown as
     * received, with % appended to the level, and a null argument prints as the text null.
     */
    private fun updateBatteryLevel(levelSystem : Int?,currentStatus:Int?, health: Int?, voltage: Int?, temperature:Int?){

        requireView().findViewById<TextView>(R.id.batteryLevelPercent).setText("$levelSystem%")

        requireView().findViewById<TextView>(R.id.batteryVoltageText).setText("$voltage")

        // A missing plug extra (-1) shows unknown and 0 shows battery power; any other value,
        // including null, lands in the last branch and shows charging.
        if(currentStatus != null && currentStatus == -1){

            requireView().findViewById<TextView>(R.id.batteryStateText).setText(getString(R.string.unknown))

        } else if (currentStatus != null && currentStatus == 0){

            requireView().findViewById<TextView>(R.id.batteryStateText).setText(getString(R.string.batteryPowered))

        } else {

            requireView().findViewById<TextView>(R.id.batteryStateText).setText(getString(R.string.chargingPowered))
        }

        // map the battery health codes to their descriptions
        if(health != null && health == BatteryManager.BATTERY_HEALTH_COLD){
            // Any other value, such as the default 0, leaves the previous text in place.
            requireView().findViewById<TextView>(R.id.batteryHealthText).setText(getString(R.string.battery_cold))
        }
        // These checks are independent, but each compares against a different constant, so at most
        // one of them sets the text.
        if (health != null && health == BatteryManager.BATTERY_HEALTH_GOOD){
            requireView().findViewById<TextView>(R.id.batteryHealthText).setText(getString(R.string.battery_good))
        }
        if (health != null && health == BatteryManager.BATTERY_HEALTH_OVERHEAT ){
            requireView().findViewById<TextView>(R.id.batteryHealthText).setText(getString(R.string.battery_overheat))
        }
        if(health != null && health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE){
            requireView().findViewById<TextView>(R.id.batteryHealthText).setText(getString(R.string.battery_overvoltage))
        }
        if (health != null && health == BatteryManager.BATTERY_HEALTH_DEAD ){
            requireView().findViewById<TextView>(R.id.batteryHealthText).setText(getString(R.string.battery_dead))
        }
        if(health != null && health == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE){
            requireView().findViewById<TextView>(R.id.batteryHealthText).setText(getString(R.string.batteryHealthFailure))
        }
        if( health != null && health == BatteryManager.BATTERY_HEALTH_UNKNOWN){
            requireView().findViewById<TextView>(R.id.batteryHealthText).setText(getString(R.string.batteryHealth_unknown))
        }
        // temperature is reported in tenths of a degree
        if (temperature != null) {
            // A reported 315 becomes 31.5 °C; a null temperature leaves the previous text.
            requireView().findViewById<TextView>(R.id.batteryTempText).setText((temperature / 10.0).toString() + " °C")
        }
    }


    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onStop() {
        super.onStop()
        // Undoes the registration made in onStart, so the receiver never touches the view while
        // the fragment is stopped and a later onStart can register again.
        requireActivity().unregisterReceiver(batteryReceiver)
    }



    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    interface OnFragmentInteractionListener {
        // TODO: Update argument type and name
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment HardwareInfoFragment.
         */
        // TODO: Rename and change types and number of parameters
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                HardwareInfoFragment().apply {
                    // Storing the params in the arguments bundle lets them survive fragment
                    // recreation; onCreate reads them back under the same keys.
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }

    private fun initializeAds(){
        val adRequest = AdRequest.Builder().build()

        // Both view and the ad view may be null, and then no ad is requested; onViewCreated calls
        // this after the view is set.
        val mAdview : AdView? = view?.findViewById(R.id.hardwareAdTop)
        mAdview?.loadAd(adRequest)

    }
}
