/*
 * Pages through the articles built by Articles.Builder and shows the image, title and description
 * of one at a time. The next button steps forward and opens DownloadActivity once there is no next
 * article. The toolbar up arrow steps back and opens MainActivity before the first one. Every
 * next-button click ends in showAd, which shows an ad on alternate clicks.
 */
package com.elrovex.pixelmons.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrovex.pixelmons.R;
import com.elrovex.pixelmons.model.Article;
import com.elrovex.pixelmons.model.Articles;
import com.startapp.android.publish.adsCommon.StartAppAd;

public class PageActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView mImagePage;
    private Button mBtnNext;
    private TextView mTvTitle;
    private TextView mTvDescription;

    /**
     * Assigned before setUI, which reads it. The navigation listener is registered earlier but
     * runs only on a tap, after onCreate has finished.
     */
    private Articles articles;


    /**
     * Flag por Start App
     * */
    private boolean show_ad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The up arrow moves back through the articles instead of finishing the activity.
                if(articles.hasPrevious()) {

                    Article article = articles.previous();
                    mImagePage.setImageURI(article.getImage());
                    mTvTitle.setText(article.getTitle());
                    mTvDescription.setText(article.getDescription());
                }else{
                    // With nothing before the current article, back opens MainActivity in a new
                    // activity rather than returning to the previous screen.
                    startActivity(new Intent(PageActivity.this, MainActivity.class));
                }
            }
        });
        articles = new Articles.Builder(this).build();
        setUI();
    }

    private void setUI(){
        mImagePage = findViewById(R.id.imagePage);
        mTvTitle = findViewById(R.id.textTitle);
        mTvDescription = findViewById(R.id.textDescription);
        mBtnNext = findViewById(R.id.btnNext);
        mBtnNext.setOnClickListener(this);

        // With no articles, the views keep whatever the layout put in them.
        if(articles.getSize() > 0){

            mImagePage.setImageURI(articles.getArticles().get(0).getImage());
            mTvTitle.setText(articles.getArticles().get(0).getTitle());
            mTvDescription.setText(articles.getArticles().get(0).getDescription());

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnNext:

                if(articles.hasNext()) {

                    Article article = articles.next();
                    mImagePage.setImageURI(article.getImage());
                    mTvTitle.setText(article.getTitle());
                    mTvDescription.setText(article.getDescription());
                }else{
                    // Past the last article the tutorial hands over to the download step.
                    startActivity(new Intent(this, DownloadActivity.class));
                }
                break;
        }

        // Runs after both branches, including the one that has just started DownloadActivity.
        showAd();
    }


    /**
     * Method that call AD
     * */
    public void showAd(){
        if(show_ad){
            StartAppAd.showAd(this);
        }
        show_ad = !show_ad;
    }
}
