/*
 * Holds provider, code and app_name strings, each defaulting to empty.
 */
package com.altavio.modules.network.param

class WeiXinOrMagnetBindParam{
    var provider = ""
    var code = ""
    var app_name = ""
}
