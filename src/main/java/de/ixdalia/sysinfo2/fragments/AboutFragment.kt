package de.ixdalia.sysinfo2.fragments

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import de.ixdalia.sysinfo2.R

/**
 * Internal so HardwareInfoFragment can use these bundle keys from this file.
 */
internal const val ARG_PARAM1 = "param1"
internal const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [AboutFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class AboutFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null


    /**
     * Arguments come from the bundle set in newInstance; without arguments both values stay null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.activity_about, container, false)
    }

    /**
     * Forwards to the host while attached; after onDetach the call does nothing.
     */
    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    /**
     * The host must implement OnFragmentInteractionListener, otherwise attaching fails with a
     * RuntimeException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so the fragment keeps no reference to an activity it has left.
        listener = null
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    private fun onTwitterClick() {
        // startActivity throws ActivityNotFoundException if no installed app handles this VIEW
        // intent.
        val launchBrowser = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.twitter_link)))
        startActivity(launchBrowser)
    }


    private fun onWebsiteClick() {
        val launchBrowser = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.website_link)))
        startActivity(launchBrowser)
    }


    private fun onDevPageClick() {
        val launchBrowser =
            Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.google_play_link)))
        startActivity(launchBrowser)
    }

    override fun onStart() {
        super.onStart()

        // The view is non-null here because onCreateView returned the inflated layout before
        // onStart runs.
        val versionTextView = view!!.findViewById<TextView>(R.id.versionTextAboutLayout)
        val versionName = "1.2"
        versionTextView.text = "Version $versionName"

        // Set on every onStart; each call replaces the earlier listener, so clicks are not
        // doubled.
        view!!.findViewById<Button>(R.id.twitter_button)
            .setOnClickListener { onTwitterClick() }
        view!!.findViewById<Button>(R.id.web_button)
            .setOnClickListener { onWebsiteClick() }
        view!!.findViewById<Button>(R.id.google_play_button)
            .setOnClickListener { onDevPageClick() }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment AboutFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            AboutFragment().apply {
                // Values go into the arguments bundle, which the framework keeps across
                // recreation, rather than into fields.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
