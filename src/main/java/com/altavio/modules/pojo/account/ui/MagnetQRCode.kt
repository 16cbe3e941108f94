/*
 * Flat holder for QR code text and code, filled by AccountMagnetQRCodeResponse.toMagnetQRCode.
 */
package com.altavio.modules.pojo.account.ui

class MagnetQRCode {
    var text: String = ""
    var code: String = ""
}
