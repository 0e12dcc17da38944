/*
 * Drives an OnTasksListener through the same pre-execute, progress and post-execute calls a real
 * task makes. It counts from 1 to 100 on a background thread, pausing 10 ms per step. The listener
 * is taken from the Context given to the constructor, so that Context must implement
 * OnTasksListener. Each AsyncTask callback forwards to it on the main thread.
 */
package com.elrovex.pixelmons;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Runs the progress callbacks up to 100 when the pack is already bundled, so the screen goes
 * through the same steps as a download.
 */
public class FakeProgressTask extends AsyncTask<Void, Integer, Void> {

    private OnTasksListener listener;

    public FakeProgressTask(Context context) {
        try{
            listener = (OnTasksListener) context;
        }catch(ClassCastException e){
            // Rethrown as the same exception type, but naming the context that lacks the
            // interface.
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
    protected Void doInBackground(Void... params) {
        // A full run publishes 100 values over about one second. An interrupt ends the loop early,
        // so the last value published can be below 100.
        for (int progress = 1; progress <= 100; progress++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
            publishProgress(progress);
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Only the first value is forwarded, since publishProgress here always passes one.
        listener.onProgressUpdate(values[0]);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        listener.onPostExecute();
    }
}
