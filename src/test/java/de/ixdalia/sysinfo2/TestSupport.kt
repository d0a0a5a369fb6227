/*
 * Helpers shared by the Robolectric tests. addLauncherApp registers a package with
 * ShadowPackageManager so that queries for MAIN/LAUNCHER activities return it. sendBattery sends a
 * sticky battery intent, and select taps a bottom-navigation item. Both sendBattery and select
 * idle the main looper before they return, so receivers and posted fragment work have already run.
 */
package de.ixdalia.sysinfo2

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Installs an app with one launcher activity, labelled [label], whose APK is [apk]. */
fun addLauncherApp(context: Context, label: String, apk: File) {
    val app = ApplicationInfo().apply {
        // The package name comes from the label, so Clock becomes com.example.clock. Labels that
        // are equal once lowercased would clash.
        packageName = "com.example." + label.lowercase()
        // The apps tests read the backed-up and shared bytes from the APK file given here.
        sourceDir = apk.path
        publicSourceDir = apk.path
        nonLocalizedLabel = label
    }
    val activity = ActivityInfo().apply {
        packageName = app.packageName
        name = app.packageName + ".Main"
        applicationInfo = app
        nonLocalizedLabel = label
    }
    val pm = shadowOf(context.packageManager)
    pm.installPackage(PackageInfo().apply {
        packageName = app.packageName
        versionName = "1.0"
        applicationInfo = app
    })
    // The activity must be registered and given a launcher filter, or a query for launcher
    // activities would not return it.
    pm.addOrUpdateActivity(activity)
    pm.addIntentFilterForActivity(ComponentName(app.packageName, activity.name),
        IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
}

/** A sticky ACTION_BATTERY_CHANGED with these extras, as the system sends it. */
fun sendBattery(context: Context, level: Int, plugged: Int, health: Int, voltage: Int, temperature: Int) {
    // The broadcast is sticky, so a later registerReceiver with a null receiver still returns it.
    // Each call replaces the previous one.
    context.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
        .putExtra("level", level).putExtra("plugged", plugged).putExtra("health", health)
        .putExtra("voltage", voltage).putExtra("temperature", temperature))
    shadowOf(Looper.getMainLooper()).idle()
}

/** Taps a bottom-navigation item and runs what it posted. */
fun MainActivity.select(itemId: Int) {
    // Setting selectedItemId fires the item-selected listener, as a tap would.
    findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = itemId
    shadowOf(Looper.getMainLooper()).idle()
}
