/*
 * Shows the start layout with its toolbar as the action bar. The activity itself handles clicks on
 * the start button, which launches PageActivity.
 */
package com.elrovex.pixelmons.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.elrovex.pixelmons.R;

/**
 * Start screen: the start button opens the first article.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        findViewById(R.id.btnStart).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only btnStart has this listener, so the clicked view is not checked.
        startActivity(new Intent(this, PageActivity.class));
    }
}
