/*
 * Holds one feature as id, title, icon and url, and can be passed between components as a
 * Parcelable or Serializable. The Parcel constructor reads fields in the same order that
 * writeToParcel writes them. TeacherAppMapFunction maps each AppInfoResponse to exactly one
 * TeacherApp and picks name or name_en from LetuUtils.isCurrentLanguageChina.
 */
package com.altavio.modules.pojo.app

import android.os.Parcel
import android.os.Parcelable
import com.altavio.modules.pojo.app.response.AppInfoResponse
import com.altavio.utils.LetuUtils
import io.reactivex.functions.Function
import java.io.Serializable

class TeacherApp() : Serializable, Parcelable {
    var id = 0
    var title = ""
    var icon = ""
    var url = ""

    /**
     * The reads must match writeToParcel exactly, one int and then three strings; if either side
     * changes order, fields end up swapped.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        title = parcel.readString()
        icon = parcel.readString()
        url = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeString(icon)
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TeacherApp> {
        override fun createFromParcel(parcel: Parcel): TeacherApp {
            return TeacherApp(parcel)
        }

        override fun newArray(size: Int): Array<TeacherApp?> {
            return arrayOfNulls(size)
        }
    }

    class TeacherAppMapFunction : Function<ArrayList<AppInfoResponse>, ArrayList<TeacherApp>> {
        override fun apply(t: ArrayList<AppInfoResponse>): ArrayList<TeacherApp> {
            // Nothing is filtered, so the output has as many items as the input, and an empty
            // input gives an empty list.
            return ArrayList(t.map {
                TeacherApp().apply {
                    id = it.id
                    icon = it.icon
                    url = it.url
                    title = if (LetuUtils.isCurrentLanguageChina()) it.name else it.name_en
                }
            })
        }
    }
}
