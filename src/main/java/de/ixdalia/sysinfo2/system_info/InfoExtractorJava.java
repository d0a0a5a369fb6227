/*
 * Reads the highest and lowest CPU frequency from the kernel's cpufreq files in sysfs, which the
 * kernel gives in kHz. Each method first tries the highest-numbered core and falls back to core 0
 * when that file is missing. Each returns the file's first line, or an empty result when both
 * files are missing.
 */
package de.ixdalia.sysinfo2.system_info;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class InfoExtractorJava {

    public String getMaxCPUFrequency() throws IOException {
        String fileEntryString = "";

        // The highest core index is the count minus one; 8 cores give cpu7.
        int coreNumber = new InfoExtractor().cpuCoreCount() - 1;
        try {
            RandomAccessFile readCPUinfo = new RandomAccessFile("/sys/devices/system/cpu/cpu" + coreNumber + "/cpufreq/cpuinfo_max_freq", "r");
            fileEntryString = readCPUinfo.readLine();
            readCPUinfo.close();




        }catch (FileNotFoundException fileNotFound){

            // fall back to the first core
            try {
                RandomAccessFile readCPUinfo = new RandomAccessFile("/sys/devices/system/cpu/cpu" + 0 + "/cpufreq/cpuinfo_max_freq", "r");
                fileEntryString = readCPUinfo.readLine();
                readCPUinfo.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }



        }



        return fileEntryString;
    }

    public String getMinCPUFrequency() throws IOException {
        String fileEntryString = "";

        // Same core choice and fallback as getMaxCPUFrequency, reading cpuinfo_min_freq instead.
        int coreNumber = new InfoExtractor().cpuCoreCount() - 1;
        try {
            RandomAccessFile readCPUinfo = new RandomAccessFile("/sys/devices/system/cpu/cpu" + coreNumber + "/cpufreq/cpuinfo_min_freq", "r");
            fileEntryString = readCPUinfo.readLine();
            readCPUinfo.close();




        }catch (FileNotFoundException fileNotFound){

            // fall back to the first core
            try {
                RandomAccessFile readCPUinfo = new RandomAccessFile("/sys/devices/system/cpu/cpu" + 0 + "/cpufreq/cpuinfo_min_freq", "r");
                fileEntryString = readCPUinfo.readLine();
                readCPUinfo.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }



        }



        return fileEntryString;
    }

}
