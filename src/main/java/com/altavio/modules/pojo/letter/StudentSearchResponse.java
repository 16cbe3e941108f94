/*
 * Pairs a user found by a student search with an OrgClass.
 */
package com.altavio.modules.pojo.letter;

import com.altavio.modules.pojo.org.OrgClass;
import com.altavio.modules.pojo.org.User;

public class StudentSearchResponse {
    public User user;
    public OrgClass orgClass;
}
