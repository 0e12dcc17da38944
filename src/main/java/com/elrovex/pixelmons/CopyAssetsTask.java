/*
 * Mirrors an asset path onto external storage on a worker thread and forwards each lifecycle
 * callback to the context, which must implement OnTasksListener. doInBackground passes only the
 * first parameter to copyFileOrDir. copyFileOrDir lists that asset path and either copies it as a
 * single file or creates the matching folder and recurses into each child. copyFile streams one
 * asset in 1 KB chunks and publishes a percent that starts again at 0 for every file. A copy
 * failure calls cancel(false), so once the background work returns AsyncTask calls onCancelled
 * instead of onPostExecute.
 */
package com.elrovex.pixelmons;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies an asset file or asset folder tree to the root of external storage and reports percent
 * progress to the hosting listener. A file that fails to copy cancels the task.
 */
public class CopyAssetsTask extends AsyncTask<String, Integer, Void> {

    private Context mContext;
    /**
     * Byte count from available() for the file now being copied; it is the divisor of that file's
     * progress percent.
     */
    private int mSize;
    private OnTasksListener listener;
    public static final int DEFAULT_CACHE_SIZE = 1024;

    /**
     * Computed once when the class loads; every target is this prefix plus the asset-relative
     * path.
     */
    static final String TARGET_BASE_PATH = Environment.getExternalStorageDirectory() + "/";

    public CopyAssetsTask(Context context) {
        try{
            // The context doubles as the listener, so a context without the interface fails here
            // rather than at the first callback.
            listener = (OnTasksListener) context;
        }catch(ClassCastException e){
            throw new ClassCastException(context.toString()
                    + " must implement OnTasksListener");
        }
        mContext = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        listener.onPreExecute();
    }

    @Override
    protected Void doInBackground(String... params) {
        copyFileOrDir(params[0]);
        return null;
    }

    private void copyFileOrDir(String path) {
        AssetManager assetManager = mContext.getAssets();
        String assets[] = null;
        try {
            assets = assetManager.list(path);
            // AssetManager lists no children for a file, so an empty result is copied as a single
            // file.
            if (assets.length == 0) {
                copyFile(path);
            } else {
                String fullPath = TARGET_BASE_PATH + path;
                File dir = new File(fullPath);
                // Trees under images, sounds and webkit are neither created nor descended into, so
                // reaching "images" from the root copies nothing below it.
                if (!dir.exists() && !path.startsWith("images") && !path.startsWith("sounds") && !path.startsWith("webkit"))
                    dir.mkdirs();
                for (int i = 0; i < assets.length; ++i) {
                    String p;
                    // At the root path "" children are joined without a slash, e.g. "a.txt" rather
                    // than "/a.txt".
                    if (path.equals(""))
                        p = "";
                    else
                        p = path + "/";

                    if (!path.startsWith("images") && !path.startsWith("sounds") && !path.startsWith("webkit"))
                        copyFileOrDir(p + assets[i]);
                }
            }
        } catch (IOException ex) {
        }
    }

    private void copyFile(String filename) {
        AssetManager assetManager = mContext.getAssets();

        InputStream in;
        OutputStream out;
        try {
            in = assetManager.open(filename);

            mSize = in.available();

            //Убираем окончание (.jpg) в названии файла
            String newFileName;
            if (filename.endsWith(".jpg")) {
                // Example: "pics/x.jpg" loses its last four characters and is written as "pics/x".
                newFileName = TARGET_BASE_PATH + filename.substring(0, filename.length() - 4);
            } else {
                newFileName = TARGET_BASE_PATH + filename;
            }
            out = new FileOutputStream(newFileName);

            byte[] buffer = new byte[DEFAULT_CACHE_SIZE];
            int read;
            long lengthRead = 0;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                lengthRead += read;
                // Example: 3072 of 4096 bytes gives 75; lengthRead is a long, so the product is
                // computed in long arithmetic.
                int progress = (int) (lengthRead * 100 / mSize);
                publishProgress(progress);
            }
            in.close();
            out.flush();
            out.close();

        } catch (Exception e) {
            // cancel(false) does not stop the recursion, which goes on with the remaining assets;
            // it only makes onCancelled replace onPostExecute.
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
