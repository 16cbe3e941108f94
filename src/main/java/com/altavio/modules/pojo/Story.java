/*
 * Page of story behaviors with side maps that resolve comments, tags, geos, media, schools, books
 * and lessons by id. addAll combines pages, taking the newer cursor, appending behaviors and
 * merging the maps; clear resets everything for a fresh load. sortBehaviors orders notes by
 * happened_at, and filterMedia keeps only pictures and videos. getUserColumn and getClassColumn
 * gather the ids referenced across the page.
 */
package com.altavio.modules.pojo;

import com.altavio.common.IClass;
import com.altavio.common.IUser;
import com.altavio.modules.pojo.book.Book;
import com.altavio.modules.pojo.book.BookLog;
import com.altavio.modules.pojo.lesson.response.Lesson;
import com.altavio.modules.pojo.media.Media;
import com.altavio.modules.pojo.media.MediaExtra;
import com.altavio.modules.pojo.org.School;
import com.altavio.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Story implements IUser, IClass{
    /**
     * Neither merged by addAll nor reset by clear, so it keeps whatever value it last received.
     */
    public List<BookLog> read_logs;//阅读记录

    public int count;

    public String max_position;

    public String min_position;

    public boolean has_more_results;

    public List<Note> behaviors = new ArrayList<>();

    /**
     * A key merged in again keeps its first position in iteration order but takes the new value.
     */
    public Map<Integer, Comment> comments = new LinkedHashMap<>();

    public Map<Integer, Tag> tags = new LinkedHashMap<>();

    public Map<Integer, Geo> geos = new LinkedHashMap<>();

    public Map<String, MediaExtra> medias = new LinkedHashMap<>();

    public Map<String, School> schools = new LinkedHashMap<>();

    public Map<Integer,Book> books = new LinkedHashMap<>(); //绑定的书籍

    public Map<Integer,Lesson> lessons = new LinkedHashMap<>(); //绑定的课程

    // 将Behavior列表按照时间顺序排列，靠近当前时间的，在前
    public void sortBehaviors() {
        // Newest first: compare(o1, o2) compares o2's date with o1's, so a note that happened
        // later sorts ahead of an earlier one. Each comparison parses both happened_at strings
        // again.
        Collections.sort(behaviors, new Comparator<Note>() {
            @Override
            public int compare(Note o1, Note o2) {
                return DateTimeUtils.getDateFromUtc(o2.happened_at).compareTo(DateTimeUtils.getDateFromUtc(o1.happened_at));
            }
        });
    }

    /**
     * Linear scan that returns the first index with a matching id, or -1 when none matches.
     */
    public int getNotePositionById(int noteId) {
        for (int i = 0; i < behaviors.size(); i ++) {
            if (behaviors.get(i).id == noteId) {
                return i;
            }
        }

        return -1;
    }

    /**
     * A tag whose id is already present is overwritten by the later one.
     */
    public void putAllTags(List<Tag> tags) {
        for (Tag t : tags) {
            this.tags.put(t.getId(), t);
        }
    }

    public void putAllGeos(List<Geo> geos) {
        for (Geo g : geos) {
            this.geos.put(g.id, g);
        }
    }
    /**
     * Cursor fields, count and has_more_results are replaced, not summed. Behaviors are appended,
     * so a note present in both pages appears twice. Map entries from story replace entries with
     * the same key.
     */
    public void addAll(Story story) {
        this.count = story.count;
        this.has_more_results = story.has_more_results;
        this.min_position = story.min_position;
        this.max_position = story.max_position;
        if (this.behaviors != null) {
            this.behaviors.addAll(story.behaviors);
        } else {
            // When this side's collection is null, story's collection is adopted by reference, so
            // later changes through either Story affect both.
            this.behaviors = story.behaviors;
        }
        if (this.comments != null) {
            this.comments.putAll(story.comments);
        } else {
            this.comments = story.comments;
        }
        if (this.geos != null) {
            this.geos.putAll(story.geos);
        } else {
            this.geos = story.geos;
        }
        if (this.tags != null) {
            this.tags.putAll(story.tags);
        } else {
            this.tags = story.tags;
        }
        if (this.medias != null) {
            this.medias.putAll(story.medias);
        } else {
            this.medias = story.medias;
        }
        if (this.schools != null) {
            this.schools.putAll(story.schools);
        } else {
            this.schools = story.schools;
        }
        if (this.books != null) {
            this.books.putAll(story.books);
        } else {
            this.books = story.books;
        }
        if (this.lessons != null) {
            this.lessons.putAll(story.lessons);
        } else {
            this.lessons = story.lessons;
        }
    }

    /**
     * Positions reset to empty strings, not null. Each collection is replaced by a new instance,
     * so collections handed out earlier keep their contents.
     */
    public void clear() {
        this.count = 0;
        this.max_position = "";
        this.min_position = "";
        this.has_more_results = false;
        this.behaviors = new ArrayList<>();
        this.comments = new LinkedHashMap<>();
        this.geos = new LinkedHashMap<>();
        this.tags = new LinkedHashMap<>();
        this.medias = new LinkedHashMap<>();
        this.schools = new LinkedHashMap<>();
        this.books = new LinkedHashMap<>();
        this.lessons = new LinkedHashMap<>();
    }

    @Override
    public List<Integer> getUserColumn() {
        List<Integer> users = new ArrayList<>();
        // Gathers ids from behaviors, comments, media and schools without removing duplicates;
        // books and lessons add none. The list and the maps must be non-null here.
        for (Note note : behaviors) {
            users.addAll(note.getUserColumn());
        }
        for (Comment comment : comments.values()) {
            users.addAll(comment.getUserColumn());
        }
        for (MediaExtra mediaExtra : medias.values()) {
            users.addAll(mediaExtra.getUserColumn());
        }
        for (School school : schools.values()) {
            users.addAll(school.getUserColumn());
        }
        return users;
    }

    public void filterMedia(){
        if(behaviors != null){
            for (Note n : behaviors){
                if(n.medias != null && !n.medias.isEmpty()){
                    // Removing through the iterator lets the list shrink while it is walked. Any
                    // media whose type is not exactly picture or video, including a null type, is
                    // dropped in place.
                    Iterator<Media> iterator = n.medias.iterator();
                    while (iterator.hasNext()){
                        Media media = iterator.next();
                        if(!"picture".equals(media.type) && !"video".equals(media.type)){
                            iterator.remove();
                        }
                    }
                }
            }
        }
    }

    @Override
    public List<Integer> getClassColumn() {
        List<Integer> result = new ArrayList<>();
        if (behaviors != null && !behaviors.isEmpty()) {
            for (Note data : behaviors) {
                result.addAll(data.getClassColumn());
            }
        }
        return result;
    }
}
