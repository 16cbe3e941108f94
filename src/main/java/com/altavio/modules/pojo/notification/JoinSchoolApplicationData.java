package com.altavio.modules.pojo.notification;

/**
 * In the sample, deleted_at is null, reason and status are empty strings, and deleted_by is 0 when
 * no one deleted it.
 */
public class JoinSchoolApplicationData {


    /**
     * id : 9
     * is_active : true
     * expire_at : 2016-01-14T12:23:47Z
     * reason :
     * created_by : 6
     * deleted_by : 0
     * created_at : 2016-01-13T12:23:48.503014Z
     * deleted_at : null
     * role_id : 1
     * school_id : 1
     * status :
     */

    public int id;
    public boolean is_active;
    public String expire_at;
    public String reason;
    public int created_by;
    public int deleted_by;
    public String created_at;
    public String deleted_at;
    public int role_id;
    public int school_id;
    public String status;
}
