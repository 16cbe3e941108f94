/*
 * Purpose key for a parent-to-child check-in QR code.
 */
package com.altavio.constant

object CodeConstants {

    object Purpose {
        const val PARENT2CHILD_CHECKIN_QRCODE = "parent2child_checkin_qrcode"
    }

}
