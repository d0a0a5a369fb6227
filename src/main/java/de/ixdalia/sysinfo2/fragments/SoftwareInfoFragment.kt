/*
 * Fills the software screen of the app. onCreateView only inflates the layout, and onStart runs
 * once the view exists: it reads each value from a new InfoExtractor and writes it into its
 * TextView. The values are read again on every start, so coming back to this screen shows them
 * afresh. The API level and the preview SDK values are turned into strings with toString before
 * they are set.
 */
package de.ixdalia.sysinfo2.fragments

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import de.ixdalia.sysinfo2.R
import de.ixdalia.sysinfo2.system_info.InfoExtractor

/**
 * Shows the software values of [InfoExtractor], one TextView each.
 */
class SoftwareInfoFragment : Fragment() {

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_software_info, container, false)
    }

    override fun onStart() {
        super.onStart()
        // A new InfoExtractor is built on each start, and nothing is kept between starts.
        val infoExtractor: InfoExtractor = InfoExtractor()

        // requireView throws when no view exists. onStart comes after onCreateView has returned
        // the view, so each lookup below finds the inflated layout.
        requireView().findViewById<TextView>(R.id.androidVersionText).setText(infoExtractor.androidVersionName())
        requireView().findViewById<TextView>(R.id.apiLevelText).setText(infoExtractor.androidVersionCode().toString())
        requireView().findViewById<TextView>(R.id.securityPatchText).setText(infoExtractor.securityPatchLevel())
        requireView().findViewById<TextView>(R.id.kernelText).setText(infoExtractor.getKernelVersion())
        requireView().findViewById<TextView>(R.id.vmText).setText(infoExtractor.getVMNameAndVersion())
        requireView().findViewById<TextView>(R.id.bootloaderText).setText(infoExtractor.bootloader())
        requireView().findViewById<TextView>(R.id.buildIdText).setText(infoExtractor.getID())
        requireView().findViewById<TextView>(R.id.fingerprintText).setText(infoExtractor.getFingerprint())
        requireView().findViewById<TextView>(R.id.baseOsText).setText(infoExtractor.getBaseOS())
        requireView().findViewById<TextView>(R.id.codenameText).setText(infoExtractor.getCodename())
        requireView().findViewById<TextView>(R.id.incrementalText).setText(infoExtractor.getIncremental())
        requireView().findViewById<TextView>(R.id.previewSdkText).setText(infoExtractor.getPreviewSDK().toString())
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }
}
