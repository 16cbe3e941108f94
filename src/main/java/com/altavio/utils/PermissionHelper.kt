package com.altavio.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.tbruyelle.rxpermissions2.RxPermissions

object PermissionHelper {

    interface OnPermissionRequest {
        fun allowed()
        fun refused()
    }

    /**
     * Thrown into a stream when the user refused a permission the stream needs.
     */
    class PermissionRefusedException : Exception()

    /**
     * allowed runs once every permission is granted, refused when any one is denied. Only an
     * Activity can ask the user; any other context just checks what is granted.
     */
    fun requestPermission(context: Context?, listener: OnPermissionRequest, vararg permissions: String) {
        if (context == null) return
        if (context !is Activity) {
            val granted = permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
            if (granted) listener.allowed() else listener.refused()
            return
        }
        RxPermissions(context).request(*permissions).subscribe({ granted ->
            if (granted) listener.allowed() else listener.refused()
        }, { listener.refused() })
    }

    fun showRefusedHint(hint: String?, context: Context?) {
        if (context == null || hint.isNullOrEmpty()) return
        Toast.makeText(context, hint, Toast.LENGTH_LONG).show()
    }
}
