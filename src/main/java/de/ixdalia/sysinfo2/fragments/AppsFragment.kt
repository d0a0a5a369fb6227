package de.ixdalia.sysinfo2.fragments

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.ixdalia.sysinfo2.IO.FileManager
import de.ixdalia.sysinfo2.R
import de.ixdalia.sysinfo2.adapters.AppRecyclerAdapter
import java.io.File
import java.io.IOException

/**
 * Top-level, so these are shared by every AppsFragment instance and reassigned each time a view is
 * created.
 */
private lateinit var recyclerView: RecyclerView
private lateinit var viewAdapter: RecyclerView.Adapter<*>
private lateinit var viewManager: RecyclerView.LayoutManager
/**
 * Top-level, so the list outlives any single fragment; the adapter holds this same list.
 */
private var dataset = ArrayList<ResolveInfo>()
/**
 * Top-level declarations, so this state is shared by every AppsFragment instance in the process.
 */
private var MY_PERMISSIONS_REQUEST_WRITE_EXT_STORAGE = 255

class AppsFragment : Fragment(), AppRecyclerAdapter.OnCardClickListener, AppRecyclerAdapter.OnLongClickListener, AppRecyclerAdapter.OnImageClickListener {
    override fun onCardClick(cardData: ResolveInfo?) {

    }

    override fun onImageClick(cardData: ResolveInfo?) {

    }

    override fun onCardLongClick(cardData: ResolveInfo?) {

    }

    override fun onBackupClick(apkFile: File?, appName: String?, versionName: String?, versionCode: String?) {
        // A backup starts only when all four values are present; otherwise the click is ignored.
        if (appName != null && apkFile != null && versionCode != null && versionName != null) {
            AppBackup().execute(CopyData(appName, apkFile, versionCode, versionName))
        }
    }

    interface OnBackupClickListener {
        fun onBackupClickPermission()
    }

    // Written by AppBackup in the background so onPostExecute can name the app in its toast.
    private var appName: String = "" //for file management

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_apps, container, false)

        //init adapter
        viewManager = LinearLayoutManager(context)
        // The fragment serves as the card, long-click and image listener.
        viewAdapter = AppRecyclerAdapter(dataset, this, this, this, context)
        recyclerView = view.findViewById<RecyclerView>(R.id.appRecycler).apply {
            // use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            setHasFixedSize(true)

            // use a linear layout manager
            layoutManager = viewManager

            // specify an viewAdapter
            adapter = viewAdapter
        }

        // Runs on every view creation, so the list is reloaded whenever the fragment's view is
        // rebuilt.
        AppLoad().execute()

        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()

    }

    override fun onStart() {
        super.onStart()
        //request writing permission if not given yet
        if (ContextCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            //we need permission to export -> explain to user and request
            Log.d("no permission for ext", "building alert..")
            // True after an earlier denial, so the user sees the explanation before the system
            // prompt is shown again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    requireActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                val builder = AlertDialog.Builder(requireContext())
                //build explaining alert
                builder.setTitle(getString(R.string.storage_perm_title))
                builder.setMessage(getString(R.string.storage_perm_message))

                //set button
                builder.setPositiveButton(getString(R.string.ok)) { dialogInterface: DialogInterface, i: Int
                    ->

                    //request
                    ActivityCompat.requestPermissions(
                        requireActivity(),
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        MY_PERMISSIONS_REQUEST_WRITE_EXT_STORAGE
                    )
                }

                // The request is made only when the user taps OK; dismissing the dialog makes no
                // request.
                builder.show()
            } else {
                //just request permission
                ActivityCompat.requestPermissions(
                    requireActivity(),
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    MY_PERMISSIONS_REQUEST_WRITE_EXT_STORAGE
                )
            }
        }
    }

    //helper function to get all apps on the system
    private fun getApps() {
        //query apps
        val mainIntent = Intent(Intent.ACTION_MAIN, null)
        // Only activities with a launcher entry are listed, one ResolveInfo each, so an app with
        // two launcher icons shows up twice.
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER)
        // Nothing is loaded once the fragment has left its activity.
        val activity = activity ?: return
        val pm = activity.packageManager
        val appList = pm.queryIntentActivities(mainIntent, 0)

        //update data on the main thread, where the recycler reads it, and tell the adapter at once
        activity.runOnUiThread {
            dataset.clear()
            // Clearing first means a reload replaces the list instead of appending duplicates.
            dataset.addAll(appList)
            viewAdapter.notifyDataSetChanged()
        }
    }

    //handles permission result callback
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        //check if the request code matches, else return
        if (requestCode != MY_PERMISSIONS_REQUEST_WRITE_EXT_STORAGE) return
        //result is read but not acted upon
        val granted = if (grantResults.size != 0) grantResults[0]
        else -1
    }

    // Inner so it can call getApps, which needs the fragment's activity.
    private inner class AppLoad : AsyncTask<Void, Void, Void>() {

        override fun doInBackground(vararg params: Void?): Void? {
            getApps()

            return null
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)

            // Runs on the main thread after loading, telling the adapter that the shared list has
            // changed.
            viewAdapter.notifyDataSetChanged()
        }
    }

    // Bundles the four backup values into the single parameter type AsyncTask accepts.
    private inner class CopyData(val appName: String, val file: File, val versionCode: String, val versionName: String)

    private inner class AppBackup : AsyncTask<CopyData, Void, Void>() {
        // Taken at the click, so the copy and its toast still work if the fragment leaves meanwhile.
        private val appContext = requireContext().applicationContext

        override fun onPreExecute() {
            super.onPreExecute()
            // Shown before copying starts, on the main thread.
            Toast.makeText(requireContext(), getString(R.string.copyApk), Toast.LENGTH_SHORT).show()
        }

        override fun doInBackground(vararg params: CopyData?): Void? {
            // Only the first parameter is used; any further CopyData values are ignored.
            val file: File? = params[0]?.file
            val appName = params[0]?.appName
            val versionCode = params[0]?.versionCode
            val versionName = params[0]?.versionName

            this@AppsFragment.appName = appName ?: "App"

            val fm = FileManager()
            // For example, appName "Clock" gives "<external storage>/SysBox/apk/Clock.apk".
            val dest =  File(Environment.getExternalStorageDirectory().path + "/SysBox/apk/" + appName + ".apk")
            dest.parentFile?.mkdirs()
            try {
                fm.copyFile(file, dest, appContext)
            } catch (e: IOException) {
                // A failed copy cancels the task, so onPostExecute's success toast is not shown.
                cancel(false)
            }

            return null
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            // Uses the name stored in doInBackground, falling back to "App".
            Toast.makeText(appContext, appName + " " + appContext.getString(R.string.saveSuccess), Toast.LENGTH_SHORT).show()
        }
    }
}
