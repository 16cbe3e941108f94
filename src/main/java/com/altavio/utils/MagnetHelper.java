package com.altavio.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.blankj.utilcode.utils.AppUtils;
import com.altavio.R;

public class MagnetHelper {
    private static final String MAGNET_SCHEMA_LOGIN = "magnetapp-staging://application/login?code=%s&from=%s&callback=%s";
    private static final String MAGENT_PACKAGE_NAME = "im.mixbox.magnet";

    public static void login(Activity activity,String code){
        if (AppUtils.isInstallApp(activity,MAGENT_PACKAGE_NAME)) {
            // The three %s slots are filled in order, so with code "ab12" the first query value
            // becomes "ab12".
            String schema = String.format(MAGNET_SCHEMA_LOGIN,code,activity.getString(R.string.app_name),activity.getPackageName() + ".MagnetEntryActivity");
            Uri uri = Uri.parse(schema);
            Intent in = new Intent();
            in.setData(uri);
            in.addCategory(Intent.CATEGORY_DEFAULT);
            in.setAction(Intent.ACTION_VIEW);
            activity.startActivity(in);
        }
    }
}
