/*
 * Holds a list of articles built from string-array resources and lets callers step through it with
 * a cursor. Builder reads the title and description arrays and creates one Article per title, with
 * a 1-based image number. It hands its list to Articles, which moves an index over it. The cursor
 * starts on the first article, so next() returns the second.
 */
package com.elrovex.pixelmons.model;

import android.content.Context;

import com.elrovex.pixelmons.R;

import java.util.ArrayList;
import java.util.ListIterator;

public class Articles implements ListIterator<Article> {

    private ArrayList<Article> mArticles;
    private int mSize;
    /**
     * Cursor position; at 0 the first article is current before any next() call.
     */
    private int mIndex = 0;

    private Articles(Builder builder) {
        mArticles = builder.mArticles;
        mSize = builder.mSize;
    }

    @Override
    public boolean hasNext() {
        // With mSize 3 and mIndex 1, 1 < 2 holds and next() moves to index 2; at index 2 it is
        // false.
        return mIndex < mSize - 1;
    }

    @Override
    public Article next() {
        return mArticles.get(++mIndex);
    }

    @Override
    public boolean hasPrevious() {
        return mIndex > 0;
    }

    @Override
    public Article previous() {
        return mArticles.get(--mIndex);
    }

    @Override
    public int nextIndex() {
        return mIndex + 1;
    }

    @Override
    public int previousIndex() {
        return mIndex - 1;
    }

    @Override
    public void remove() {
        mArticles.remove(mIndex);
        // Keeps hasNext's bound in line with the shortened list.
        mSize--;
    }

    @Override
    public void set(Article article) {
        mArticles.set(mIndex, article);
    }

    @Override
    public void add(Article article) {
        // Appends at the end without changing mSize or the cursor.
        mArticles.add(article);
    }

    public int getSize() { return mSize; }

    public ArrayList<Article> getArticles() { return mArticles; }


    public static class Builder {
        private ArrayList<Article> mArticles;
        private Context mContext;
        private int mSize;

        public Builder(Context context) {
            mContext = context;
            mArticles = new ArrayList<>();
            mSize = context.getResources().getStringArray(R.array.posts_title).length;
        }

        public Articles build() {
            // The list is passed by reference before the loop fills it, so the articles added
            // below appear in the returned object.
            Articles articles = new Articles(this);

            String[] title = mContext.getResources().getStringArray(R.array.posts_title);
            String[] description = mContext.getResources().getStringArray(R.array.descriptions);

            for (int i = 0; i < mSize; i++) {
                Article article = new Article();
                // Images are numbered starting from 1
                article.setImage(++i);
                --i;

                article.setTitle(title[i]);
                // descriptions needs at least as many entries as posts_title, or this index
                // throws.
                article.setDescription(description[i]);

                mArticles.add(article);
            }

            return articles;
        }
    }
}
