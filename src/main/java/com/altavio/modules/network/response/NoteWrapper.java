/*
 * Response for a single story behavior: the behavior itself plus maps that resolve its media, tags
 * and bound books by id, and its geo, school, lesson and read logs.
 */
package com.altavio.modules.network.response;

import com.altavio.modules.pojo.Geo;
import com.altavio.modules.pojo.Note;
import com.altavio.modules.pojo.Tag;
import com.altavio.modules.pojo.book.Book;
import com.altavio.modules.pojo.book.BookLog;
import com.altavio.modules.pojo.lesson.response.Lesson;
import com.altavio.modules.pojo.media.MediaExtra;
import com.altavio.modules.pojo.org.School;

import java.util.List;
import java.util.Map;

public class NoteWrapper {

    public Note behavior;

    /**
     * Keyed by String media id, while tags and books use Integer keys.
     */
    public Map<String, MediaExtra> medias;

    public Map<Integer, Tag> tags;

    public Geo geo;

    public Map<Integer,Book> books; //绑定的书籍

    public School school;

    public List<BookLog> read_logs;//阅读记录

    public Lesson lesson;
}
