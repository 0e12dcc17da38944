/*
 * Downloads the given URLs in order on a worker thread, saving URL i as temp.zip in the folder
 * named by extract path i from TypeApp, and relays progress and lifecycle callbacks to the
 * listening context. The extract-path list must hold at least as many entries as there are URLs
 * passed to execute. Each file's percent starts again at 0. The temp.zip written here is the path
 * where UnZipFileAsync reads archives outside asset mode.
 */
package com.elrovex.pixelmons;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.elrovex.pixelmons.model.TypeApp;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads each URL into temp.zip under games/com.mojang/<extract path> on external storage and
 * publishes percent progress. A failed download cancels the task instead of completing it.
 */
public class DownloadFileAsync extends AsyncTask<String, Integer, Void> {
    public static final int DEFAULT_CACHE_SIZE = 1024;
    /**
     * Points at the latest target file; each download replaces it.
     */
    private File mFile;
    private OnTasksListener listener;
    /**
     * Target folder per URL index, read once in the constructor.
     */
    private ArrayList<String> mExtractPath;


    public DownloadFileAsync(Context context) {
        mExtractPath= new TypeApp(context).getExtractPath();
        try{
            listener = (OnTasksListener) context;
        }catch(ClassCastException e){
            throw new ClassCastException(context.toString()
                    + " must implement OnTasksListener");
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        listener.onPreExecute();
    }

    @Override
    protected Void doInBackground(String... params) {
        // Index i links each URL to the extract path with the same index.
        for (int i = 0; i < params.length; i++) {
            download(params[i], i);
        }
        return null;
    }

    private void download(String urlOfZip, int i) {
        try {
            URL url = new URL(urlOfZip);
            HttpURLConnection urlConnection = (HttpURLConnection) url
                    .openConnection();
            urlConnection.setRequestMethod("GET");

            InputStream input = new BufferedInputStream(
                    urlConnection.getInputStream());
            int totalSize = urlConnection.getContentLength();

            String path = Environment.getExternalStorageDirectory()+"/games/com.mojang/" + mExtractPath.get(i) + "/";
            mFile = new File(path, "temp.zip");
            File folder = new File(path);
            if (!folder.exists())
                folder.mkdirs();
            // If temp.zip already exists, createNewFile leaves it and the FileOutputStream below
            // truncates it, so an earlier download is replaced.
            mFile.createNewFile();

            OutputStream output = new FileOutputStream(mFile);

            byte[] data = new byte[DEFAULT_CACHE_SIZE];

            long progress = 0;
            int length;

            while ((length = input.read(data)) != -1) {
                progress += length;
                // Example: 512 of 2048 bytes gives 25.
                // Without a known length, progress stays at 0.
                int percent = totalSize > 0 ? (int) (progress * 100 / totalSize) : 0;
                publishProgress(percent);
                output.write(data, 0, length);
            }
            output.flush();
            output.close();
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
            // The loop in doInBackground does not check for cancellation, so later URLs are still
            // fetched; cancellation only makes onCancelled replace onPostExecute.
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
    }
}
