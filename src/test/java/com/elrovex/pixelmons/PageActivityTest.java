/*
 * Walks PageActivity through its articles and checks each screen against the resources. The title
 * and description come from the posts_title and descriptions arrays, and the image from drawable
 * image<i+1>. Ad calls are counted by StartAppAd log lines. The second test checks the Articles
 * cursor on its own.
 */
package com.elrovex.pixelmons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrovex.pixelmons.activity.DownloadActivity;
import com.elrovex.pixelmons.activity.MainActivity;
import com.elrovex.pixelmons.activity.PageActivity;
import com.elrovex.pixelmons.model.Articles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;

/** The article pages. */
@RunWith(RobolectricTestRunner.class)
public class PageActivityTest {

    private PageActivity page;

    /**
     * Joins the image resource id, title and description into one string, so a whole page compares
     * in one assertEquals.
     */
    private String shown() {
        return shadowOf(((ImageView) page.findViewById(R.id.imagePage)).getDrawable()).getCreatedFromResId()
                + " " + ((TextView) page.findViewById(R.id.textTitle)).getText()
                + " " + ((TextView) page.findViewById(R.id.textDescription)).getText();
    }

    private String article(int i) {
        String[] titles = page.getResources().getStringArray(R.array.posts_title);
        String[] descriptions = page.getResources().getStringArray(R.array.descriptions);
        // Article index 0 maps to image1, matching Article's numbering from 1.
        int image = page.getResources().getIdentifier("image" + (i + 1), "drawable", page.getPackageName());
        return image + " " + titles[i] + " " + descriptions[i];
    }

    private long ads() {
        return ShadowLog.getLogsForTag("StartAppAd").size();
    }

    @Test
    public void nextAndUpWalkTheArticlesBetweenTheStartAndTheDownload() {
        Host.device();
        page = Robolectric.buildActivity(PageActivity.class).setup().get();
        assertEquals(article(0), shown());

        page.findViewById(R.id.btnNext).performClick();
        assertEquals(article(1), shown());
        // Next from the first article logs one ad; the second Next adds none.
        assertEquals(1, ads());
        page.findViewById(R.id.btnNext).performClick();
        assertEquals(article(2), shown());
        assertEquals(1, ads());
        // No activity yet: the third article is still within the pages.
        assertNull(shadowOf(page).getNextStartedActivity());

        page.findViewById(R.id.btnNext).performClick();
        assertEquals(DownloadActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Leaving the last article for the download step logs the second ad.
        assertEquals(2, ads());

        ArrayList<View> up = new ArrayList<>();
        Toolbar toolbar = page.findViewById(R.id.toolbar);
        // The up button has no id, so it is found by the toolbar's navigation content description.
        toolbar.findViewsWithText(up, toolbar.getNavigationContentDescription(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        up.get(0).performClick();
        assertEquals(article(1), shown());
        up.get(0).performClick();
        assertEquals(article(0), shown());
        // Up steps back while an earlier article exists; only from the first does it leave for
        // MainActivity.
        assertNull(shadowOf(page).getNextStartedActivity());
        up.get(0).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theCursorStopsAtBothEnds() {
        Articles articles = new Articles.Builder(Host.device()).build();
        // Three articles, so two next() calls reach the end.
        assertEquals(3, articles.getSize());
        assertFalse(articles.hasPrevious());
        assertTrue(articles.hasNext());
        articles.next();
        articles.next();
        assertFalse(articles.hasNext());
        assertTrue(articles.hasPrevious());
        // previous() returns the article it moves to: from index 2 it gives index 1.
        assertEquals(articles.getArticles().get(1), articles.previous());
    }
}
