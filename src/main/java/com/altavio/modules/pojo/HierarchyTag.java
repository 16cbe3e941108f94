package com.altavio.modules.pojo;

import java.util.ArrayList;
import java.util.List;

public class HierarchyTag {
    private int id;
    private String name;
    private String type;
    private String description;
    private List<Integer> child_list = new ArrayList<>();

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public List<Integer> getChild_list() {
        return child_list;
    }
}
