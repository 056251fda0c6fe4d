/*
 * Exposes JavaScript-callable actions to web content and carries them out on the hosting Activity:
 * app version checks, saving or sharing base64 images, logging out, and switching orientation with
 * the system bars hidden or shown. Each public @JavascriptInterface method first checks that the
 * Activity is still usable. It then posts a private worker to the UI thread with runOnUiThread,
 * because the bridge is called on a WebView thread other than the main one. Version and image
 * actions take effect only when the host is MainActivity.
 */
package com.ixtanix.bixin.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.example.dengxiaoqing.hydrologyweather.Activity.MainActivity;
import com.example.dengxiaoqing.hydrologyweather.Activity.User.LoginActivity;

public class WebAppBridge {
    /**
     * Fetched once in the constructor and reused for every system UI flag change.
     */
    private View decorView;
    private Activity activity;

    public WebAppBridge(Activity activity) {
        this.activity = activity;
        decorView = activity.getWindow().getDecorView();
    }

    private void hideSystemUi() {
        int systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        systemUiVisibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        // Sticky immersive mode lets the user swipe the hidden bars back briefly before they hide
        // again.
        systemUiVisibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(systemUiVisibility);
    }

    private void checkVersion() {
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).checkAppVersion("web");
        }
    }

    private void downloadFile(String imageBase64) {
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            // Null or empty input falls back to the report image held by MainActivity;
            // downloadImage, by contrast, does nothing for empty input. For example,
            // setDownload("") saves the report image while setDownloadImage("") saves nothing.
            String image = (imageBase64 == null || imageBase64.isEmpty()) ?
                    mainActivity.getReportImageBase() : imageBase64;
            mainActivity.saveImage(image, "下载");
        }
    }

    private void downloadImage(String imageBase64) {
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            if (imageBase64 != null && !imageBase64.isEmpty()) {
                mainActivity.saveImage(imageBase64, "下载");
            }
        }
    }

    private void logout() {
        Intent intent = new Intent(activity, LoginActivity.class);
        // Starts LoginActivity with the extra loginout set to "1", then finishes this Activity so
        // it leaves the back stack.
        intent.putExtra("loginout","1");
        activity.startActivity(intent);
        activity.finish();
    }

    private void setOrientation(String orientation) {
        // Calling equals on the literal lets a null orientation fall through; any value other than
        // these two does nothing.
        if ("landscape".equals(orientation)) {
            // 设置横屏模式
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // 隐藏系统导航栏
            hideSystemUi();
        } else if ("portrait".equals(orientation)) {
            // 设置竖屏模式
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // 显示系统导航栏
            showSystemUi();
        }
    }

    private void shareFile(String imageBase64) {
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            String image = (imageBase64 == null || imageBase64.isEmpty()) ?
                    mainActivity.getReportImageBase() : imageBase64;
            // Same fallback as downloadFile, but passes the 分享 label to saveImage.
            mainActivity.saveImage(image, "分享");
        }
    }

    private void shareImage(String imageBase64) {
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            if (imageBase64 != null && !imageBase64.isEmpty()) {
                mainActivity.saveImage(imageBase64, "分享");
            }
        }
    }

    private void showSystemUi() {
        // Clears every flag set by hideSystemUi, since SYSTEM_UI_FLAG_VISIBLE is zero.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    @JavascriptInterface
    public void getCheckVersion() {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(() -> checkVersion());
        }
    }

    @JavascriptInterface
    public void setDownload(final String imageBase64) {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(() -> downloadFile(imageBase64));
        }
    }

    @JavascriptInterface
    public void setDownloadImage(final String imageBase64) {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(() -> downloadImage(imageBase64));
        }
    }

    @JavascriptInterface
    public void setLogout() {
        // Logout and orientation also require the Activity not to be destroyed; the other entry
        // points check only isFinishing.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.runOnUiThread(() -> logout());
        }
    }

    @JavascriptInterface
    public void setScreenOrientation(final String orientation) {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.runOnUiThread(() -> setOrientation(orientation));
        }
    }

    @JavascriptInterface
    public void setShare(final String imageBase64) {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(() -> shareFile(imageBase64));
        }
    }

    @JavascriptInterface
    public void setShareImage(final String imageBase64) {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(() -> shareImage(imageBase64));
        }
    }
}
