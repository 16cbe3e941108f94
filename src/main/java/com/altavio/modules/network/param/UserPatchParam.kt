/*
 * Holds name, avatar_id and gender strings, each defaulting to empty.
 */
package com.altavio.modules.network.param

class UserPatchParam{
    var name = ""
    var avatar_id = ""
    var gender = ""
}
