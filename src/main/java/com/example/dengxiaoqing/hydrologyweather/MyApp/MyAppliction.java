/*
 * Application subclass whose onCreate installs MultiDex and then runs initEnvironment.
 * initEnvironment stores the global context, starts crash reporting once a privacy choice has been
 * saved, and sets a StrictMode VM policy on Android N and above. The static helpers give the
 * server base URL and the stored user role id. getUserRoleId reads through appContext, so it needs
 * onCreate to have run first.
 */
package com.example.dengxiaoqing.hydrologyweather.MyApp;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import androidx.multidex.MultiDex;

import com.ixtanix.bixin.interfaces.DatabaseHelper;
import com.tencent.bugly.crashreport.CrashReport;

public class MyAppliction extends Application {
    public static Context appContext;//应用全局Context

    private void initPlaceholder() {
    }


    public void initEnvironment() {
        // Set before anything reads appContext; SoceketService and getUserRoleId both use this
        // static, and it stays null until onCreate runs.
        appContext = getApplicationContext();
        // 已保存隐私设置时才初始化崩溃上报
        String privacy = DatabaseHelper.getString(this, "select_city", "YINSI");
        if (!privacy.equals("")) {
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(getApplicationContext());
        initEnvironment();
        initPlaceholder();
    }

    /**
     * 服务器地址: the fixed address by default; a run or a test points the app at another server
     * with the system property "hydrology.server".
     */
    public static String getServerUrl() {
        return System.getProperty("hydrology.server", "http://203.0.113.10:7090");
    }

    /**
     * 获取userRoleId
     */
    public static String getUserRoleId() {
        // Reads the USERROLEID key from the USERTABLE store via the global context; SoceketService
        // sends this value when its socket opens.
        return DatabaseHelper.getString(appContext, "USERTABLE", "USERROLEID");
    }

}
