/*
 * Starts the app as the launcher would: it reads the package's launch intent, builds whichever
 * activity that intent names and clicks its start button, expecting PageActivity next. It also
 * checks that the application class is Statistika.
 */
package com.elrovex.pixelmons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.elrovex.pixelmons.activity.PageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: the app starts as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsMainActivityWhoseButtonOpensTheArticles() throws Exception {
        Application app = Host.device();
        assertTrue(app instanceof Statistika);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the launch intent, so a change of launcher activity needs no change
        // here.
        Activity main = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        // Printed so the run shows which activity and application started.
        System.out.println("Started " + main.getClass().getName() + " in " + app.getClass().getName());

        main.findViewById(R.id.btnStart).performClick();
        assertEquals(PageActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
