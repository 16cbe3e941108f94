/*
 * Base for converters whose work lives in convertByMetaData(), which convert() calls.
 */
package com.altavio.modules.pojo

abstract class BaseDataConverterPojo<T, S>(var metaData: T, val sourceData: S) {

    fun convert() = this.convertByMetaData()

    abstract fun convertByMetaData()
}
