// Stand-in for ActiveAndroid's Configuration.
package com.activeandroid;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Configuration {
    final Context context;
    final List<Class<? extends Model>> modelClasses;

    private Configuration(Context context, List<Class<? extends Model>> modelClasses) {
        this.context = context;
        this.modelClasses = modelClasses;
    }

    public static class Builder {
        private final Context mContext;
        /**
         * Without setModelClasses no models are registered here; the library would scan the app
         * for Model subclasses.
         */
        private List<Class<? extends Model>> mModelClasses = Arrays.asList();

        public Builder(Context context) {
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        @SafeVarargs
        public final Builder setModelClasses(Class<? extends Model>... modelClasses) {
            mModelClasses = Arrays.asList(modelClasses);
            return this;
        }

        public Configuration create() {
            return new Configuration(mContext, mModelClasses);
        }
    }
}
