/*
 * Finds the app's widget receiver through the package manager and reads its initial layout from
 * the provider XML named in its metadata. It places a widget with Robolectric's AppWidgetManager
 * shadow, then sends an update broadcast for that id. The widget must keep the same view and still
 * show the app name.
 */
package com.elrovex.pixelmons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home-screen widget. */
@RunWith(RobolectricTestRunner.class)
public class MyWidgetProviderTest {

    @Test
    public void theWidgetCanBePlacedAndUpdatesLeaveItUnchanged() throws Exception {
        Application app = Host.device();
        // get(0) takes the first match, so this expects MyWidgetProvider to be the package's first
        // update receiver.
        ActivityInfo receiver = app.getPackageManager().queryBroadcastReceivers(
                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName()),
                PackageManager.GET_META_DATA).get(0).activityInfo;
        assertEquals(MyWidgetProvider.class.getName(), receiver.name);
        XmlResourceParser info = app.getResources().getXml(
                receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
        // Two next() calls move from the document start to the root tag, where initialLayout is
        // read; 0 is returned if the attribute is absent.
        info.next();
        info.next();
        int layout = info.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(MyWidgetProvider.class, layout);
        View placed = widgets.getViewFor(id);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName())
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        // Broadcasts are delivered on the main looper, so idling it runs the provider's update
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // Same instance: the update did not replace the placed view.
        assertSame(placed, widgets.getViewFor(id));
        assertEquals(app.getString(R.string.app_name), ((TextView) placed).getText().toString());
    }
}
