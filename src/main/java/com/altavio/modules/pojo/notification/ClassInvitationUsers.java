package com.altavio.modules.pojo.notification;

import java.util.List;

/**
 * Field names must match the JSON keys exactly, as in the sample above. Timestamps stay as
 * received strings such as 2016-01-07T07:34:30Z.
 */
public class ClassInvitationUsers {


    /**
     * id : 50
     * user : 8
     * is_expired : false
     * invitation : {"id":82,"role":3,"class_id":7,"created_at":"2016-01-07T07:34:30Z","created_by":1,"expired_at":"2016-01-07T07:34:29.011Z","kii_code":"c46eb464cb894bc2896cab3043438eff","deep_link":"/kii_code/c46eb464cb894bc2896cab3043438eff","accepted_users":[8]}
     * audit_status : disagree
     * reason : route
     * deleted_by : 1
     * accepted_at : 2016-01-07T07:34:30Z
     * expired_at : 2016-01-07T07:34:29.011Z
     * deleted_at : 2016-01-07T12:04:53Z
     */

    public int id;
    public int user;
    public boolean is_expired;
    public Invitation invitation;
    public String audit_status;
    public String reason;
    public int deleted_by;
    public String accepted_at;
    public String expired_at;
    public String deleted_at;

    public class Invitation {
        /**
         * id : 82
         * role : 3
         * class_id : 7
         * created_at : 2016-01-07T07:34:30Z
         * created_by : 1
         * expired_at : 2016-01-07T07:34:29.011Z
         * kii_code : c46eb464cb894bc2896cab3043438eff
         * deep_link : /kii_code/c46eb464cb894bc2896cab3043438eff
         * accepted_users : [8]
         */

        public int id;
        public int role;
        public int class_id;
        public String created_at;
        public int created_by;
        public String expired_at;
        public String kii_code;
        /**
         * The sample has no link key, so this stays null when it is absent. The path arrives in
         * deep_link.
         */
        public String link;
        public String deep_link;
        /**
         * These are user ids. In the sample [8] matches the outer user.
         */
        public List<Integer> accepted_users;
    }
}
