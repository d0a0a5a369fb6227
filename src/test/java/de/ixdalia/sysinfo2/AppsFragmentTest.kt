/*
 * Drives the apps screen of MainActivity under Robolectric with two added launcher apps: Clock,
 * with a 3000-byte APK, and Notes, whose APK file is never written. The app itself also lists as
 * SysInfo. Background work runs through ShadowPausedAsyncTask. addApps makes it run inline, while
 * holdBackgroundWork collects it so a test can run it on another thread or after the activity is
 * rebuilt. The tests tap card buttons and check the share intent, the APK backup under SysBox/apk,
 * the progress broadcasts, the toasts and the storage permission request.
 */
package de.ixdalia.sysinfo2

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import de.ixdalia.sysinfo2.IO.FileManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class AppsFragmentTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * This is Clock's APK, and its bytes are what every share and backup check compares against.
     */
    private val clock = File(context.filesDir, "clock.apk")

    @Before
    fun addApps() {
        // Runs each background task at once on the calling thread, so the app list has loaded when
        // setup() returns, unless a test replaces the executor.
        ShadowPausedAsyncTask.overrideExecutor(Executor { it.run() })
        // Writes 3000 bytes, which is not a multiple of 1024, so the backup's last progress step
        // is partial (1024, 2048, then 3000).
        clock.writeBytes(ByteArray(3000) { it.toByte() })
        addLauncherApp(context, "Clock", clock)
        // notes.apk is never created, so any read of it fails, which
        // aFailedBackupIsNotReportedAsSaved relies on.
        addLauncherApp(context, "Notes", File(context.filesDir, "notes.apk"))
    }

    /** Background work waits in the returned list instead of running. */
    private fun holdBackgroundWork() = mutableListOf<Runnable>().also { pending ->
        ShadowPausedAsyncTask.overrideExecutor(Executor { pending.add(it) })
    }

    /**
     * setup() takes the activity through create, start, resume and visible before the apps item is
     * selected.
     */
    private fun openApps() = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        .apply { select(R.id.navigation_apps) }

    /**
     * Keys each card by the text of its name view. Only children currently attached to the
     * RecyclerView are included.
     */
    private fun MainActivity.cards(): Map<String, View> {
        val recycler = findViewById<RecyclerView>(R.id.appRecycler)
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }
            .associateBy { it.findViewById<TextView>(R.id.appNameTextView).text.toString() }
    }

    @Test
    fun listsEachLauncherActivityAsACard() {
        // SysInfo is the app under test, which the same launcher query also finds.
        assertEquals(setOf("Clock", "Notes", "SysInfo"), openApps().cards().keys)
    }

    @Test
    fun sharesTheApkTypedByItsExtension() {
        // Registers the apk extension so the test can check that the share type is looked up from
        // the file's extension.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("apk", "application/vnd.android.package-archive")
        val activity = openApps()
        activity.cards().getValue("Clock").findViewById<Button>(R.id.shareButton).performClick()
        // The share button starts a chooser that wraps the actual ACTION_SEND intent.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("application/vnd.android.package-archive", send.type)
        // The read grant lets the chosen app open the content URI without its own access to the
        // file.
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val stream = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("content", stream.scheme)
        // Reading through the content resolver must yield Clock's exact bytes, so the URI serves
        // the APK itself.
        assertArrayEquals(clock.readBytes(), context.contentResolver.openInputStream(stream)!!.readBytes())
    }

    @Test
    fun changesTheListOnlyOnTheMainThread() {
        // Replaces addApps' inline executor, so the app load is held back until the test runs it.
        val pending = holdBackgroundWork()
        addLauncherApp(context, "Maps", File(context.filesDir, "maps.apk"))
        val activity = openApps()
        val adapter = activity.findViewById<RecyclerView>(R.id.appRecycler).adapter!!
        val shown = adapter.itemCount

        // single() also checks that exactly one task was held. It runs on its own thread, and the
        // adapter count must not change until the main looper handles what that task posted.
        Thread(pending.single()).apply { start(); join() }
        assertEquals(shown, adapter.itemCount)
        shadowOf(Looper.getMainLooper()).idle()

        // Maps shows up only after the main looper has run the posted update.
        assertEquals(setOf("Clock", "Maps", "Notes", "SysInfo"), activity.cards().keys)
    }

    @Test
    fun finishesLoadAndBackupWhenTheScreenIsRebuiltMeanwhile() {
        val pending = holdBackgroundWork()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().select(R.id.navigation_apps)
        // The activity is rebuilt while the load is still pending, so its result must reach the
        // new activity's list.
        controller.recreate()
        pending.forEach { it.run() }
        // Clearing the list leaves only the backup task for the second round.
        pending.clear()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(setOf("Clock", "Notes", "SysInfo"), controller.get().cards().keys)

        controller.get().cards().getValue("Clock").findViewById<Button>(R.id.extractAPKButton).performClick()
        // The screen is rebuilt again while the backup is pending. The file must still be written
        // and the toast still shown.
        controller.recreate()
        pending.forEach { it.run() }
        shadowOf(Looper.getMainLooper()).idle()
        assertArrayEquals(clock.readBytes(), File(Environment.getExternalStorageDirectory(), "SysBox/apk/Clock.apk").readBytes())
        assertEquals("Clock " + context.getString(R.string.saveSuccess), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aFailedBackupIsNotReportedAsSaved() {
        val activity = openApps()
        // Notes' APK was never written, so it can't be read.
        activity.cards().getValue("Notes").findViewById<Button>(R.id.extractAPKButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // A failed read shows the copyApk message, not the saveSuccess one.
        assertEquals(context.getString(R.string.copyApk), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backsUpTheApkWithProgress() {
        val activity = openApps()
        val copied = mutableListOf<Long>()
        val fileManager = FileManager()
        LocalBroadcastManager.getInstance(context).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // The extra defaults to -1, so a broadcast without the byte count would show up in
                // the list.
                copied.add(intent.getLongExtra(fileManager.FILE_BYTES_COPIED, -1))
            }
        }, IntentFilter(fileManager.FILE_COPY_ACTION))

        activity.cards().getValue("Clock").findViewById<Button>(R.id.extractAPKButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val backup = File(Environment.getExternalStorageDirectory(), "SysBox/apk/Clock.apk")
        assertArrayEquals(clock.readBytes(), backup.readBytes())
        // Each broadcast carries the running total of bytes copied after each 1024-byte chunk.
        assertEquals(listOf(1024L, 2048L, 3000L), copied)
        assertEquals("Clock " + activity.getString(R.string.saveSuccess), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun asksForStorageDirectlyOrAfterTheRationale() {
        val direct = openApps()
        // Without a rationale, the screen requests the permission straight away with code 255.
        assertEquals(255, shadowOf(direct).lastRequestedPermission.requestCode)

        // With the rationale flag set, a dialog is shown first and no request is made yet. That is
        // why the next line reads lastRequestedPermission with ?.
        shadowOf(context.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true)
        val explained = openApps()
        assertNotEquals(255, shadowOf(explained).lastRequestedPermission?.requestCode)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(context.getString(R.string.storage_perm_message), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Only the dialog's positive button goes on to make the actual request.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(explained).lastRequestedPermission
        assertEquals(255, request.requestCode)
        assertArrayEquals(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions)
    }
}
