/*
 * Hosts one fragment container and swaps five info screens into it from a bottom navigation bar.
 * onCreate inflates the layout, installs the toolbar, wires the navigation listener and adds the
 * hardware screen only on a fresh start. Each navigation tap maps the item id to a tag string, and
 * changeFragment uses that tag both to find an existing fragment and to label its replacement, so
 * the tags must stay unique. Every switch is pushed onto the back stack and updates the toolbar
 * title, while the back key is overridden to do nothing.
 */
package de.ixdalia.sysinfo2

import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import de.ixdalia.sysinfo2.fragments.AboutFragment
import de.ixdalia.sysinfo2.fragments.AppsFragment
import de.ixdalia.sysinfo2.fragments.HardwareInfoFragment
import de.ixdalia.sysinfo2.fragments.SoftwareInfoFragment
import de.ixdalia.sysinfo2.fragments.TemperatureInfoFragment

/**
 * Implements the fragments' listener interfaces because a fragment such as AboutFragment throws
 * from onAttach when its host activity does not implement its interface.
 */
class MainActivity : AppCompatActivity(), HardwareInfoFragment.OnFragmentInteractionListener, SoftwareInfoFragment.OnFragmentInteractionListener, TemperatureInfoFragment.OnFragmentInteractionListener, AboutFragment.OnFragmentInteractionListener {
    override fun onFragmentInteraction(uri: Uri) {
        TODO("not implemented")
    }

    //bottom nav listener...changes displayed fragment
    private val mOnNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        when (item.itemId) {
            // Each handled item returns true so the bar shows it as selected; the tag passed picks
            // which branch of changeFragment runs.
            R.id.navigation_hardware -> {
                changeFragment(HARDWAREINFO)
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_software -> {
                changeFragment(SOFTWAREINFO)
                return@OnNavigationItemSelectedListener true
            }

            R.id.navigation_temperature -> {
                changeFragment(TEMPERATUREINFO)
                return@OnNavigationItemSelectedListener true
            }

           R.id.navigation_about-> {
               changeFragment(ABOUTINFO)
                return@OnNavigationItemSelectedListener true
            }

            R.id.navigation_apps -> {
                changeFragment(APPSINFO)
                return@OnNavigationItemSelectedListener true
            }
        }
        // Returning false for an unknown item id tells the bar not to select it, and no fragment
        // changes.
        false
    }

    //tags
    private val HARDWAREINFO = "hardwareInfoFragment"
    /**
     * These tags are the keys given to add and replace and later passed to findFragmentByTag; two
     * screens sharing a tag would make changeFragment mistake one for the other.
     */
    private val SOFTWAREINFO = "softwareInfoFragment"
    private val TEMPERATUREINFO = "temperatureInfoFragment"
    private val ABOUTINFO = "aboutFragment"
    private val APPSINFO = "appInfo"

    private val MY_PERMISSIONS_REQUEST_WRITE_EXT_STORAGE = 255

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        //toolbar
        val myToolbar: Toolbar = findViewById(R.id.main_toolbar)
        setSupportActionBar(myToolbar)
        val navigation = findViewById<BottomNavigationView>(R.id.navigation)
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)

        // The title set next matches the hardware screen added on a fresh start.
        initializeFragment(savedInstanceState)
        supportActionBar?.setTitle(R.string.hardware)
    }

    //load initial fragment
    private fun initializeFragment(savedInstanceState: Bundle?) {
        // If the layout has no container view, no fragment is added at all.
        if (findViewById<FrameLayout?>(R.id.mainFragmentContainer) != null) {
            // After recreation the FragmentManager restores its fragments from saved state, so
            // adding the first fragment again would put a second one in the container.
            if (savedInstanceState != null) {
                return
            }

            val firstFragment = HardwareInfoFragment()
            // The launching intent's extras become the hardware fragment's arguments; they may be
            // null.
            firstFragment.arguments = intent.extras
            supportFragmentManager
                .beginTransaction()
                .add(R.id.mainFragmentContainer, firstFragment, HARDWAREINFO)
                .commit()
        }
    }

    //handler to handle fragment change events
    private fun changeFragment(fragmentTag: String) {
        // Example: with hardware shown, tapping Software finds no fragment tagged
        // softwareInfoFragment, so a new SoftwareInfoFragment replaces the container content, a
        // back stack entry is recorded and the title becomes Software; tapping Software again
        // finds it visible and does nothing.
        if (fragmentTag == HARDWAREINFO) {
            //only replace if not already shown
            val fragment =
                supportFragmentManager.findFragmentByTag(HARDWAREINFO)
            // isVisible is true only while the fragment is added, not hidden and its view is
            // attached and shown, so a fragment that is found but not displayed is still replaced
            // by a new instance.
            if (fragment == null || !fragment.isVisible) {
                //create new fragment
                val newFragment = HardwareInfoFragment()

                //transaction
                val transaction = supportFragmentManager.beginTransaction()
                transaction.replace(R.id.mainFragmentContainer, newFragment, HARDWAREINFO)
                // replace removes whatever is in the container, and addToBackStack(null) records
                // the switch as an unnamed entry.
                transaction.addToBackStack(null)

                // commit schedules the transaction on the main thread instead of running it at
                // once, so the title below changes before the new fragment appears.
                transaction.commit()
                supportActionBar?.setTitle(R.string.hardware)
            }
        }
        if (fragmentTag == SOFTWAREINFO) {
            //only replace if not already shown
            val fragment =
                supportFragmentManager.findFragmentByTag(SOFTWAREINFO)
            if (fragment == null || !fragment.isVisible) {
                //create new fragment
                val newFragment = SoftwareInfoFragment()

                //transaction
                val transaction = supportFragmentManager.beginTransaction()
                transaction.replace(R.id.mainFragmentContainer, newFragment, SOFTWAREINFO)
                transaction.addToBackStack(null)

                transaction.commit()
                supportActionBar?.setTitle(R.string.software)
            }
        }
        if (fragmentTag == TEMPERATUREINFO) {
            //only replace if not already shown
            val fragment =
                supportFragmentManager.findFragmentByTag(TEMPERATUREINFO)
            if (fragment == null || !fragment.isVisible) {
                //create new fragment
                val newFragment = TemperatureInfoFragment()

                //transaction
                val transaction = supportFragmentManager.beginTransaction()
                transaction.replace(R.id.mainFragmentContainer, newFragment, TEMPERATUREINFO)
                transaction.addToBackStack(null)

                transaction.commit()
                supportActionBar?.setTitle(R.string.temperature)
            }
        }
        if (fragmentTag == ABOUTINFO) {
            //only replace if not already shown
            val fragment =
                supportFragmentManager.findFragmentByTag(ABOUTINFO)
            if (fragment == null || !fragment.isVisible) {
                //create new fragment
                val newFragment = AboutFragment()

                //transaction
                val transaction = supportFragmentManager.beginTransaction()
                transaction.replace(R.id.mainFragmentContainer, newFragment, ABOUTINFO)
                transaction.addToBackStack(null)

                transaction.commit()
                supportActionBar?.setTitle(R.string.about)
            }
        }
        if (fragmentTag == APPSINFO) {
            //only replace if not already shown
            val fragment =
                supportFragmentManager.findFragmentByTag(APPSINFO)
            if (fragment == null || !fragment.isVisible) {
                //create new fragment
                val newFragment = AppsFragment()

                //transaction
                val transaction = supportFragmentManager.beginTransaction()
                transaction.replace(R.id.mainFragmentContainer, newFragment, APPSINFO)
                transaction.addToBackStack(null)

                transaction.commit()
                supportActionBar?.setTitle("Apps")
            }
        }
    }

    //block backpress
    override fun onBackPressed() {
        //do nothing
    }

    private class PermissionInfo : AsyncTask<Void, Void, Void>() {
        override fun doInBackground(vararg params: Void?): Void? {
return null
        }
    }

}
