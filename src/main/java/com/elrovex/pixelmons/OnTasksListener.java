/*
 * Host callbacks that the copy, download and unzip tasks use for progress.
 */
package com.elrovex.pixelmons;

public interface OnTasksListener {
    void onProgressUpdate(int progress);
    void onPreExecute();
    void onPostExecute();
    void onCancelled();
    void setMaxSize(int maxSizeEntries);
}
