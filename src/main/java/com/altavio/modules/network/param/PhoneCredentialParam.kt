/*
 * Holds four nullable strings for a phone number, its prefix, a code and an app name.
 */
package com.altavio.modules.network.param

class PhoneCredentialParam{
    var global_prefix: String? = null
    var phone_number: String? = null
    var code: String? = null
    var app_name: String? = null
}
