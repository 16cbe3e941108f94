/*
 * Converts a string to pinyin without tones one character at a time with JPinyin. Each Chinese
 * character's pinyin is appended with no separator, and any other character is copied unchanged.
 * An empty input returns an empty string.
 */
package com.altavio.utils

import com.github.stuxuhai.jpinyin.ChineseHelper
import com.github.stuxuhai.jpinyin.PinyinException
import com.github.stuxuhai.jpinyin.PinyinFormat
import com.github.stuxuhai.jpinyin.PinyinHelper

object PinyinUtils {
    /**
     * 将中文转换为拼音，非中文字符保持不变
     */
    @Throws(PinyinException::class)
    fun convertToPinyin(str: String): String {
        if (StringUtils.isNotEmpty(str)) {
            val pinyin = StringBuilder()
            val length = str.length
            for (i in 0 until length) {
                val ch = str[i]
                if (ChineseHelper.isChinese(ch)) {
                    // Each character is converted alone, so readings that depend on the
                    // surrounding word are not used.
                    pinyin.append(PinyinHelper.convertToPinyinString(ch.toString(), "", PinyinFormat.WITHOUT_TONE))
                } else {
                    pinyin.append(ch)
                }
            }
            return pinyin.toString()
        }
        return ""
    }
}
