/*
 * Shows a non-cancelable success dialog with an icon and title, then hands it to subscribers three
 * seconds later and leaves dismissal to them.
 */
package com.altavio.utils.dialog

import androidx.appcompat.app.AlertDialog
import com.altavio.R
import com.altavio.base.BaseActivity
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

class EtuAlert private constructor() {

    companion object {
        fun showSuccessful(baseActivity: BaseActivity, title: String): Observable<AlertDialog> {
            val dialog = EtuDialog.Builder(baseActivity)
                    .titleImage(R.mipmap.icon_successful)
                    .title(title)
                    .cancelable(false)
                    .build()
                    .apply { show() }
            // The dialog is shown when this is called; the timer only delays its single emission.
            return Observable.timer(3, TimeUnit.SECONDS).map { dialog }
        }

    }


}
