/*
 * Deletes, moves, creates and copies files and folders, and reports copy progress through
 * in-process broadcasts. copyFiles first sums the size of every input, walking into folders with
 * getFilesSize, and stores it in totalFilesSize. It then hands each input to copyData, which
 * recurses into folders through copyDirectory and streams each plain file through copyFile. Each
 * written chunk adds to copiedBytes and triggers sendCopyStatusBroadcast with the running count
 * and the stored total. Both counters live on the instance. A direct copyFile call reports
 * whatever total was last stored, which is zero on a new instance.
 */
package de.ixdalia.sysinfo2.IO;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class FileManager {

    /**
     * Running count of bytes written by copyFile on this instance; only ever increased, never
     * reset.
     */
    private long copiedBytes = 0;
    private long totalFilesSize = 0;

    /**
     * Action and extra keys that receivers of the progress broadcast must match.
     */
    public final String FILE_COPY_ACTION = "de.ixdalia.sysbox.COPY_FILE_ACTION";
    public final String FILE_BYTES_COPIED = "FileCopyService_copyFile_bytesOfFilesCopied";
    public final String TOTAL_BYTES_TO_COPY = "FileCopyService_copyFile_totalBytesToCopy";


    /**
     * Deletes depth first: a folder's children go before the folder, since File.delete does not
     * remove a non-empty folder. Results of delete are ignored, so the method returns true
     * whatever happened.
     */
    public boolean deleteFiles(File[] files){

        for(int i = 0; i < files.length; i++){
            if(files[i].isDirectory()){
                deleteFiles(files[i].listFiles());
                files[i].delete();
            }else{
                files[i].delete();
            }
        }

        return true;
    }


    /**
     * Each file keeps its name under newPath. The boolean from renameTo is not read, so the result
     * is always true.
     */
    public boolean moveFiles(File[] files, File newPath){
        for(int i = 0; i < files.length; i++){
            files[i].renameTo(new File(newPath + "/" + files[i].getName()));
        }

        return true;
    }

    /**
     * The total is summed before any copying, so every broadcast carries the full size. Example:
     * inputs of 3000 and 500 bytes give a total of 3500, and the first chunk reports 1024 of 3500.
     */
    public boolean copyFiles(ArrayList<File> allPaths, File newPath, Context context) throws IOException {

        totalFilesSize = getFilesSize(allPaths);
        for(int i = 0; i < allPaths.size(); i++){
            String targetPath = newPath + "/" +allPaths.get(i).getName();
            copyData(allPaths.get(i), new File(targetPath), context);
        }

        return true;
    }

    /**
     * Creates only the last folder level with mkdir, so newPath must already exist.
     */
    public boolean createFolder(File newPath, String name){

        String filename = newPath.getPath() + "/" + name + "/";

        File newPathFile = new File(filename);
        newPathFile.mkdir();

        return true;
    }

    /**
     * Reads up to 1024 bytes per pass until read returns -1. A 2500-byte file writes chunks of
     * 1024, 1024 and 452, sending three broadcasts. Both streams close through try-with-resources.
     * Any IOException is rethrown as a new one with no message or cause.
     */
    public void copyFile(File source, File target, Context context) throws IOException {

        try (InputStream inputStream = new FileInputStream(source);
             OutputStream outputStream = new FileOutputStream(target)) {
            int length;
            byte[] buffer = new byte[1024];

            while ((length = inputStream.read(buffer))>0){
                outputStream.write(buffer,0,length);
                copiedBytes += length;
                sendCopyStatusBroadcast(copiedBytes, totalFilesSize, context);
            }
        } catch (IOException e) {
            throw new IOException();
        }
    }

    /**
     * The target folder is made only if missing. Each child is copied under the same name,
     * recursing through copyData.
     */
    private void copyDirectory(File sourceFile, File targetFile, Context context) throws IOException {
        if(!targetFile.exists()){
            targetFile.mkdir();
        }
        final File[] files = sourceFile.listFiles();
        for (int i = 0; i<files.length; i++){
            copyData(files[i], new File(targetFile + "/" + files[i].getName()), context);
        }
    }

    private void copyData(File sourceFile, File targetFile, Context context) throws IOException{
        if(sourceFile.isDirectory()){
            copyDirectory(sourceFile, targetFile, context);
        } else {
            copyFile(sourceFile, targetFile, context);
        }
    }

    /**
     * Recurses by turning each folder's children into a new list. Folders add only the lengths of
     * the files inside them.
     */
    private long getFilesSize(ArrayList<File> files){
        long size = 0;

        for (int i = 0; i < files.size(); i++){
            if(files.get(i).isDirectory()){
                final File[] filesInFolder = files.get(i).listFiles();
                ArrayList<File> filesList = new ArrayList<>();
                for(int j = 0; j < filesInFolder.length; j++){
                    filesList.add(filesInFolder[j]);
                }
                size = size + getFilesSize(filesList);
            } else {
                size = size + files.get(i).length();
            }
        }

        return size;
    }

    /**
     * LocalBroadcastManager delivers the intent only to receivers in this app's process.
     */
    private void sendCopyStatusBroadcast(long bytesOfFilesCopied, long totalBytesToCopy, Context context){
        Intent bytesCopiedBroadcast = new Intent();
        bytesCopiedBroadcast.setAction(FILE_COPY_ACTION);
        bytesCopiedBroadcast.putExtra(FILE_BYTES_COPIED, bytesOfFilesCopied);
        bytesCopiedBroadcast.putExtra(TOTAL_BYTES_TO_COPY, totalBytesToCopy);
        LocalBroadcastManager.getInstance(context).sendBroadcast(bytesCopiedBroadcast);
    }


}
