/*
 * A bulletin notification as parsed from the server, shown in a multi-type list under its own
 * fixed item type. Its media arrive as the lightweight inner Media class, which toMedia converts
 * into the shared media pojo; getUserColumn reports the creator id.
 */
package com.altavio.modules.pojo.notification;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.altavio.common.IUser;
import com.altavio.modules.pojo.Attachment;
import com.altavio.modules.pojo.media.MediaExtra;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Bulletin implements IUser,MultiItemEntity{

    public static final int TYPE_BULLETIN = 1;

    public int id;
    public int push_id;
    public int org_id;
    public int type;
    public String title;
    public String content;
    public String created_at;
    public int created_by;
    public List<Media> medias;

    public Map<String,MediaExtra> mMediaExtras;
    //TODO attachment for bulletin?
    public List<Attachment> attachments;

    //TODO user for bulletin?
    public List<User> users;


    @Override
    public List<Integer> getUserColumn() {
        List<Integer> ids = new ArrayList<>();
        ids.add(created_by);
        return ids;
    }

    /**
     * this.medias must be non-null. Only type and media_id are copied; each result gets an empty
     * MediaExtra, so that Media's getUserColumn can read extra and report its created_by as 0.
     */
    public List<com.altavio.modules.pojo.media.Media> toMedia() {
        List<com.altavio.modules.pojo.media.Media> medias = new ArrayList<>();
        for (Media bulletinMedia : this.medias) {
            com.altavio.modules.pojo.media.Media media = new com.altavio.modules.pojo.media.Media();
            media.type = bulletinMedia.type;
            media.media_id = bulletinMedia.media_id;
            media.extra = new MediaExtra();
            medias.add(media);
        }
        return medias;
    }

    /**
     * Inside this class the bare name Media means this inner class, which is why the shared pojo
     * is spelled with its full package name.
     */
    public class Media{
        public String type;
        public String media_id;
        public MediaExtra extra;
    }

    public class User{

        public int user_id;
        public int student_id;
        public boolean unread;
    }

    @Override
    public int getItemType() {
        // Every bulletin uses the same layout type, 1.
        return TYPE_BULLETIN;
    }
}
