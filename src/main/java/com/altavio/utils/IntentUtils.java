/*
 * Builds and starts view intents: a URL in whatever app handles it, the app's own launcher screen,
 * and APK or Office files, with file paths turned into content URIs under the package's
 * .fileProvider authority.
 */
package com.altavio.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class IntentUtils {

    public static void openUrl(Context context, String url) {
        // A null context or empty URL does nothing, and when no app handles the URL the exception
        // is swallowed.
        if (context == null || StringUtils.isEmpty(url)) return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a non-Activity context requires a new task.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    public static void startLaunchActivity(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // With no launcher intent for the package, nothing is started.
        if (intent == null) return;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isIntentAvaileble(Context context, Intent intent) {
        return context != null && !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static Intent getApkIntent(Context context, String fileUri) {
        Uri uri = Uri.parse(fileUri);
        // Only file URIs are rewritten, because recent Android versions reject file URIs passed to
        // other apps; content URIs pass through unchanged.
        if ("file".equals(uri.getScheme())) uri = fileUri(context, new File(uri.getPath()));
        return viewIntent(uri, "application/vnd.android.package-archive");
    }

    public static Intent getWordFileIntent(Context context, String path) {
        return viewIntent(fileUri(context, new File(path)), "application/msword");
    }

    public static Intent getExcelFileIntent(Context context, String path) {
        return viewIntent(fileUri(context, new File(path)), "application/vnd.ms-excel");
    }

    public static Intent getPptFileIntent(Context context, String path) {
        return viewIntent(fileUri(context, new File(path)), "application/vnd.ms-powerpoint");
    }

    private static Uri fileUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
    }

    private static Intent viewIntent(Uri uri, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The read grant lets the receiving app open the content URI, and the new-task flag lets
        // callers start the intent from any context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, type);
        return intent;
    }
}
