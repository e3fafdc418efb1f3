/*
 * Builds MainActivity from the package's own launcher intent under Robolectric, so tests start it
 * with the same action and category the home screen would use; the start test just prints the URL
 * the activity's web view loaded last.
 */
package com.example.jstvonline;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the launcher does, with Robolectric standing in for the device. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    static MainActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.example.jstvonline");
        // setup() takes the activity through create, start and resume before get() hands it back.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    @Test
    public void start() {
        MainActivity activity = launch();
        System.out.println(shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
