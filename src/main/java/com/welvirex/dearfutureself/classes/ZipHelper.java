/*
 * Packs a list of files into one zip archive, or unpacks an archive into a folder, by handing the
 * work to YELAsyncTasks.executeSimpleAsyncTask with a callback object. In each case
 * onDoInBackground does all the file I/O and turns any exception into a message string, and
 * onPostExecute maps that string to onSuccess or onFailed on the caller's OnZipHelper. Progress
 * goes through onProgress as a percentage of the current file or entry, starting again at zero for
 * each one.
 */
package com.welvirex.dearfutureself.classes;

import android.content.Context;

import com.zalratra.yellibbaselibrary.YELAsyncTasks;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipHelper {

    /**
     * Size of the shared read buffer and of each buffered stream wrapper.
     */
    private static final int BUFFER_SIZE = 8192;

    /**
     * Each entry is named by the text after the last "/" of its path, or by the whole path when it
     * has no slash. So "/a/x.txt" and "/b/x.txt" both become "x.txt", the second putNextEntry
     * throws a duplicate-entry ZipException, and the whole call reports that message.
     */
    public static void zip(Context context, final ArrayList<String> filesToZip, final String zipFile, final OnZipHelper onZipHelper) throws IOException {

        YELAsyncTasks.executeSimpleAsyncTask(context, "", "", false, new YELAsyncTasks.OnSimpleAysncTask() {

            @Override
            public void onPreExecute() {

            }

            // Returns null on success and otherwise the exception's message, or its name when it
            // has none. onPostExecute picks the callback from that value.
            @Override
            public String onDoInBackground(String... params) {
                BufferedInputStream origin = null;
                ZipOutputStream out;
                try {
                    out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));

                    try {
                        byte data[] = new byte[BUFFER_SIZE];

                        for (int i = 0; i < filesToZip.size(); i++) {
                            FileInputStream fi = new FileInputStream(filesToZip.get(i));
                            int currentPosition;
                            // available() is read before any bytes are consumed and is taken as
                            // the file's size. An empty file gives 0, and the check below then
                            // skips progress, so there is no division by zero.
                            long fileSize = fi.available();
                            origin = new BufferedInputStream(fi, BUFFER_SIZE);
                            try {
                                ZipEntry entry = new ZipEntry(filesToZip.get(i).substring(filesToZip.get(i).lastIndexOf("/") + 1));
                                out.putNextEntry(entry);
                                int count;

                                currentPosition = 0;
                                while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
                                    out.write(data, 0, count);
                                    currentPosition += count;
                                    if (fileSize > 0) {
                                        // The 100L makes the multiply long. For example, 4096
                                        // bytes read of 16384 gives 409600 / 16384 = 25.
                                        int progress = (int) (currentPosition * 100L / fileSize);
                                        onZipHelper.onProgress(progress);
                                    }

                                }
                            } finally {
                                // Closes each input before the next file is opened, even when
                                // writing throws.
                                origin.close();
                            }
                        }
                    } finally {
                        // Closing the ZipOutputStream writes the archive's central directory. This
                        // runs even when an entry fails, so whatever was written stays at zipFile.
                        out.close();
                    }

                    return null;
                } catch (Exception e) {
                    return e.getMessage() != null ? e.getMessage() : e.toString();
                }
            }

            @Override
            public void onPostExecute(String sZipHelperError) {
                if (sZipHelperError == null)
                    onZipHelper.onSuccess(zipFile);
                else
                    onZipHelper.onFailed(sZipHelperError);
            }

        });
    }

    /**
     * Existing files are overwritten. onSuccess receives targetPath exactly as given, without the
     * slash added below.
     */
    public static void unzip(Context context, final String zipFile, final String targetPath, final OnZipHelper onZipHelper) throws IOException {

        YELAsyncTasks.executeSimpleAsyncTask(context, "", "", false, new YELAsyncTasks.OnSimpleAysncTask() {

            // The buffer and the last read count are fields of the callback object and are reused
            // for every entry.
            byte[] buffer = new byte[BUFFER_SIZE];
            int lastRead;

            @Override
            public void onPreExecute() {

            }

            @Override
            public String onDoInBackground(String... params) {
                try {
                    String targetPathLocal = targetPath;
                    // Entry names are appended by plain concatenation, so the folder must end with
                    // a slash; without it, "out" + "a.txt" would give "outa.txt".
                    if (!targetPathLocal.endsWith("/")) targetPathLocal += "/";
                    File f = new File(targetPathLocal);
                    // The result of mkdirs is ignored. If a folder can't be made, opening an
                    // output file later throws and the message reaches onFailed.
                    if (!f.isDirectory())
                        //noinspection ResultOfMethodCallIgnored
                        f.mkdirs();
                    FileInputStream fi = new FileInputStream(zipFile);
                    ZipInputStream zipinputstream = new ZipInputStream(new BufferedInputStream(fi, BUFFER_SIZE));
                    try {
                        // The trailing separator keeps the prefix check exact: with target
                        // "/data/out", an entry resolving to "/data/outside/x" does not start with
                        // "/data/out/" and is skipped.
                        String targetCanonical = new File(targetPathLocal).getCanonicalPath() + File.separator;
                        ZipEntry zipentry;
                        while ((zipentry = zipinputstream.getNextEntry()) != null) {
                            String file = targetPathLocal + zipentry.getName();
                            f = new File(file);
                            // skip entries that would land outside the target folder
                            if (!f.getCanonicalPath().startsWith(targetCanonical))
                                continue;
                            if (zipentry.isDirectory()) {
                                if (!f.isDirectory())
                                    //noinspection ResultOfMethodCallIgnored
                                    f.mkdirs();
                                continue;
                            }
                            // Parents are made here too, since an archive may list a file before
                            // its directory entry or without one.
                            File parentFile = f.getParentFile();
                            if (parentFile != null && !parentFile.isDirectory())
                                //noinspection ResultOfMethodCallIgnored
                                parentFile.mkdirs();

                            FileOutputStream fileoutputstream = new FileOutputStream(f, false);

                            long entrySize = zipentry.getSize();
                            int totalCount = 0;
                            BufferedOutputStream bufferedostream = new BufferedOutputStream(fileoutputstream, BUFFER_SIZE);

                            try {
                                while ((lastRead = zipinputstream.read(buffer, 0, BUFFER_SIZE)) != -1) {
                                    bufferedostream.write(buffer, 0, lastRead);
                                    totalCount += lastRead;
                                    // An entry of unknown size (-1) reports no progress.
                                    if (entrySize > 0) {
                                        // Progress is per entry; for example, 3000 of 12000 bytes
                                        // gives 25.
                                        int progress = (int) (totalCount * 100L / entrySize);
                                        onZipHelper.onProgress(progress);
                                    }

                                }
                                zipinputstream.closeEntry();

                            } finally {
                                // The nested finally closes the output file even when flush
                                // throws.
                                try {
                                    bufferedostream.flush();
                                } finally {
                                    bufferedostream.close();
                                }
                            }

                        }

                    } finally {
                        // Closing the ZipInputStream also closes the FileInputStream it wraps.
                        zipinputstream.close();
                    }

                    return null;
                } catch (Exception ex) {
                    return ex.getMessage() != null ? ex.getMessage() : ex.toString();
                }
            }

            @Override
            public void onPostExecute(String sZipHelperError) {
                if (sZipHelperError == null)
                    onZipHelper.onSuccess(targetPath);
                else
                    onZipHelper.onFailed(sZipHelperError);
            }
        });

    }

    /**
     * Callbacks shared by both operations. onSuccess gets the archive path after zip, or the
     * target folder after unzip.
     */
    public interface OnZipHelper {
        void onProgress(int percentage);

        void onSuccess(String zipFile);

        void onFailed(String err);
    }

}
