/*
 * Checks FileManager against a real temporary tree: a.txt (100 bytes) next to dir, which holds
 * b.txt (250) and sub/c.txt (50), 400 bytes in all. copyFiles must rebuild the tree and broadcast
 * progress through LocalBroadcastManager. copyFile must leave no file descriptor open, and
 * deleteFiles must remove a whole folder tree. createFolder must make a directory, and moveFiles
 * must relocate both files and folders. TemporaryFolder gives each test a fresh root and removes
 * it afterwards.
 */
package de.ixdalia.sysinfo2

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import de.ixdalia.sysinfo2.IO.FileManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FileManagerTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val fileManager = FileManager()

    /** a.txt (100 bytes) beside dir/ holding b.txt (250) and sub/c.txt (50). */
    private fun makeFiles(): Pair<File, File> {
        val source = folder.newFolder("source")
        File(source, "a.txt").writeText("a".repeat(100))
        File(source, "dir/sub").mkdirs()
        File(source, "dir/b.txt").writeText("b".repeat(250))
        File(source, "dir/sub/c.txt").writeText("c".repeat(50))
        // Returns one plain file and one folder as sources. The folder nests two levels, so
        // copying and moving must recurse.
        return File(source, "a.txt") to File(source, "dir")
    }

    private fun assertTree(target: File) {
        assertEquals("a".repeat(100), File(target, "a.txt").readText())
        assertEquals("b".repeat(250), File(target, "dir/b.txt").readText())
        assertEquals("c".repeat(50), File(target, "dir/sub/c.txt").readText())
    }

    @Test
    fun copiesFilesAndFoldersWithProgress() {
        val context = RuntimeEnvironment.getApplication()
        val progress = mutableListOf<Pair<Long, Long>>()
        LocalBroadcastManager.getInstance(context).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                progress.add(intent.getLongExtra(fileManager.FILE_BYTES_COPIED, -1) to intent.getLongExtra(fileManager.TOTAL_BYTES_TO_COPY, -1))
            }
        }, IntentFilter(fileManager.FILE_COPY_ACTION))
        val (file, dir) = makeFiles()
        val target = folder.newFolder("target")

        assertTrue(fileManager.copyFiles(arrayListOf(file, dir), target, context))
        // LocalBroadcastManager.sendBroadcast delivers through a main-thread handler, so the
        // looper is idled before progress is read.
        shadowOf(Looper.getMainLooper()).idle()

        assertTree(target)
        // One broadcast per file copied (three files), each carrying the 400-byte total, with the
        // last one reaching 400.
        assertEquals(3, progress.size)
        assertTrue(progress.all { it.second == 400L })
        assertEquals(400L to 400L, progress.last())
    }

    @Test
    fun copyFileClosesBothFiles() {
        val context = RuntimeEnvironment.getApplication()
        val (file, _) = makeFiles()
        // Counts open descriptors through procfs, so this test needs a host that provides
        // /proc/self/fd.
        val openFiles = File("/proc/self/fd")
        // The count is taken after a first copy, so only what the second copy leaves open is
        // measured.
        fileManager.copyFile(file, folder.newFile("first.txt"), context)
        val before = openFiles.list()!!.size

        fileManager.copyFile(file, folder.newFile("second.txt"), context)

        assertEquals(before, openFiles.list()!!.size)
        assertEquals("a".repeat(100), File(folder.root, "second.txt").readText())
    }

    @Test
    fun deletesATreeAndCreatesAFolder() {
        val (_, dir) = makeFiles()
        fileManager.deleteFiles(arrayOf(dir))
        assertFalse(dir.exists())

        fileManager.createFolder(folder.root, "new")
        assertTrue(File(folder.root, "new").isDirectory)
    }

    @Test
    fun movesFilesAndFolders() {
        val (file, dir) = makeFiles()
        val target = folder.newFolder("target")

        assertTrue(fileManager.moveFiles(arrayOf(file, dir), target))

        assertTree(target)
        assertFalse(file.exists())
        assertFalse(dir.exists())
    }
}
