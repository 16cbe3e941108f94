/*
 * Request body for creating or updating a story behavior. It also holds editor state such as the
 * chosen tags, tag nodes and cursor position. getMediaPositionByUrl maps a displayed media URL
 * back to its index in medias.
 */
package com.altavio.modules.network.param;

import com.altavio.modules.pojo.Tag;
import com.altavio.modules.pojo.TagNode;
import com.altavio.modules.pojo.media.Media;
import com.altavio.utils.UrlUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NoteSubmit implements Serializable {
    public int id;
    public String type;
    public ArrayList<Media> medias = new ArrayList<>();
    public String text;
    public String extra;
    public List<Integer> users;
    public Integer[] tags;
    public Integer[] tag_nodes; // 可以有多个学习阶段
    public boolean parent_visible; // true表示家长可见，false表示家长不可见
    public String access;
    public int access_group;
    public int geo_id;
    public String happened_at;
    public String happened_at_type = "creation-time";
    public boolean knowledge_evaluated;


    public int org_id = 0;
    public int school_id = 0;

    public double latitude;
    public double longitude;
    public String address;
    public int textSelectionPosition; // save text editor cursor position
    public ArrayList<Tag> choosedTags = new ArrayList<>();
    public ArrayList<TagNode> choosedTagNodes = new ArrayList<>();

     public int getMediaPositionByUrl(String imageUrl){
        // Scans medias in order, rebuilding each URL from media_id with UrlUtils.getUrl and
        // comparing it with imageUrl. The first match wins, so with matches at 1 and 3 it returns
        // 1. A null or empty list, or no match, gives -1.
        int selectePostion = -1;
        if (medias != null && medias.size() !=0){

            for (int i= 0; i< medias.size(); i++){

                Media m = medias.get(i);
                String mediaUrl = UrlUtils.getUrl(m.media_id);
                if (mediaUrl.equals(imageUrl)){
                    selectePostion = i;
                    break;
                }
            }

        }
        return selectePostion;
    }
}
