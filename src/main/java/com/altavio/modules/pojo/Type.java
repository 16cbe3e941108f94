/*
 * Holds a selectable category with an id, a name and a checked flag, and offers static helpers
 * over lists of them. One helper builds a list of these from tag-view Tag objects. Another joins
 * the names of the checked items into a comma-separated string, and a third keeps only the checked
 * items. Both of the latter two read the flag set through setChecked, so selections must be marked
 * before either is called.
 */
package com.altavio.modules.pojo;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.cunoraz.tagview.Tag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Type implements Serializable, MultiItemEntity {
    private int id;
    private String name;
    private boolean isChecked;

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int getItemType() {
        // Every instance reports view type 0, so a multi-item adapter shows all of them with one
        // layout.
        return 0;
    }

    /**
     * Copies each Tag's id and text in order; isChecked stays false, so the result joins to an
     * empty string until items are marked.
     */
    public static ArrayList<Type> tagsToTypes(List<Tag> tags) {
        ArrayList<Type> types = new ArrayList<>();
        for (Tag tag : tags) {
            Type type = new Type();
            type.setId(tag.id);
            type.setName(tag.text);
            types.add(type);
        }

        return types;
    }

    public static String typesToString(ArrayList<Type> types) {
        String t = "";
        // Null or empty input yields the empty string, not null.
        if (types != null && !types.isEmpty()) {
            StringBuilder sbType = new StringBuilder();
            for (Iterator<Type> iterator = types.iterator(); iterator.hasNext(); ) {
                Type type = iterator.next();
                if (type.isChecked()) {
                    sbType.append(type.getName());
                    // The comma follows any checked name that is not last in the list, even if no
                    // later item is checked; e.g. A checked, B unchecked gives "A,", trimmed
                    // below.
                    if (iterator.hasNext()) {
                        sbType.append(",");
                    }
                }
            }
            // At most one trailing comma can exist, since commas are only added right after a
            // checked name.
            if (sbType.toString().endsWith(",")) {
                sbType.deleteCharAt(sbType.length() - 1);
            }
            t = sbType.toString();
        }

        return t;
    }

    public static ArrayList<Type> getCheckedTypes(ArrayList<Type> types) {

        // Null in gives null out, unlike typesToString; the non-null result is a new list holding
        // the same Type objects.
        if (types == null) {
            return null;
        } else {
            ArrayList<Type> t = new ArrayList<>();
            for (Type c : types) {
                if (c.isChecked()) {
                    t.add(c);
                }
            }

            return t;
        }
    }
}
