/*
 * Declares the callbacks a story list raises when the user acts on a note: rating, commenting,
 * acting on a comment, general actions, translating, and viewing the original text.
 */
package com.altavio.modules.view.parent.story.listener;

import com.altavio.modules.pojo.Comment;
import com.altavio.modules.pojo.Note;

public interface OnStoryActionListener {
    void onRating(Note data, int position, boolean rate);

    void onComment(Note data, int position);

    /**
     * Carries two positions: the note's place in the list and the comment's place within that
     * note.
     */
    void onCommentActions(Note data, int notePosition, Comment comment, int commentPosition);

    void onActions(Note data, int position);

    void onTranslate(Note data, int position);

    void onViewOriginal(Note data, int position);
}
