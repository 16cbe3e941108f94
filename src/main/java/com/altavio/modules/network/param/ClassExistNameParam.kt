/*
 * Holds a string array of names, which is empty rather than null by default.
 */
package com.altavio.modules.network.param

class ClassExistNameParam{
    var names = arrayOf<String>()
}
