/*
 * Serializable holder pairing an attachment type with its file_id string.
 */
package com.altavio.modules.pojo;

import java.io.Serializable;

public class Attachment implements Serializable {


    /**
     * type : image
     * file_id : 59df5bab192bd716865036aa
     */

    public String type;
    public String file_id;

}
