package com.altavio.utils;

import com.altavio.utils.gson.MultiTypeJsonParserFactory;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.bind.util.ISO8601Utils;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The app's one Gson: field names as written (snake_case, as the server sends them), dates as
 * UTC timestamps, and the polymorphic fields (timeline and pinned data, template and draft
 * attributes) read as the class their type value names.
 */
public enum GsonHelper {
    THIS;

    private final Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
            .registerTypeAdapter(Date.class, utcDateAdapter())
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    // the database row id of a cached model is no part of its JSON
                    return "com.activeandroid.Model".equals(f.getDeclaringClass().getName());
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            })
            .registerTypeAdapterFactory(MultiTypeJsonParserFactory.INSTANCE.getTimelineParserBuilder().build())
            .registerTypeAdapterFactory(MultiTypeJsonParserFactory.INSTANCE.getTopParserBuilder().build())
            .registerTypeAdapterFactory(MultiTypeJsonParserFactory.INSTANCE.getNewRecordTemplateParserBuilder().build())
            .registerTypeAdapterFactory(MultiTypeJsonParserFactory.INSTANCE.getDraftBoxParserBuilder().build())
            .create();

    public Gson getGson() {
        return gson;
    }

    private static TypeAdapter<Date> utcDateAdapter() {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new TypeAdapter<Date>() {
            @Override
            public void write(JsonWriter out, Date value) throws IOException {
                synchronized (format) {
                    out.value(format.format(value));
                }
            }

            @Override
            public Date read(JsonReader in) throws IOException {
                String text = in.nextString();
                synchronized (format) {
                    try {
                        return format.parse(text);
                    } catch (ParseException e) {
                        // other ISO 8601 forms (fractions, offsets) as Gson's own adapter reads them
                        try {
                            return ISO8601Utils.parse(text, new ParsePosition(0));
                        } catch (ParseException iso) {
                            throw new JsonSyntaxException(text, iso);
                        }
                    }
                }
            }
        }.nullSafe();
    }
}
