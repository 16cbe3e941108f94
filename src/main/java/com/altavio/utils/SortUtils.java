/*
 * Sorts Sortable items in place by sortValue with an English Collator, then regroups them: values
 * starting with an ASCII letter first, other values next, and empty values last, each group
 * keeping the collator order. For example, sort values b, 1, empty and A end up as A, b, 1, empty.
 */
package com.altavio.utils;

import com.altavio.common.Sortable;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class SortUtils {
    /**
     * 按拼音排序，排序规则：顺序应为A-Za-z范围（空不和字母中的字符混合）
     */
    public static <T extends Sortable> void sortByPinyin(List<T> list) {
        if(list == null || list.isEmpty()) {
            return;
        }
        Collections.sort(list, new Comparator<T>() {
            @Override
            public int compare(T o1, T o2) {
                java.text.Collator com = java.text.Collator.getInstance(Locale.ENGLISH);
                return com.compare(o1.sortValue(), o2.sortValue());
            }
        });
        //排序规则：顺序应为A-Za-z，A-Za-z范围内的名字，空字符串不参与归类
        List<T> num = new ArrayList<>(); //非字母
        List<T> letter = new ArrayList<>(); //字母
        List<T> empty = new ArrayList<>();//空字符串

        //遍历以后重新给之前的list赋值
        for (T item : list) {
            String pinyin = item.sortValue();
            if(StringUtils.isEmpty(pinyin)){
                empty.add(item);
                continue;
            }
            String str = String.valueOf(pinyin.charAt(0));//拿到首字母
            // Only the first character is tested, so a value like A1 counts as a letter. On a
            // single character this pattern matches exactly an ASCII letter.
            if (!str.matches("[A-Za-z]*")) {//如果不是字母
                num.add(item);
            } else {
                letter.add(item);
            }
        }
        // The list is refilled from the three groups, so callers must pass a modifiable list.
        list.clear();
        list.addAll(letter);
        list.addAll(num);
        list.addAll(empty);
    }
}
