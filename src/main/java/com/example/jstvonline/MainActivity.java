/*
 * Hosts a full-screen web page in a WebView and sends any link ending in .m3u8 to an external
 * player app instead of loading it. On creation it clears the remembered player, so the first such
 * link after each onCreate shows a two-item chooser. The pick is stored in the "PlayerPreferences"
 * file under "selectedPlayer", and later links reuse it through getSavedPlayer. openWithPlayer
 * builds a VIEW intent tied to an installed package, and back presses step through WebView history
 * before asking to exit.
 */
package com.example.jstvonline;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {
    private WebView myWebView;
    private boolean isLandscape = false;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // บังคับให้เต็มจอ
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );

        // Runs before the WebView is set up and before any link can be intercepted, so a choice
        // saved during an earlier launch never carries over.
        restartSelectedPlayer();

        myWebView = findViewById(R.id.webview);
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The check is on the end of the whole URL string, so a .m3u8 link followed by a
                // query string or fragment is loaded by the WebView as usual. Returning true stops
                // the WebView from navigating to the link itself.
                if (url.endsWith(".m3u8")) {
                    openM3u8Link(url);
                    return true;
                }
                return false;
            }
        });

        // ตั้งค่า WebView เพื่อรองรับ JavaScript และไฟล์สื่อ
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setAllowFileAccess(true);
        // Lets page media start playing without a tap from the user.
        myWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);


        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // ตั้งค่าขนาดของ WebView
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // ปิดปุ่มซูม
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);

        myWebView.loadUrl("https://streaming.example/application/login?newapp=1");
    }

    @Override
    public void onBackPressed() {
        // canGoBack is false on the first page loaded, so a back press there leads to the exit
        // dialog instead.
        if (myWebView != null && myWebView.canGoBack()) {
            myWebView.goBack(); // กลับไปยังหน้าก่อนหน้าใน WebView
        } else {
            // ถ้าไม่มีประวัติ ให้แสดง Dialog ยืนยัน
            new AlertDialog.Builder(this)
                    .setMessage("คุณต้องการออกจากแอปไหม?")
                    .setCancelable(false)
                    .setPositiveButton("ใช่", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Only the positive button goes on to the default back handling. The
                            // negative button has no listener, so it just closes the dialog.
                            MainActivity.super.onBackPressed(); // เรียกการกด Back เดิม
                        }
                    })
                    .setNegativeButton("ไม่", null)
                    .show();
        }
    }

    private void openM3u8Link(String url) {
        String selectplayer;
        // null means no player has been chosen since this activity was last created.
        if (getSavedPlayer() == null) {
            String[] playerOptions = { "MX Player", "VLC Player"};
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("เลือก Player");
            // which is the index into playerOptions: 0 stores and opens the first package, and 1
            // stores and opens the second. The choice is saved before opening, so the next link
            // skips this dialog.
            builder.setItems(playerOptions, (dialog, which) -> {

                switch (which) {
                    case 0: // MX Player
                        saveSelectedPlayer("com.mxtech.videoplayer.ad");
                        openWithPlayer(url, "com.mxtech.videoplayer.ad");
                        break;
                    case 1: // VLC
                        saveSelectedPlayer("org.videolan.vlc");
                        openWithPlayer(url, "org.videolan.vlc");

                        break;
                }
            });
            builder.show();
            selectplayer = getSavedPlayer();
            Log.d("TAG", "ค่าของตัวแปร: " + selectplayer);
        } else {
            selectplayer = getSavedPlayer();
            openWithPlayer(url, selectplayer);
            Log.d("TAG", "ค่าของตัวแปร: " + selectplayer);
        }
    }

    /**
     * Packages are tried in the order given, and the first installed one receives the intent. If
     * none is installed, the user sees a short toast and no activity starts.
     */
    private void openWithPlayer(String url, String... packages) {
        Log.d("TAG", "url: " + url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        boolean appFound = false;

        for (String packageName : packages) {
            if (isAppInstalled(packageName)) {
                Log.d("TAG", "app in: "+isAppInstalled(packageName));
                intent.setPackage(packageName);
                appFound = true;
                break;
            }
        }

        if (appFound) {
            startActivity(intent);
        } else {
            Toast.makeText(this, "ไม่พบแอปที่รองรับ", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean isAppInstalled(String packageName) {
        try {
            // Flag 0 asks only for basic package info. A package that is not installed throws
            // NameNotFoundException, which is turned into false.
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AppCheck", "ไม่พบแอปที่ติดตั้ง: " + packageName, e);
            return false;
        }
    }

    private void saveSelectedPlayer(String player) {
        SharedPreferences sharedPreferences = getSharedPreferences("PlayerPreferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("selectedPlayer", player);
        // apply writes to disk in the background but updates the in-memory value at once, so
        // getSavedPlayer sees the new choice right away.
        editor.apply(); // บันทึกค่าใน SharedPreferences
    }

    private void restartSelectedPlayer() {
        SharedPreferences sharedPreferences = getSharedPreferences("PlayerPreferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Putting null for a key removes it, so getSavedPlayer falls back to its null default
        // afterwards.
        editor.putString("selectedPlayer", null);
        editor.apply(); // บันทึกค่าใน SharedPreferences
    }
    private String getSavedPlayer() {
        SharedPreferences sharedPreferences = getSharedPreferences("PlayerPreferences", MODE_PRIVATE);
        return sharedPreferences.getString("selectedPlayer", null); // คืนค่าค่าเริ่มต้น null ถ้ายังไม่มีการบันทึก
    }
}
