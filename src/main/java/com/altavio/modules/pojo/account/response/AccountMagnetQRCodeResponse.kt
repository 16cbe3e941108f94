/*
 * Wraps a nested Qrcode and flattens its text and code into a MagnetQRCode. Because qrcode starts
 * as an empty Qrcode, an unfilled response converts to empty strings.
 */
package com.altavio.modules.pojo.account.response

import com.altavio.modules.pojo.account.ui.MagnetQRCode

class AccountMagnetQRCodeResponse {
    var qrcode: Qrcode = Qrcode()

    fun toMagnetQRCode(): MagnetQRCode {
        val magnetQRCode = MagnetQRCode()
        magnetQRCode.code = qrcode.code
        magnetQRCode.text = qrcode.text
        return magnetQRCode
    }

    class Qrcode {
        var text: String = ""
        var code: String = ""
    }

    class Links {
        var href: String? = null
        var rel: String? = null
        var method: String? = null
        var desc: String? = null
    }
}
