/*
 * Handles the install button. Each click builds a fresh TypeApp and chooses a task by its type,
 * and that task reports back through the OnTasksListener callbacks that drive the progress bar and
 * the button. The button is disabled while a task runs and enabled again whether the task succeeds
 * or fails.
 */
package com.elrovex.pixelmons.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elrovex.pixelmons.CopyAssetsTask;
import com.elrovex.pixelmons.OnTasksListener;
import com.elrovex.pixelmons.R;
import com.elrovex.pixelmons.UnZipFileAsync;
import com.elrovex.pixelmons.model.TypeApp;
import com.startapp.android.publish.adsCommon.StartAppAd;

/**
 * Second step: it puts the pack in place with CopyAssetsTask or UnZipFileAsync, then moves on to
 * RateActivity, unless the task failed.
 */
public class InstallationActivity extends AppCompatActivity implements View.OnClickListener, OnTasksListener {

    private ProgressBar mProgress;
    private TextView mProgressText;
    private Button mBtnInstallation;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installation);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // An ad is requested every time this screen is created, before the views are wired up.
        StartAppAd.showAd(this);
        setUI();
    }

    private void setUI(){
        mProgress = findViewById(R.id.progressDownload);
        mProgressText = findViewById(R.id.progressText);
        mBtnInstallation = findViewById(R.id.btnInstallation);
        mBtnInstallation.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnInstallation:
                // A new TypeApp on each click, so the type and file checks are read fresh rather
                // than kept in a field.
                TypeApp typeApp = new TypeApp(this);
                // COMPILED packs are copied from the first extract path only when the file is
                // present. TypeApp.DOWNLOAD copies from that path without the check.
                if(typeApp.getType() == TypeApp.COMPILED){
                    if(typeApp.isFileInDirectory()){
                        new CopyAssetsTask(this).execute(typeApp.getExtractPath().get(0));
                    }else{
                        Toast.makeText(this, getResources().getString(R.string.fileNotFound)
                                , Toast.LENGTH_SHORT).show();
                    }
                }else if(typeApp.getType() == TypeApp.DOWNLOAD){
                    new CopyAssetsTask(this).execute(typeApp.getExtractPath().get(0));
                }else{
                    // Every other type is unzipped. Unlike CopyAssetsTask, this task is given no
                    // arguments here.
                    new UnZipFileAsync(this).execute();
                }
                break;
        }
    }

    @Override
    public void onPreExecute() {
        // Disabled until onPostExecute or onCancelled, so repeated taps cannot start a second
        // task.
        mBtnInstallation.setEnabled(false);
        mProgress.setVisibility(View.VISIBLE);
        mProgressText.setVisibility(View.VISIBLE);
        mProgressText.setText("0%");
    }

    @Override
    public void onProgressUpdate(int progress) {
        mProgress.setProgress(progress);
        mProgressText.setText(progress + "%");
    }

    @Override
    public void onPostExecute() {
        mProgress.setVisibility(View.INVISIBLE);
        mProgressText.setVisibility(View.INVISIBLE);
        mBtnInstallation.setTag("install");
        mBtnInstallation.setText(R.string.install);
        mBtnInstallation.setEnabled(true);
        // Only TypeApp.DOWNLOAD gets a success toast, but every type then continues to
        // RateActivity.
        TypeApp typeApp = new TypeApp(this);
        if(typeApp.getType() == TypeApp.DOWNLOAD){
            Toast.makeText(this, getResources().getString(R.string.successfully_installed)
                    , Toast.LENGTH_LONG).show();
        }
        startActivity(new Intent(this, RateActivity.class));
    }

    /**
     * A failed task ends here, and the button is enabled again to retry.
     */
    @Override
    public void onCancelled() {
        mProgress.setVisibility(View.INVISIBLE);
        mProgressText.setVisibility(View.INVISIBLE);
        mBtnInstallation.setEnabled(true);
        Toast.makeText(this, getResources().getString(R.string.fileNotFound)
                , Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setMaxSize(int size) {

    }
}
