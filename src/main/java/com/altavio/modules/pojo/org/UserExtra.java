/*
 * Holds a degree string plus a list of contacts, each with tel and name strings.
 */
package com.altavio.modules.pojo.org;

import java.util.List;

public class UserExtra {
    public String degree;
    public List<UserContact> contacts;

    public class UserContact {
        public String tel;
        public String name;
    }
}
