/*
 * A classroom's id and name, Serializable so it can travel through Java serialization.
 */
package com.altavio.modules.pojo.org;

import java.io.Serializable;

public class ClassRoom implements Serializable {
    public int id;
    public String name;
}
