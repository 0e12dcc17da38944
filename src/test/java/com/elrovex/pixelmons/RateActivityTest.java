/*
 * Sets the rating bar, then checks RateActivity's button and the pages it opens. The game's
 * package name is read from the minecraft_package_name string. The game counts as installed only
 * when a launcher activity is registered for that package in the shadow package manager.
 */
package com.elrovex.pixelmons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;

import com.elrovex.pixelmons.activity.RateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rate screen. */
@RunWith(RobolectricTestRunner.class)
public class RateActivityTest {

    private RateActivity rate;
    private Button button;
    private String game;

    @Before
    public void start() {
        Host.device();
        rate = Robolectric.buildActivity(RateActivity.class).setup().get();
        button = rate.findViewById(R.id.btnOpenInstall);
        game = rate.getString(R.string.minecraft_package_name);
    }

    private void rate(int stars) {
        ((RatingBar) rate.findViewById(R.id.rating)).setRating(stars);
    }

    @Test
    public void belowFourStarsWithoutTheGameTheButtonOpensItsMarketPage() {
        // Hidden until a rating is given.
        assertEquals(View.INVISIBLE, button.getVisibility());
        rate(3);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(rate.getString(R.string.installapp), button.getText().toString());
        // Three stars open nothing by themselves; only the click starts an activity, the game's
        // market page.
        assertNull(shadowOf(rate).getNextStartedActivity());

        button.performClick();
        assertEquals("market://details?id=" + game, shadowOf(rate).getNextStartedActivity().getDataString());
    }

    @Test
    public void fourStarsOpenTheStorePageAndTheButtonLaunchesTheInstalledGame() {
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = game;
        launcher.activityInfo.name = game + ".MainActivity";
        // A MAIN/LAUNCHER match for the game package makes the activity treat the game as
        // installed.
        shadowOf(rate.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(game), launcher);

        rate(4);
        assertEquals(rate.getString(R.string.open), button.getText().toString());
        // Four stars at once open this app's store page over https.
        assertEquals("https://play.google.com/store/apps/details?id=" + rate.getPackageName(),
                shadowOf(rate).getNextStartedActivity().getDataString());

        button.performClick();
        // With the game present, the button launches its launcher activity.
        assertEquals(game + ".MainActivity", shadowOf(rate).getNextStartedActivity().getComponent().getClassName());
    }
}
