/*
 * Describes a published app version (name, short version, change log, install URL) as a
 * Parcelable, so it can travel in an Intent or Bundle. AppInfo writes its four strings to a
 * Parcel, and the CREATOR rebuilds them.
 */
package com.altavio.modules.service;

import android.os.Parcel;
import android.os.Parcelable;

public class UpdateService {

    /**
     * A published version of the app: its name, version, change log and where to download it.
     */
    public static class AppInfo implements Parcelable {
        public String name;
        public String versionShort;
        public String changelog;
        public String install_url;

        public AppInfo() {
        }

        /**
         * The reads must run in the same order as the writes in writeToParcel. Reordering either
         * side would swap fields on the receiving end.
         */
        protected AppInfo(Parcel in) {
            name = in.readString();
            versionShort = in.readString();
            changelog = in.readString();
            install_url = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(versionShort);
            dest.writeString(changelog);
            dest.writeString(install_url);
        }

        @Override
        public int describeContents() {
            // Zero means the parcel holds no file descriptors.
            return 0;
        }

        /**
         * Android looks up this static field by name to unparcel AppInfo.
         */
        public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
            @Override
            public AppInfo createFromParcel(Parcel in) {
                return new AppInfo(in);
            }

            @Override
            public AppInfo[] newArray(int size) {
                return new AppInfo[size];
            }
        };
    }
}
