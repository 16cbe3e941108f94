/*
 * Named school role that also serves as a tag, returning its id and name through the ITag
 * accessors.
 */
package com.altavio.modules.pojo.org;

import com.altavio.common.ITag;

import java.io.Serializable;

public class SchoolRole implements Serializable,ITag {
    public int id;
    public String name;
    public String created_at;
    public int created_by;


    @Override
    public int getTagId() {
        return id;
    }

    @Override
    public String getTagName() {
        return name;
    }
}
