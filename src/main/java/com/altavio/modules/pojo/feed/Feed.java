/*
 * Holds a page of feed results, or several pages merged, with paging markers, records and maps of
 * related tags, geos, types, media, tag nodes and lessons. addAll merges a later page: it
 * overwrites count and positions with the newer values, appends records and merges map entries.
 * clear resets everything to fresh empty collections. getUserColumn and getClassColumn gather ids
 * from every record by asking each FeedRecord.
 */
package com.altavio.modules.pojo.feed;

import com.altavio.common.IClass;
import com.altavio.common.IUser;
import com.altavio.modules.pojo.Geo;
import com.altavio.modules.pojo.Tag;
import com.altavio.modules.pojo.TagNode;
import com.altavio.modules.pojo.Type;
import com.altavio.modules.pojo.lesson.response.Lesson;
import com.altavio.modules.pojo.media.MediaExtra;
import com.altavio.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Feed implements IUser, IClass {
    public int count;
    public String min_position;
    public String max_position;
    public boolean has_more_results;
    public List<FeedRecord> records = new ArrayList<>();
    public Map<Integer, Tag> tags = new LinkedHashMap<>();
    public Map<Integer, Geo> geos = new LinkedHashMap<>();
    public Map<Integer, Type> types = new LinkedHashMap<>();
    public Map<String, MediaExtra> medias;
    public Map<Integer, TagNode> tag_nodes;
    public Map<Integer, Lesson> lessons;

    /**
     * medias, tag_nodes and lessons have no field initializers, so their maps are created here.
     */
    public Feed() {
        records = new ArrayList<>();
        medias = new LinkedHashMap<>();
        tag_nodes = new LinkedHashMap<>();
        lessons = new LinkedHashMap<>();
    }

    /**
     * Sorts newest first: compare takes its arguments as note2, note1 and compares note1's date to
     * note2's, reversing natural order. For example, records from Monday then Tuesday end up
     * Tuesday, Monday. Each comparison parses created_at again.
     */
    public void sortRecords(){
        Collections.sort(records, new Comparator<FeedRecord>() {
            @Override
            public int compare(FeedRecord note2, FeedRecord note1) {
                return DateTimeUtils.getDateFromUtc(note1.created_at).compareTo(DateTimeUtils.getDateFromUtc(note2.created_at));
            }
        });
    }

    /**
     * With the LinkedHashMap made at construction, a repeated id replaces the stored tag but keeps
     * its first position; a null list throws.
     */
    public void putAllTags(List<Tag> tags) {
        for (Tag t : tags) {
            this.tags.put(t.getId(), t);
        }
    }

    public void putAllTypes(List<Type> types) {
        for (Type t : types) {
            this.types.put(t.getId(), t);
        }
    }

    /**
     * Records are appended without removing duplicates or re-sorting, and on clashing ids the
     * newer page's map entries win. Where a field here is null, the other feed's collection is
     * shared rather than copied, so later merges write into that object too.
     */
    public void addAll(Feed feed) {
        this.count = feed.count;
        this.has_more_results = feed.has_more_results;
        this.min_position = feed.min_position;
        this.max_position = feed.max_position;

        if (this.tags != null) {
            this.tags.putAll(feed.tags);
        } else {
            this.tags = feed.tags;
        }

        if (this.geos != null) {
            this.geos.putAll(feed.geos);
        } else {
            this.geos = feed.geos;
        }


        if (this.types != null) {
            this.types.putAll(feed.types);
        } else {
            this.types = feed.types;
        }

        if (this.records != null) {
            this.records.addAll(feed.records);
        } else {
            this.records = feed.records;
        }

        if (this.medias != null) {
            this.medias.putAll(feed.medias);
        } else {
            this.medias = feed.medias;
        }

        if (this.tag_nodes != null) {
            this.tag_nodes.putAll(feed.tag_nodes);
        } else {
            this.tag_nodes = feed.tag_nodes;
        }

        if (this.lessons != null) {
            this.lessons.putAll(feed.lessons);
        } else {
            this.lessons = feed.lessons;
        }
    }

    /**
     * Positions become empty strings, not null, and every collection is replaced, so lists handed
     * out earlier are left unchanged.
     */
    public void clear() {
        this.count = 0;
        this.max_position = "";
        this.min_position = "";
        this.has_more_results = false;
        this.tags = new LinkedHashMap<>();
        this.geos = new LinkedHashMap<>();
        this.records = new ArrayList<>();
        this.types = new LinkedHashMap<>();
        this.medias = new LinkedHashMap<>();
        this.tag_nodes = new LinkedHashMap<>();
        this.lessons = new LinkedHashMap<>();
    }

    /**
     * Linear scan by record id; returns the first matching index, or -1 when none matches.
     */
    public int getFeedRecordPosition(int id) {
        for (int i = 0; i < records.size(); i++) {
            FeedRecord feedRecord = records.get(i);
            if (feedRecord.id == id) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public List<Integer> getUserColumn() {
        // Ids are concatenated without removing duplicates, so a user appears once per mention.
        List<Integer> list = new ArrayList<>();
        for (FeedRecord feedRecord : records) {
            list.addAll(feedRecord.getUserColumn());
        }

        return list;
    }

    @Override
    public List<Integer> getClassColumn() {
        List<Integer> list = new ArrayList<>();
        for (FeedRecord feedRecord : records) {
            list.addAll(feedRecord.getClassColumn());
        }

        return list;
    }
}
