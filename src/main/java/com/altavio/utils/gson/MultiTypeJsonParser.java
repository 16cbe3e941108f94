/*
 * A Gson TypeAdapterFactory that takes over only the exact upperLevelClass. It collects every
 * field, including inherited ones, whose type is targetClass or a subtype of it. When reading, it
 * pulls those fields out of the JSON object, lets Gson's normal adapter build the rest, and then
 * fills each pulled field by parsing its JSON as the class registered for the object's type
 * element. Writing is left entirely to the normal adapter.
 */
package com.altavio.utils.gson;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Streams;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a field declared as T (the target class) inside an upper-level class as the subclass
 * named by a sibling value: in {"object_label": "record", "data": {...}} data becomes the class
 * registered for "record". A value with no registered class leaves the field null.
 */
public class MultiTypeJsonParser<T> implements TypeAdapterFactory {
    private final String typeElementName;
    private final Class<T> targetClass;
    private final Class<?> upperLevelClass;
    private final Map<String, Class<? extends T>> classes;

    private MultiTypeJsonParser(Builder<T> builder) {
        typeElementName = builder.typeElementName;
        targetClass = builder.targetClass;
        upperLevelClass = builder.upperLevelClass;
        // The map is copied, so later registrations on the Builder do not affect a parser that is
        // already built.
        classes = new HashMap<>(builder.classes);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <R> TypeAdapter<R> create(final Gson gson, TypeToken<R> type) {
        // Returning null tells Gson that this factory does not handle the type; only the raw class
        // itself matches, not its subclasses.
        if (type.getRawType() != upperLevelClass) return null;
        // getDelegateAdapter skips this factory, so the adapter built next does not call itself.
        final TypeAdapter<R> delegate = gson.getDelegateAdapter(this, type);
        final List<Field> fields = new ArrayList<>();
        // The walk goes up the superclass chain and stops before Object, so fields declared in
        // parents count too. setAccessible lets private fields be written later.
        for (Class<?> c = upperLevelClass; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (targetClass.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return new TypeAdapter<R>() {
            @Override
            public void write(JsonWriter out, R value) throws IOException {
                delegate.write(out, value);
            }

            @Override
            public R read(JsonReader in) throws IOException {
                JsonElement element = Streams.parse(in);
                // Values that are not objects, such as null or arrays, go straight to the normal
                // adapter.
                if (!element.isJsonObject()) return delegate.fromJsonTree(element);
                JsonObject object = element.getAsJsonObject();
                JsonElement typeValue = object.get(typeElementName);
                // Only a primitive type value, such as a string or number, is looked up; a missing
                // value, a non-primitive value or an unregistered name all give null.
                Class<? extends T> valueClass = typeValue == null || !typeValue.isJsonPrimitive() ? null : classes.get(typeValue.getAsString());
                Map<Field, JsonElement> values = new HashMap<>();
                for (Field field : fields) {
                    // The fields are removed before the normal parse, so the normal adapter never
                    // tries to read them as the abstract targetClass. They are matched by the Java
                    // field name.
                    JsonElement value = object.remove(field.getName());
                    if (value != null) values.put(field, value);
                }
                R result = delegate.fromJsonTree(object);
                // Without a resolved class the removed fields are not set, so they keep whatever
                // value the new instance has.
                if (result != null && valueClass != null) {
                    try {
                        for (Map.Entry<Field, JsonElement> entry : values.entrySet()) {
                            // Every collected field gets the same resolved class, whatever its
                            // declared subtype is.
                            entry.getKey().set(result, gson.fromJson(entry.getValue(), valueClass));
                        }
                    } catch (IllegalAccessException e) {
                        // Reflection access errors are rethrown as IOException, the only checked
                        // exception that read may throw.
                        throw new IOException(e);
                    }
                }
                return result;
            }
        };
    }

    public static class Builder<T> {
        private String typeElementName;
        private Class<T> targetClass;
        private Class<?> upperLevelClass;
        private final Map<String, Class<? extends T>> classes = new HashMap<>();

        public Builder<T> registerTypeElementName(String name) {
            typeElementName = name;
            return this;
        }

        public Builder<T> registerTargetClass(Class<T> targetClass) {
            this.targetClass = targetClass;
            return this;
        }

        public Builder<T> registerTargetUpperLevelClass(Class<?> upperLevelClass) {
            this.upperLevelClass = upperLevelClass;
            return this;
        }

        public Builder<T> registerTypeElementValueWithClassType(String value, Class<? extends T> valueClass) {
            classes.put(value, valueClass);
            return this;
        }

        public MultiTypeJsonParser<T> build() {
            return new MultiTypeJsonParser<>(this);
        }
    }
}
