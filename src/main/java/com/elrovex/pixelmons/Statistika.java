package com.elrovex.pixelmons;

import android.app.Application;

import com.yandex.metrica.YandexMetrica;

public class Statistika extends Application {@Override
public void onCreate() {
    super.onCreate();

    // The SDK is activated with the resource key before activity tracking is enabled.
    String statId = getString(R.string.stat_id);
    // Initializing the AppMetrica SDK.
    YandexMetrica.activate(getApplicationContext(), statId);
// Automatic tracking of user activity.
    YandexMetrica.enableActivityAutoTracking(this);
}
}
