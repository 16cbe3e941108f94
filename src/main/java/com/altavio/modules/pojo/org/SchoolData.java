/*
 * Serializable bundle of one school plus its users and classes, each mapped by integer key.
 */
package com.altavio.modules.pojo.org;

import java.io.Serializable;
import java.util.Map;

public class SchoolData implements Serializable{
    public School school;
    public Map<Integer, User> users;
    public Map<Integer, OrgClass> classes;
}
