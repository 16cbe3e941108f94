/*
 * Form state for creating or editing a feed record. The non-transient fields carry the record,
 * including a nested NoteSubmit in data, and the transient fields hold the abilities and local
 * media picked in the editor. It also serves as a list item whose view type is always the
 * feed-submit type.
 */
package com.altavio.modules.network.param;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.altavio.modules.pojo.ability.Ability;
import com.altavio.modules.view.common.selector.bean.MediaBean;
import com.altavio.modules.view.teacher.feed.adapter.IndividualStoryAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FeedRecordSubmit implements Serializable, MultiItemEntity {

    public int id;
    public int school_id;
    public List<Integer> class_ids;
    public List<Integer> types = new ArrayList<>(); // 类型
    public Integer[] tags;
    public Integer[] tag_nodes;
    public List<AbilitySubmit> knowledges; // 能力评价
    public Integer[] access_roles;
    public Integer[] visible_class_ids; // 家长可见班级
    public int lesson_id;
    public String access;
    public boolean is_behavior; // 是否关联behavior
    public int behavior_id;
    public NoteSubmit data;

    // 以下针对业务中的使用，提交时会被过滤掉
    public transient List<Ability> abilities = new ArrayList<>(); // 能力
    /**
     * Java serialization skips transient fields and does not rerun these initializers, so after a
     * Serializable round trip these lists are null, not empty.
     */
    public transient List<MediaBean> mediaBeans = new ArrayList<>();
    public transient List<String> mediaPaths = new ArrayList<>(); // 本地URL
    public transient List<String> sourceMediaPaths = new ArrayList<>(); // 本地URL, 原始图片路径
    public transient boolean isOriginal;

    @Override
    public int getItemType() {
        // Returns the same constant for every instance, so the adapter renders all submit items
        // with one layout.
        return IndividualStoryAdapter.Companion.getTYPE_FEED_SUBMIT();
    }
}
