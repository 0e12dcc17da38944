/*
 * Finds one zip source per TypeApp extract path, counts archive entries to size the progress bar,
 * extracts each archive in order, then opens RateActivity. In asset mode (isFileInDirectory) the
 * constructor records the first file in each asset folder. onPreExecute then copies that file to
 * temp.zip on external storage only so ZipFile can count its entries, and unZip reads the asset
 * itself. In the other mode each source is a temp.zip left by a download. mZipPath and
 * mExtractPath share indexes, and size is set in onPreExecute before doInBackground starts and is
 * the shared divisor for every archive's percent.
 */
package com.elrovex.pixelmons;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Environment;

import com.elrovex.pixelmons.activity.RateActivity;
import com.elrovex.pixelmons.model.TypeApp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Extracts one zip per extract path into games/com.mojang/<path> on external storage, then opens
 * RateActivity. A failed extraction cancels the task instead.
 */
public class UnZipFileAsync extends AsyncTask<String, Integer, Void> {

    private OnTasksListener listener;
    /**
     * Largest entry count among the archives; unZip divides its running entry count by it.
     */
    private int size = 0;
    private Context mContext;
    private static final int BUFFER = 1024;

    /**
     * Source of archive i: an asset-relative path in asset mode, otherwise an absolute temp.zip
     * path.
     */
    private ArrayList<String> mZipPath = new ArrayList<>();
    private ArrayList<String> mExtractPath;

    public UnZipFileAsync(Context context) {
        mContext = context;
        TypeApp typeApp = new TypeApp(context);
        try{
            listener = (OnTasksListener) context;
        }catch(ClassCastException e){
            throw new ClassCastException(context.toString()
                    + " must implement OnTasksListener");
        }
        mExtractPath=typeApp.getExtractPath();
        for (int i = 0; i < mExtractPath.size(); i++) {
            if (typeApp.isFileInDirectory()) {
                AssetManager assets = mContext.getAssets();
                try {
                    String[] files = assets.list(mExtractPath.get(i));
                    // Example: extract path "dir1" whose asset folder lists "a.zip" first gives
                    // "dir1/a.zip"; other files in that folder are ignored.
                    mZipPath.add(mExtractPath.get(i)+"/"+files[0]);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else {
                // This is the location where the download task writes; if the file is absent, both
                // counting and opening fail.
                mZipPath.add(Environment.getExternalStorageDirectory() + "/games/com.mojang/" + mExtractPath.get(i) + "/temp.zip");
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        listener.onPreExecute();
        // onPreExecute runs on the main thread, so asset copying and entry counting finish before
        // doInBackground starts.
        int max = 0;
        try {
            if (new TypeApp(mContext).isFileInDirectory()) {
                for (int i = 0; i < mExtractPath.size(); i++) {
                    InputStream inputStream = mContext.getAssets().open(mZipPath.get(i));
                    // This copy is only read for counting; extraction later reopens the asset.
                    createFileFromInputStream(inputStream, i);
                    size = zipEntriesCount(Environment.getExternalStorageDirectory() + "/games/com.mojang/" + mExtractPath.get(i) + "/temp.zip");
                    // Keeps the running maximum; for example, counts of 40, 120 and 80 leave size
                    // at 120.
                    if (max < size) {
                        max = size;
                    }
                    size = max;
                }
            }
            else {
                for (int i = 0; i < mExtractPath.size(); i++) {
                    size = zipEntriesCount(Environment.getExternalStorageDirectory() + "/games/com.mojang/" + mExtractPath.get(i) + "/temp.zip");
                    if (max < size) {
                        max = size;
                    }
                    size = max;
                }
            }
            // An IOException skips this call, so the listener gets no maximum and size keeps the
            // largest count reached before the failure.
            listener.setMaxSize(size);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(String... params) {

        for (int i = 0; i < mExtractPath.size(); i++) {
            unZip(mExtractPath.get(i), i);
        }
        return null;
    }

    private void unZip(String extractPath, int i) {

        // Extraction root; entries resolve against it and must stay inside it.
        File folder = new File(Environment.getExternalStorageDirectory() + "/games/com.mojang/" + extractPath);

        InputStream inputStream;
        try {

            // Asset mode reads the packaged archive again rather than the temp.zip copy.
            if (new TypeApp(mContext).isFileInDirectory()) {
                inputStream = mContext.getAssets().open(mZipPath.get(i));
            }
            else {
                inputStream = new FileInputStream(mZipPath.get(i));
            }

            ZipInputStream zipInputStream = new ZipInputStream(inputStream);
            long count = 0;
            ZipEntry zipEntry = null;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {

                File file = new File(folder, zipEntry.getName());
                // Every entry advances the count, including folders, skipped entries and existing
                // ones, which matches ZipFile.size() used to set size.
                count++;
                // Example: 30 entries with size 120 gives 25. Archives smaller than the largest
                // finish below 100, and archives that could not be counted show 0.
                int percent = size > 0 ? (int) (count * 100 / size) : 0;
                publishProgress(percent);
                // Skip entries that would be written outside the target folder
                if (!file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                    continue;
                }
                // Existing files and folders are left untouched, so output from an earlier run is
                // kept.
                if (!file.exists()) {
                    if (zipEntry.isDirectory()) {
                        file.mkdirs();
                    } else {
                        int length;
                        byte[] buffer = new byte[BUFFER];
                        // Archives need not hold an entry for each folder.
                        file.getParentFile().mkdirs();

                        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
                                new FileOutputStream(file), BUFFER);

                        // read returns -1 at the end of the current entry, not the end of the
                        // archive; getNextEntry then moves to the next entry.
                        while ((length = zipInputStream.read(buffer, 0, BUFFER)) != -1) {

                            bufferedOutputStream.write(buffer, 0, length);
                        }

                        bufferedOutputStream.flush();
                        bufferedOutputStream.close();
                    }
                }
            }
            inputStream.close();
            zipInputStream.close();
            // Removes the temp.zip in this folder in both modes, whether it is the downloaded
            // archive or the copy made for counting.
            File file =  new File(Environment.getExternalStorageDirectory() + "/games/com.mojang/" + extractPath+"/temp.zip");
            file.delete();

        } catch (IOException e) {
            e.printStackTrace();
            // doInBackground keeps looping over later paths; cancellation only replaces
            // onPostExecute, and with it the RateActivity launch, by onCancelled.
            cancel(false);
        }


    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        listener.onProgressUpdate(values[0]);
    }

    @Override
    protected void onCancelled() {
        listener.onCancelled();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        listener.onPostExecute();
        // Reached only when no extraction called cancel.
        mContext.startActivity(new Intent(mContext, RateActivity.class));
    }


    int zipEntriesCount(String zipFile) throws IOException {
        ZipFile file = new ZipFile(zipFile);
        // ZipFile.size() counts every entry, folders included.
        int entriesCount = file.size();
        file.close();
        return entriesCount;
    }
    /**
     * Writes the stream to temp.zip in extract folder i and closes the stream; onPreExecute
     * ignores the returned file.
     */
    private File createFileFromInputStream(InputStream inputStream, int i) {

        File f = null;
        try {
            String path = Environment.getExternalStorageDirectory()+"/games/com.mojang/" + mExtractPath.get(i) + "/";
            f = new File(path, "temp.zip");
            File folder = new File(path);
            if (!folder.exists())
                folder.mkdirs();
            f.createNewFile();
            OutputStream outputStream = new FileOutputStream(f);
            byte buffer[] = new byte[BUFFER];

            // This local variable shadows the field, so copying leaves the progress divisor
            // unchanged.
            int size = 0;
            while ((size = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, size);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();
            return f;
        } catch (IOException e) {
           e.printStackTrace();
        }

        return f;
    }
}
