/*
 * Final screen. Changing the rating reveals a button, then acts by TypeApp type. COMPILED packs
 * open a chooser to view the pack file on external storage; other types label the button by
 * whether the target app is installed. For non-COMPILED packs, a rating of 4 or more also opens
 * this app's store page. The button launches the target app, or its store page when the app has no
 * launch intent.
 */
package com.elrovex.pixelmons.activity;

import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.RatingBar;

import com.elrovex.pixelmons.R;
import com.elrovex.pixelmons.model.TypeApp;

import java.io.File;
import java.io.IOException;

public class RateActivity extends AppCompatActivity implements RatingBar.OnRatingBarChangeListener, View.OnClickListener {

    private RatingBar mRating;
    private Button mOpenInstall;

    /**
     * Package of the app the button opens, read in onCreate. It is read only from user input
     * callbacks, so it is set before any of them run.
     */
    private String mMinecraftPackageName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setUI();
        mMinecraftPackageName = getResources().getString(R.string.minecraft_package_name);
    }

    private void setUI() {
        mOpenInstall = findViewById(R.id.btnOpenInstall);
        mOpenInstall.setOnClickListener(this);
        mRating = findViewById(R.id.rating);
        mRating.setOnRatingBarChangeListener(this);
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        TypeApp typeApp = new TypeApp(this);
        if(typeApp.getType() == TypeApp.COMPILED){
            mOpenInstall.setText(R.string.open);
            AssetManager am = getAssets();

            String[] files = null;
            try {
                // The first extract path names an asset folder, and the first entry of its listing
                // becomes the file name. For example, path "p" and entry "x.mcpack" give
                // "<external storage>/p/x.mcpack".
                files = am.list(typeApp.getExtractPath().get(0));
            } catch (IOException e) {
                e.printStackTrace();
            }
            File file = new File(Environment.getExternalStorageDirectory() + "/" + typeApp.getExtractPath().get(0) + "/" + files[0]);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.fromFile(file);
            // setDataAndType below replaces this type, so the type actually sent comes from the
            // file's extension.
            intent.setType(".mcpack");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            // The lookup uses the extension from the file URI. An unknown extension returns null
            // and falls back to text/plain.
            String type = mime.getMimeTypeFromExtension(ext);

            if (type == null) {
                type = "text/plain";
            }
            intent.setDataAndType(uri, type);
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.open_with)));
        }else{
            // A null launch intent means the package is not installed, so the button offers to
            // install it instead of opening it.
            if(getPackageManager().getLaunchIntentForPackage(mMinecraftPackageName) == null){
                mOpenInstall.setText(R.string.installapp);
            }else{
                mOpenInstall.setText(R.string.open);
            }
        }
        mOpenInstall.setVisibility(View.VISIBLE);
        mRating.setRating(rating);
        // The cast truncates, so 3.5 stars stays below 4 while 4.0 and 4.5 pass. COMPILED packs
        // never reach the store here, because they already opened the chooser above.
        if((int) rating >= 4 && typeApp.getType() != TypeApp.COMPILED){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(intent);
        }
    }

    public void startNewActivity(String strPackageName) {
        Intent intent = getPackageManager().getLaunchIntentForPackage(strPackageName);
        // The market: URI hands off to the store app. FLAG_ACTIVITY_NEW_TASK is added only on that
        // fallback path.
        if (intent != null) {
            startActivity(intent);
        } else {
            // Not installed: open its store page
            intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + strPackageName));
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnOpenInstall:
                startNewActivity(mMinecraftPackageName);
                break;
        }
    }
}
