/*
 * Plain data holder pairing a user and role with an invitation to a class, tracking acceptance,
 * expiry and audit status; the nested Invitation carries the link, code, creator, class id and
 * whether joining needs an audit.
 */
package com.altavio.modules.pojo.org;

public class ClassInvitaion {

    public int id;
    public Invitation invitation;
    public int user;
    public String accepted_at;
    public String expired_at;
    public int role;
    public boolean is_expired;
    public String audit_status;

    public static class Invitation {

        public String deep_linking;
        public String kii_code;
        public int id;
        public String link;
        public int created_by;
        public int class_id;
        public String purpose;
        public boolean is_need_audit;
        public String expired_at;
        public String created_at;
    }
}
