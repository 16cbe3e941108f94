package com.altavio.modules.pojo.notification;

import java.util.List;

/**
 * The key is deep_linking here, while ClassInvitationUsers.Invitation uses deep_link. Each field
 * must match its own JSON key.
 */
public class KithInvitation {


    /**
     * id : 222
     * reply_to : 0
     * child_ids : [1]
     * is_guardian : true
     * created_at : 2016-01-08T06:24:20.058337Z
     * created_by : 4
     * expired_at : 2016-02-01T06:24:19Z
     * kii_code : c4032782e3d74e4aa28cc6b01bd21973
     * link : /kii_code/c4032782e3d74e4aa28cc6b01bd21973
     * deep_linking : /kii_code/c4032782e3d74e4aa28cc6b01bd21973
     */

    public int id;
    public int reply_to;
    public boolean is_guardian;
    public String created_at;
    public int created_by;
    public String expired_at;
    public String kii_code;
    public String link;
    public String deep_linking;
    public List<Integer> child_ids;
}
