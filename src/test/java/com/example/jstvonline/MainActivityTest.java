/*
 * Checks MainActivity through Robolectric shadows: each test starts it with Launch.launch, then
 * drives the web view client, dialogs and back key directly and inspects what the shadows
 * recorded. A link click goes through the WebViewClient's shouldOverrideUrlLoading, and a taken
 * link opens a player chooser whose pick becomes an ACTION_VIEW intent and a stored preference.
 * Robolectric resets shadow state such as shown dialogs, toasts and installed packages between
 * tests, so counts start from zero in each test.
 */
package com.example.jstvonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.example.jstvonline.Launch.launch;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The stream URL every intercepted click uses; it ends in .m3u8, and assertOpened expects it
     * as the data of the started intent.
     */
    private static final String LINK = "https://streaming.example/live/channel1.m3u8";

    private static WebView webView(MainActivity activity) {
        return activity.findViewById(R.id.webview);
    }

    /**
     * Calls the client's URL hook as a tapped link would; true means the activity took the link
     * instead of letting the web view load it.
     */
    private static boolean click(MainActivity activity, String url) {
        WebView view = webView(activity);
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    /**
     * Registers a bare package with the shadow package manager so the activity sees that player as
     * installed.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks the row at position in the newest dialog, then runs the main looper so work posted by
     * the click has run before the test checks results.
     */
    private static void choose(int position) {
        latestDialog().getListView().performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Pops the next started intent; if nothing was started, the null intent makes the first
     * assertion throw a NullPointerException rather than fail cleanly.
     */
    private static void assertOpened(MainActivity activity, String packageName) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(LINK, started.getDataString());
        assertEquals(packageName, started.getPackage());
    }

    @Test
    public void startShowsTheSiteFullScreen() {
        MainActivity activity = launch();
        assertTrue(activity.getIntent().hasCategory(Intent.CATEGORY_LAUNCHER));
        // Masking with the three immersive bits compares only those, so other flags on the decor
        // view do not matter.
        int flags = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        assertEquals(flags, activity.getWindow().getDecorView().getSystemUiVisibility() & flags);
        assertEquals("https://streaming.example/application/login?newapp=1",
                shadowOf(webView(activity)).getLastLoadedUrl());
        WebSettings settings = webView(activity).getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getAllowFileAccess());
        assertFalse(settings.getMediaPlaybackRequiresUserGesture());
        assertTrue(settings.getUseWideViewPort());
        assertTrue(settings.getLoadWithOverviewMode());
        assertFalse(settings.getBuiltInZoomControls());
        assertFalse(settings.getDisplayZoomControls());
    }

    @Test
    public void onlyLinksEndingInM3u8AreTaken() {
        MainActivity activity = launch();
        assertFalse(click(activity, "https://streaming.example/application/home"));
        // A query string after .m3u8 means the URL no longer ends with it, so the web view keeps
        // it and no chooser opens.
        assertFalse(click(activity, LINK + "?token=1"));
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(click(activity, LINK));
    }

    @Test
    public void theChosenPlayerIsSavedAndAskedForAgainAfterALaunch() {
        // Both players are installed so the chooser lists MX first and VLC second and opening
        // either succeeds.
        install("com.mxtech.videoplayer.ad");
        install("org.videolan.vlc");
        MainActivity activity = launch();
        click(activity, LINK);
        AlertDialog dialog = latestDialog();
        assertEquals("เลือก Player",
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        ListView list = dialog.getListView();
        assertEquals("MX Player", list.getAdapter().getItem(0));
        assertEquals("VLC Player", list.getAdapter().getItem(1));
        choose(0);
        assertOpened(activity, "com.mxtech.videoplayer.ad");
        assertEquals("com.mxtech.videoplayer.ad", activity.getSharedPreferences("PlayerPreferences",
                Context.MODE_PRIVATE).getString("selectedPlayer", null));

        // With a saved choice in this activity, the second click opens MX Player at once, so the
        // shown-dialog count stays at one.
        click(activity, LINK);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertOpened(activity, "com.mxtech.videoplayer.ad");

        // A fresh launch asks again although the preference is still stored, so the count reaches
        // two and the new pick is VLC at index 1.
        MainActivity relaunched = launch();
        click(relaunched, LINK);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        choose(1);
        assertOpened(relaunched, "org.videolan.vlc");
    }

    @Test
    public void aMissingPlayerOnlyShowsAToast() {
        MainActivity activity = launch();
        // No player is installed here, so picking the second entry finds nothing to open: only a
        // toast appears and no activity starts.
        click(activity, LINK);
        choose(1);
        assertEquals("ไม่พบแอปที่รองรับ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backGoesBackInTheWebViewThenAsksBeforeClosing() {
        MainActivity activity = launch();
        // Two history entries let the web view go back, so the first press steps back instead of
        // asking to exit.
        shadowOf(webView(activity)).pushEntryToHistory("https://streaming.example/a");
        shadowOf(webView(activity)).pushEntryToHistory("https://streaming.example/b");
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView(activity)).getGoBackInvocations());
        assertNull(ShadowDialog.getLatestDialog());

        // After one step back only the first entry remains, so this press opens the exit dialog.
        activity.onBackPressed();
        AlertDialog dialog = latestDialog();
        assertEquals("คุณต้องการออกจากแอปไหม?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Cancelling keeps the activity running; confirming on the next prompt finishes it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
