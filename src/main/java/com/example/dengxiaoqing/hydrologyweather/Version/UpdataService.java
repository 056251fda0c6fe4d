/*
 * Service that fetches an APK from the server and hands it to the system installer. onCreate
 * queues a DownloadManager request into an app-specific apks folder and registers a receiver for
 * download completion. When the download finishes, the receiver finds the file, copying it to the
 * cache when it comes as a content URI. It accepts the file only if its package name and signature
 * set match the installed app. It then checks install permission and starts the installer through
 * a FileProvider URI. The receiver stops the service on every path, and onDestroy then unregisters
 * the receiver.
 */
package com.example.dengxiaoqing.hydrologyweather.Version;

import android.app.DownloadManager;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.example.dengxiaoqing.hydrologyweather.MyApp.MyAppliction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;

public class UpdataService extends Service {
    private DownloadManager downloadManager;
    /**
     * -1 until enqueue returns the id of the queued request.
     */
    private long downloadId = -1;
    private DownloadCompleteReceiver completeReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs once per service instance, so starting the service again while it runs
        // does not queue a second download.
        startDownload();
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws if the receiver is not registered; that is logged so that
        // destruction still completes.
        try {
            if (completeReceiver != null) {
                unregisterReceiver(completeReceiver);
            }
        } catch (Exception e) {
            Log.w("ApkInstallerService", "服务销毁出错", e);
        }
        super.onDestroy();
    }

    private void startDownload() {
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        completeReceiver = new DownloadCompleteReceiver();


        // The apks subfolder must exist before DownloadManager writes the file into it.
        File appSpecificDir = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "apks");
        if (!appSpecificDir.exists()) {
            appSpecificDir.mkdirs();
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(MyAppliction.getServerUrl() + "/apk/MeteorologyHydrology.apk"));
        request.setAllowedNetworkTypes(
                DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI
        );
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle("通州气象应用更新");
        request.setDescription("下载新版本中...");

        // 使用带扩展名的文件名
        request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, "apks/"+ System.currentTimeMillis() + ".apk");

        downloadId = downloadManager.enqueue(request);

        // 注册广播接收器
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Android 13 and later require an export flag for receivers registered at runtime;
        // exported lets the system's completion broadcast reach this one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(completeReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(completeReceiver, filter);
        }
    }

    // 下载完成后安装APK的广播接收器
    public static class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                    // If the extra is missing the id is -1, the query finds no row, and the
                    // install is refused with a toast.
                    long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    File apkFile = resolveDownloadedApk(context, id);
                    // Refused when the file could not be found or copied, or when its package or
                    // signatures differ from this app's.
                    if (apkFile == null || !isSignedLikeThisApp(context, apkFile)) {
                        Toast.makeText(context, "安装失败", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // 安装前权限检查
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (!context.getPackageManager().canRequestPackageInstalls()) {
                            // Returns after opening the settings screen. The finally block still
                            // stops the service, so the update has to be started again after
                            // permission is granted.
                            requestInstallPermission(context);
                            return;
                        }
                    }

                    installApk(context, apkFile);
                }
            } catch (Exception e) {
                Toast.makeText(context, "安装失败", Toast.LENGTH_LONG).show();
            } finally {
                // Runs on every path, including the early returns, so each completion broadcast
                // ends the service.
                context.stopService(new Intent(context, UpdataService.class));
            }
        }

        private static File resolveDownloadedApk(Context context, long id) {
            DownloadManager dm = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);
            // try-with-resources closes the cursor on each return path and on exceptions.
            try (Cursor cursor = dm.query(new DownloadManager.Query().setFilterById(id))) {
                if (cursor.moveToFirst()) {
                    Uri uri = Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
                    if ("file".equals(uri.getScheme())) {
                        return new File(uri.getPath());
                    } else if ("content".equals(uri.getScheme())) {
                        // 将URI内容复制到缓存文件
                        ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(uri, "r");
                        if (descriptor != null) {
                            // A fixed name, so each copy overwrites the previous one.
                            File tempFile = new File(context.getCacheDir(), "temp_install.apk");
                            // Closing the stream also closes the descriptor.
                            try (FileInputStream input = new ParcelFileDescriptor.AutoCloseInputStream(descriptor);
                                 FileOutputStream output = new FileOutputStream(tempFile)) {
                                // Copies in 8 KB chunks until read returns -1 at end of stream.
                                byte[] buffer = new byte[8192];
                                int length;
                                while ((length = input.read(buffer)) != -1) {
                                    output.write(buffer, 0, length);
                                }
                            }
                            return tempFile;
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("FileUtils", "Error copying APK", e);
            }
            // Null when no row matches, the URI scheme is neither file nor content, the descriptor
            // is null, or any step throws.
            return null;
        }

        private static boolean isSignedLikeThisApp(Context context, File apkFile) {
            PackageManager pm = context.getPackageManager();
            // Returns null when the file cannot be parsed as a package, which rejects it.
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null
                    || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            try {
                PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                // An installed app without signatures rejects the file, so two empty sets can
                // never count as a match.
                if (installed.signatures == null || installed.signatures.length == 0) {
                    return false;
                }
                // Set equality ignores order and duplicates. For example, installed {A} against
                // archive {A, B} gives false.
                return new HashSet<Signature>(Arrays.asList(installed.signatures))
                        .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        private void installApk(Context context, File apkFile) {
            Intent install = new Intent(Intent.ACTION_VIEW);
            // The authority must match a FileProvider declared for this package. A file outside
            // its configured paths throws IllegalArgumentException, which the catch in onReceive
            // turns into the failure toast.
            Uri apkUri = FileProvider.getUriForFile(
                    context,
                    context.getPackageName() + ".fileprovider",
                    apkFile
            );
            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
            // The read grant lets the installer open the content URI.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(install);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "无可用安装程序", Toast.LENGTH_SHORT).show();
            }
        }

        private void requestInstallPermission(Context context) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
            // The "package:" URI opens this app's own unknown-sources setting.
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            Toast.makeText(context, "请开启允许安装未知应用", Toast.LENGTH_LONG).show();
        }
    }

}
