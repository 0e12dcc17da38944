/*
 * Runs the download step through a single button whose tag decides what a click does. A click
 * first makes sure write access to storage is granted, then reads the pack's TypeApp type and
 * whether its file is already present. Depending on that, it runs FakeProgressTask, runs
 * DownloadFileAsync with one or two links, or shows a not-found toast. Both tasks report back
 * through the OnTasksListener callbacks below, which drive the progress bar and the button state.
 * On success the button is retagged INSTALL, so the next click opens InstallationActivity.
 */
package com.elrovex.pixelmons.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elrovex.pixelmons.DownloadFileAsync;
import com.elrovex.pixelmons.FakeProgressTask;
import com.elrovex.pixelmons.OnTasksListener;
import com.elrovex.pixelmons.R;
import com.elrovex.pixelmons.model.TypeApp;

public class DownloadActivity extends AppCompatActivity implements View.OnClickListener, OnTasksListener {

    /**
     * Tag values for mBtnDownload. onClick switches on the tag and onPostExecute changes it from
     * DOWNLOAD to INSTALL, so one button serves both steps.
     */
    public static final String DOWNLOAD = "download";
    public static final String INSTALL = "install";

    private ProgressBar mProgress;
    private TextView mProgressText;
    private Button mBtnDownload;

    /**
     * Built once in onCreate and queried on every click for the pack type, whether the file
     * exists, and its download links.
     */
    private TypeApp mTypeApp;

    // Storage Permissions variables
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both permissions are requested together, but getPermission checks only the write permission.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mTypeApp = new TypeApp(this);
        setUI();
    }

    private void setUI(){
        mProgress = findViewById(R.id.progressDownload);
        mProgressText = findViewById(R.id.progressText);
        mBtnDownload = findViewById(R.id.btnDownload);
        mBtnDownload.setTag(DOWNLOAD);
        mBtnDownload.setOnClickListener(this);
    }

    private void setPermission(){
        int permission = getPermission();

        // This only shows the system prompt, and the user answers it later. The result is not
        // known when this method returns.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    this,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    private int getPermission(){
        // This single check decides whether a click may go on, both in setPermission and in
        // onClick.
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void onClick(View v) {
        setPermission();

        // The permission prompt is answered asynchronously, so a first click without the
        // permission stops here. The user has to click again once it is granted.
        if (getPermission() != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        switch (v.getId()){
            case R.id.btnDownload:

                // The tag picks the action, not the view id: DOWNLOAD until a task succeeds,
                // INSTALL after that.
                switch ((String) v.getTag()){
                    case DOWNLOAD:

                        // TypeApp.DOWNLOAD packs have no link fallback. The file must already be
                        // present, or the click ends in the not-found toast.
                        if(mTypeApp.getType() == TypeApp.DOWNLOAD){

                            if(mTypeApp.isFileInDirectory()){

                                new FakeProgressTask(this).execute();
                            }else{
                                Toast.makeText(this, getResources()
                                        .getString(R.string.fileNotFound), Toast.LENGTH_SHORT).show();
                            }

                        }else if(mTypeApp.getType() == TypeApp.ADDON_AND_TEXTURE){

                            // A file that is already present skips the network, for this type as
                            // for the others.
                            if(mTypeApp.isFileInDirectory()){

                                new FakeProgressTask(this).execute();
                            }else{
                                if(!mTypeApp.getLink().isEmpty()){

                                    // Two links are passed, so a non-empty getLink() must hold at
                                    // least two entries or get(1) throws. THREAD_POOL_EXECUTOR
                                    // lets this task run alongside other AsyncTasks instead of
                                    // queueing on the default serial executor.
                                    new DownloadFileAsync(this).executeOnExecutor(
                                            AsyncTask.THREAD_POOL_EXECUTOR,
                                            mTypeApp.getLink().get(0),
                                            mTypeApp.getLink().get(1)
                                    );

                                }else{
                                    Toast.makeText(this, getResources()
                                            .getString(R.string.fileNotFound), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }else{

                            // Every other type fetches only the first link when the file is
                            // absent.
                            if(mTypeApp.isFileInDirectory()){

                                new FakeProgressTask(this).execute();
                            }else{
                                if(!mTypeApp.getLink().isEmpty()){

                                    new DownloadFileAsync(this).execute(mTypeApp.getLink().get(0));
                                }else{
                                    Toast.makeText(this, getResources()
                                            .getString(R.string.fileNotFound), Toast.LENGTH_SHORT).show();
                                }
                            }

                        }
                        break;

                    case INSTALL:

                        // Reachable only after onPostExecute has retagged the button.
                        startActivity(new Intent(this, InstallationActivity.class));

                        break;
                }

                break;
        }
    }

    @Override
    public void onPreExecute() {
        // The button stays disabled until onPostExecute or onCancelled, so repeated clicks cannot
        // start a second task.
        mBtnDownload.setEnabled(false);
        mProgress.setVisibility(View.VISIBLE);
        mProgressText.setVisibility(View.VISIBLE);
        mProgressText.setText("0%");
    }

    @Override
    public void onProgressUpdate(int progress) {
        // The same number is shown as a percent, so the text matches the bar only when tasks
        // report on its scale. For example, 45 reads "45%".
        mProgress.setProgress(progress);
        mProgressText.setText(progress + "%");
    }

    /**
     * Every task that succeeds ends here. The next click on the same button opens the installation
     * screen instead of downloading.
     */
    @Override
    public void onPostExecute() {
        mProgress.setVisibility(View.INVISIBLE);
        mProgressText.setVisibility(View.INVISIBLE);
        mBtnDownload.setTag(INSTALL);
        mBtnDownload.setText(R.string.install);
        mBtnDownload.setEnabled(true);
    }

    /**
     * A failed download ends here. The button keeps its DOWNLOAD tag, so the next click tries again.
     */
    @Override
    public void onCancelled() {
        mProgress.setVisibility(View.INVISIBLE);
        mProgressText.setVisibility(View.INVISIBLE);
        mBtnDownload.setEnabled(true);
        Toast.makeText(this, getResources()
                .getString(R.string.fileNotFound), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setMaxSize(int size) {

    }
}
