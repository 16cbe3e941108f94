/*
 * Plain holder pairing a file type string with its file_id.
 */
package com.altavio.modules.pojo;

public class FileBean {

    /**
     * type : photo
     */

    public String type;
    public String file_id;
}
