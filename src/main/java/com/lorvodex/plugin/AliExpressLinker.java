package com.lorvodex.plugin;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;

import java.net.URLEncoder;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class AliExpressLinker extends CordovaPlugin {

    public static final String TAG = "AliExpressLinker";
    /**
     * Holds the URL from the latest goto call and is overwritten on each call.
     */
    public String url;


    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {

        if ("goto".equals(action)) {

            // getString throws JSONException when no first argument exists, and that exception
            // leaves execute.
            url = args.getString(0);


            List<ApplicationInfo> packages = cordova.getActivity().getPackageManager().getInstalledApplications(0);
            ActivityManager mActivityManager = (ActivityManager)cordova.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
            for (ApplicationInfo packageInfo : packages) {

                // Only installed packages whose name equals one of these two strings are passed to
                // killBackgroundProcesses, which requires the KILL_BACKGROUND_PROCESSES
                // permission.
                if (packageInfo.packageName.equals("com.alibaba.aliexpresshd") || packageInfo.packageName.equals("com.alibaba.aliexpresshd:channel")){
                    mActivityManager.killBackgroundProcesses(packageInfo.packageName);
                }
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("aliexpress://goto?url="+ URLEncoder.encode(url)));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Without a resolving activity startActivity would throw ActivityNotFoundException, so
            // success(0) is sent instead.
            if (intent.resolveActivity(cordova.getActivity().getPackageManager()) != null) {
                //Запускаем Активити
                cordova.getActivity().startActivity(intent);
                //Вызываем функцию колбека
                cordova.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        callbackContext.success(1);
                    }
                });
            } else {
                //Вызываем функцию колбека
                cordova.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        callbackContext.success(0);
                    }
                });
            }
            return true;

        }else{
                // Returning false makes Cordova report an invalid action to JavaScript.
                return false;
        }
    }
}
