/*
 * Builds a serializable failure report for a background upload. A shared base step records time,
 * thread, device, app build, language and an encoded user tag; then either a caught throwable or a
 * program-abort text fills the detail. Reports round-trip as JSON through the shared Gson, so the
 * field names form the stored format. getDisplayMessage prefers a short network message over the
 * raw trace, and getCopySpannableString lays out every field as bold-labelled lines for copying.
 */
package com.altavio.modules.view.common.slientupload;

import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import com.blankj.utilcode.utils.AppUtils;
import com.blankj.utilcode.utils.DeviceUtils;
import com.altavio.MainApplication;
import com.altavio.R;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.pojo.org.User;
import com.altavio.utils.DateTimeUtils;
import com.altavio.utils.GsonHelper;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.StringUtils;
import com.altavio.utils.upload.QiniuUploadException;

import java.io.Serializable;
import java.net.HttpRetryException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SlientUploadExceptionMessage implements Serializable {

  /**
   * These snake_case names are the JSON keys, so renaming a field breaks parsing of reports saved
   * earlier.
   */
  private String stacktrace;
  /**
   * Short localized text shown instead of the trace; it stays null when no friendly message
   * applies.
   */
  private String stacktrace_friendly;
  private String created_at;
  private String device_identifying;
  private String device_manufacturer;
  private String device_model;
  private String android_version;
  private String android_sdk;
  private String app_name;
  private String app_version_name;
  private String app_version_code;
  private String app_language;
  private String extra;
  private String thread_name;


  /**
   * Network-type exceptions get the network message. The upload exception type gets it only when
   * it reports a broken network, and its trace also gains a status-code prefix. Any other
   * throwable leaves the friendly text null, so display falls back to the trace.
   */
  public static SlientUploadExceptionMessage createFromThrowable(Throwable e) {
    SlientUploadExceptionMessage baseMessage = getBaseSlientUploadExceptionMessage();
    baseMessage.stacktrace = Log.getStackTraceString(e);
    if ((e instanceof HttpRetryException) || (e instanceof SocketException)
        || (e instanceof SocketTimeoutException) || (e instanceof UnknownHostException)) {
      baseMessage.stacktrace_friendly = MainApplication.getInstance().getString(R.string.upload_center_failed_message_network);
    } else if (e instanceof QiniuUploadException) {
      QiniuUploadException exception = (QiniuUploadException) e;
      if (exception.isBrokenNetwork()) {
        baseMessage.stacktrace_friendly = MainApplication.getInstance().getString(R.string.upload_center_failed_message_network);
      }
      // For a status code of 401, the detail begins with the label, 401, a space and a newline,
      // followed by the full trace.
      baseMessage.stacktrace = String.format("qiniuStatusCode:%s \n", exception.qiniuStatusCode) + baseMessage.stacktrace;
    }
    return baseMessage;
  }

  /**
   * The abort text goes into stacktrace rather than the friendly field, so getDisplayMessage shows
   * it as the detail.
   */
  public static SlientUploadExceptionMessage createFromProgramAbort() {
    SlientUploadExceptionMessage baseMessage = getBaseSlientUploadExceptionMessage();
    baseMessage.stacktrace = MainApplication.getInstance().getString(R.string.upload_center_failed_message_program_abort);
    return baseMessage;
  }

  private static SlientUploadExceptionMessage getBaseSlientUploadExceptionMessage() {
    SlientUploadExceptionMessage message = new SlientUploadExceptionMessage();
    message.created_at = DateTimeUtils.formatUTCToYyyyMMddHHmmDateByLocale(DateTimeUtils.getUtcFromDate(new Date()));
    message.thread_name = Thread.currentThread().getName();
    message.device_identifying = DeviceUtils.getAndroidID(MainApplication.getInstance());
    message.device_manufacturer = Build.MANUFACTURER;
    message.device_model = Build.MODEL;
    message.android_version = Build.VERSION.RELEASE;
    message.android_sdk = String.valueOf(Build.VERSION.SDK_INT);
    message.app_name = LetuUtils.getCurrentBuildRole().toLowerCase();
    message.app_version_name = AppUtils.getAppVersionName(MainApplication.getInstance().getApplicationContext());
    message.app_version_code = String.valueOf(AppUtils.getAppVersionCode(MainApplication.getInstance().getApplicationContext()));
    message.app_language = LetuUtils.getCurrentLocale().getLanguage();
    User me = OrgCache.THIS.getMyProfile();
    if (me != null) {
      // Base64.DEFAULT wraps lines and ends the output with a newline, which trim removes; any
      // line breaks inside the encoding stay.
      String extraJson = Base64.encodeToString(String.format("%s,%s", me.id, me.name).getBytes(), Base64.DEFAULT);
      if (StringUtils.isNotEmpty(extraJson)) {
        extraJson = extraJson.trim();
      }
      message.extra = extraJson;
    }
    return message;
  }


  /**
   * Restores a report saved by toGsonString; fields absent from the JSON stay null.
   */
  public static SlientUploadExceptionMessage parseFromGsonString(String jsonStr) {
    return GsonHelper.THIS.getGson().fromJson(jsonStr, SlientUploadExceptionMessage.class);
  }

  public String toGsonString() {
    return GsonHelper.THIS.getGson().toJson(this);
  }

  /**
   * A report parsed without either field falls through to the abort text, just as one made by
   * createFromProgramAbort would.
   */
  public String getDisplayMessage() {
    if (StringUtils.isNotEmpty(stacktrace_friendly)) {
      return stacktrace_friendly;
    } else if (StringUtils.isEmpty(stacktrace)) {
      return MainApplication.getInstance().getString(R.string.upload_center_failed_message_program_abort);
    } else {
      return stacktrace;
    }

  }

  /**
   * Builds six label/value lines in fixed order: time, app, device, system, extra, detail. App
   * info joins name, version name, code and language with commas, so a missing part shows as null.
   */
  public SpannableStringBuilder getCopySpannableString() {
    List<Pair<String, String>> copyString = new ArrayList<>();
    copyString.add(new Pair<>(MainApplication.getInstance().getString(R.string.upload_center_failed_message_created_time), created_at));
    String appInfo = app_name + "," + app_version_name + ","
        + app_version_code + "," + app_language;
    copyString.add(new Pair<>(MainApplication.getInstance().getString(R.string.upload_center_failed_message_app_info), appInfo));
    copyString.add(new Pair<>(MainApplication.getInstance().getString(R.string.upload_center_failed_message_device_info), device_manufacturer + "," + device_model + "," + device_identifying));
    copyString.add(new Pair<>(MainApplication.getInstance().getString(R.string.upload_center_failed_message_system_info), android_version + "," + android_sdk));
    copyString.add(new Pair<>(MainApplication.getInstance().getString(R.string.upload_center_failed_message_extra_info), extra));
    copyString.add(new Pair<>(MainApplication.getInstance().getString(R.string.upload_center_failed_message_detail), stacktrace));
    SpannableStringBuilder builder = new SpannableStringBuilder();
    for (Pair<String, String> copyPair : copyString) {
      String tag = copyPair.first;
      String message = copyPair.second;
      SpannableString string = new SpannableString(tag);
      // Bold covers only the label; SPAN_EXCLUSIVE_EXCLUSIVE keeps the value appended after it
      // plain.
      string.setSpan(new StyleSpan(Typeface.BOLD), 0, tag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      builder.append(string);
      // extra is unset when no profile is cached
      builder.append(message == null ? "" : message);
      builder.append("\n");
    }
    return builder;
  }


}
