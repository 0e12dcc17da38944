package com.elrovex.pixelmons;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the device gives every run: no Google Play services, and the storage grant when a test
 * asks for it, as a user would at the prompt. Also a Context that answers another type_app and
 * link than the shipped ones, listens to the task it is handed to and keeps what it starts.
 */
public class Host extends ContextWrapper implements OnTasksListener {

    public final List<Integer> progress = new ArrayList<>();
    public boolean done;
    public boolean cancelled;
    public Intent started;
    private final Resources mResources;

    public Host(int type, String... links) {
        super(RuntimeEnvironment.getApplication());
        Resources base = getBaseContext().getResources();
        mResources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.type_app ? String.valueOf(type) : super.getString(id);
            }

            @Override
            public String[] getStringArray(int id) {
                return id == R.array.link ? links : super.getStringArray(id);
            }
        };
    }

    @Override
    public Resources getResources() {
        return mResources;
    }

    /** Creates the app on a device without Google Play services: its service can't be bound. */
    public static Application device() {
        shadowOf(ShadowInstrumentation.getInstrumentation()).getUnbindableActions()
                .add("com.google.android.gms.ads.identifier.service.START");
        return RuntimeEnvironment.getApplication();
    }

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs the main looper until the condition holds, while the tasks work in the background. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        started = intent;
    }

    @Override
    public void onProgressUpdate(int value) {
        progress.add(value);
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public void onPostExecute() {
        done = true;
    }

    @Override
    public void onCancelled() {
        cancelled = true;
    }

    @Override
    public void setMaxSize(int maxSizeEntries) {
    }
}
