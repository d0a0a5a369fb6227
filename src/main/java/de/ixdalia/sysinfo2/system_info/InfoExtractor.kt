/*
 * Collects device and system facts as strings, numbers and maps from Build fields, JVM system
 * properties, the /proc/cpuinfo and /proc/meminfo text files, and StatFs on two storage paths. The
 * /proc readers share one parsing scheme: each line is split at colons, its key is trimmed with
 * spaces turned into underscores, one chosen key is renamed and its value has whitespace runs
 * collapsed, and a later line overwrites an earlier one with the same key. cpuCoreCount depends on
 * that overwrite order through cpuNumber. Storage sizes pass through byteToGigaByte and then
 * roundValue.
 */
package de.ixdalia.sysinfo2.system_info

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import androidx.core.content.ContextCompat
import java.io.File
import java.io.IOException

class InfoExtractor {

    @Throws(IOException::class)
    fun cpuModel(): Map<String,String> {
        val result = HashMap<String,String>()
        // Lines without a colon are skipped; because split cuts at every colon, only the text
        // between the first and second colon becomes the value. On multi-core devices per-core
        // keys repeat, so the map keeps the last core's values.
        File("/proc/cpuinfo").forEachLine {
            val pairs = it.split(":")
            if (pairs.size > 1) {
                val key = pairs[0].trim().replace(" ","_").let { key ->
                    if (key == "Hardware")
                        "cpu_model"
                    else
                        key
                }
                val value = pairs[1].trim().let { value ->
                    if (key == "cpu_model") {
                        // Collapses runs of spaces or tabs in the hardware name to single spaces.
                        value.replace("\\s+".toRegex(), " ")
                    }
                    else
                        value
                }
                result[key] = value
            }
        }
        return result
    }

    fun androidVersionName(): String = Build.VERSION.RELEASE

    fun serialNumber(context: Context): String {
        // From Android O on only the permission is checked; no serial is read here.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // Callers must catch NoPermissionException when READ_PHONE_STATE is not granted.
                throw NoPermissionException()
            } else {
                ""
            }
        } else {
            Build.SERIAL
        }
    }

    fun androidVersionCode(): Int = Build.VERSION.SDK_INT

    fun securityPatchLevel(): String {
        return when {
            // SECURITY_PATCH, like BASE_OS and PREVIEW_SDK_INT below, exists only from API 23, so
            // older versions get a fixed fallback.
            androidVersionCode() >= Build.VERSION_CODES.M -> {
                Build.VERSION.SECURITY_PATCH
            }
            else -> "unknown"
        }
    }

    fun getKernelVersion(): String {
        val osName = System.getProperty("os.name")
        val osVersion = System.getProperty("os.version")
        return "$osName $osVersion"
    }

    fun Architecture(): String {
        return System.getProperty("os.arch")
    }
    fun getVMNameAndVersion(): String {
        val vmName = System.getProperty("java.vm.name")
        val vmVersion = System.getProperty("java.vm.version")
        return "$vmName $vmVersion"
    }

    fun getTotalStorageSize(): Double {
        val path = Environment.getExternalStorageDirectory()
        val stat = StatFs(path.absolutePath)
        val path2 = Environment.getRootDirectory()
        val stat2 = StatFs(path2.absolutePath)

        // Adds the totals of the external storage and the system root filesystem before
        // converting, so the figure spans both partitions.
        return roundValue(byteToGigaByte(stat.totalBytes + stat2.totalBytes))

    }

    fun getAvailableStorageSize(): Double {
        val path = Environment.getExternalStorageDirectory()
        val stat = StatFs(path.absolutePath)
        val path2 = Environment.getRootDirectory()
        val stat2 = StatFs(path2.absolutePath)

        return roundValue(byteToGigaByte(stat.availableBytes + stat2.availableBytes))
    }

    @Throws(IOException::class)
    fun getTotalRAM(): Map<String, String> {
        val map = HashMap<String, String>()
        File("/proc/meminfo").forEachLine() {
            val list = it.split(":")
            if (list.size > 1) {
                // MemTotal becomes Total_RAM; its value keeps the unit, e.g. "3861244 kB".
                val key = list[0].trim().replace(" ", "_").let{ str -> if (str == "MemTotal") "Total_RAM" else str}

                val value = list[1].trim().let { value ->
                    if (key == "Total_RAM")
                        value.replace("\\s+".toRegex(), " ")
                    else
                        value
                }
                map[key] = value
            }
        }
        return map
    }

    /**
     * Divides by 1024 cubed, so 5368709120 bytes gives 5.0 GiB.
     */
    private fun byteToGigaByte(valueToConvert: Long): Double =
        valueToConvert.toDouble() / (1024.0 * 1024.0 * 1024.0)

    /**
     * Truncates toward zero instead of rounding: 3.47 becomes 34.7, then 34, then 3.4.
     */
    private fun roundValue(valueToRound: Double) : Double =
        (valueToRound*10.0).toInt()/10.0


    @Throws(IOException::class)
    private fun cpuNumber(): Map<String,String> {
        val result = HashMap<String,String>()
        File("/proc/cpuinfo").forEachLine {
            val pairs = it.split(":")
            if (pairs.size > 1) {
                // Renames processor so cpuCoreCount can read it; since later lines overwrite, the
                // map holds the highest processor index.
                val key = pairs[0].trim().replace(" ","_").let { key ->
                    if (key == "processor")
                        "processor_core"
                    else
                        key
                }
                val value = pairs[1].trim().let { value ->
                    if (key == "processor_core") {
                        value.replace("\\s+".toRegex(), " ")
                    }
                    else
                        value
                }
                result[key] = value
            }
        }
        return result
    }

    @Throws(IOException::class)
    fun cpuCoreCount(): Int {
        // Processor indexes start at 0, so a device listing processors 0 to 7 leaves "7" here and
        // the method returns 8; with no processor line it returns 0, and a non-numeric value makes
        // toInt throw NumberFormatException.
        val rawValue = cpuNumber()["processor_core"]
        return rawValue?.let {
            // This return leaves cpuCoreCount directly with the incremented count.
            return it.toInt() + 1
        }?:0
    }

    fun bootloader(): String = Build.BOOTLOADER
    fun getBoard(): String = Build.BOARD
    fun getBrand(): String = Build.BRAND
    fun getDevice(): String = Build.DEVICE
    fun getManufacturer(): String = Build.MANUFACTURER
    fun getModel(): String = Build.MODEL
    fun getProduct(): String = Build.PRODUCT
    fun getHardware(): String = Build.HARDWARE
    fun getID(): String = Build.ID
    fun getFingerprint(): String = Build.FINGERPRINT
    fun getBaseOS(): String {
        return if (androidVersionCode() >= Build.VERSION_CODES.M) {
            Build.VERSION.BASE_OS
        } else {
            "unknown"
        }
    }
    fun getCodename(): String = Build.VERSION.CODENAME
    fun getIncremental(): String = Build.VERSION.INCREMENTAL
    fun getPreviewSDK(): Int {
        return if (androidVersionCode() >= Build.VERSION_CODES.M) {
            Build.VERSION.PREVIEW_SDK_INT
        } else {
            0
        }
    }


    @SuppressLint("MissingPermission")
    fun getSerialNumber(): String {
        // Build.SERIAL is used below API 26; from API 26 on, where getSerial exists, it is called.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Build.SERIAL
        } else {
            // Build.getSerial throws SecurityException when READ_PHONE_STATE is missing; the lint
            // annotation only silences the warning and adds no check.
            Build.getSerial()
        }
    }

    /**
     * Thrown only by serialNumber.
     */
    class NoPermissionException : Exception()

}
