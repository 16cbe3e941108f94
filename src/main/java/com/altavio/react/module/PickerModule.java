/*
 * Shows date, time and list pickers for JavaScript and resolves the promise with the chosen value.
 * dateTimePicker chains the two dialogs: it buffers the date dialog's result, then opens the time
 * dialog and resolves both joined by one space. permissionPicker parses a JSON object of keys to
 * labels, lists the labels and resolves the key at the tapped position. The single
 * DatetimePickerHelper is created once in the constructor and shared by all three date and time
 * methods.
 */
package com.altavio.react.module;

import androidx.collection.ArrayMap;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.gson.reflect.TypeToken;
import com.altavio.utils.GsonHelper;
import com.altavio.utils.StringUtils;
import com.altavio.views.DatetimePickerHelper;

public class PickerModule extends ReactContextBaseJavaModule {

    private DatetimePickerHelper mDatetimePickerHelper;

    public PickerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Built once from the React context given to the constructor.
        mDatetimePickerHelper = new DatetimePickerHelper(reactContext);
    }

    @ReactMethod
    public void dateTimePicker(final Promise promise) {
        // Shared by both callbacks so the date is kept until the time arrives. For example, date
        // "D" then time "T" resolves "D T".
        final StringBuilder sb = new StringBuilder();
        mDatetimePickerHelper.showDatePickerDialog(new DatetimePickerHelper.OnDateTimePickerSelected() {
            @Override
            public void onDateTimeSelected(String object) {
                sb.append(object);

                // The time dialog opens only after a date is chosen; if no date is chosen, the
                // promise is never settled.
                mDatetimePickerHelper.showTimePickerDialog(new DatetimePickerHelper.OnDateTimePickerSelected() {
                    @Override
                    public void onDateTimeSelected(String object) {
                        sb.append(" ").append(object);
                        promise.resolve(sb.toString());
                    }
                });
            }
        });
    }

    @ReactMethod
    public void datePicker(final Promise promise) {
        mDatetimePickerHelper.showDatePickerDialog(new DatetimePickerHelper.OnDateTimePickerSelected() {
            @Override
            public void onDateTimeSelected(String object) {
                promise.resolve(object);
            }
        });
    }

    @ReactMethod
    public void timePicker(final Promise promise) {
        mDatetimePickerHelper.showTimePickerDialog(new DatetimePickerHelper.OnDateTimePickerSelected() {
            @Override
            public void onDateTimeSelected(String object) {
                promise.resolve(object);
            }
        });
    }

    @ReactMethod
    public void permissionPicker(String json, final Promise promise) {
        // An empty json shows no dialog and leaves the promise unsettled.
        if (!StringUtils.isEmpty(json)) {
            // ArrayMap keeps keys and values in matching index order, so the tapped list position
            // maps back to its key through keyAt.
            final ArrayMap<String, String> permissionMap = GsonHelper.THIS.getGson().fromJson(json, new TypeToken<ArrayMap<String, String>>(){}.getType());
            MaterialDialog.Builder builder = new MaterialDialog.Builder(getCurrentActivity());
            builder.items(permissionMap.values());
            builder.itemsCallback(new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                    promise.resolve(permissionMap.keyAt(position));
                }
            });
            builder.show();
        }
    }

    @Override
    public String getName() {
        return "PickerModule";
    }

}
