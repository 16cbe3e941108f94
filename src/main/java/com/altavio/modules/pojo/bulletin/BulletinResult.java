/*
 * A notification bulletin extended with its receivers, each carrying a user id, two name strings
 * and an unread flag.
 */
package com.altavio.modules.pojo.bulletin;

import com.altavio.modules.pojo.notification.Bulletin;

import java.util.ArrayList;

public class BulletinResult extends Bulletin {
    public ArrayList<BulletinUser> receivers;

    public static class BulletinUser {
        public int user_id;
        public String user_name;
        public String user_relation_name;
        public boolean unread;
    }
}
