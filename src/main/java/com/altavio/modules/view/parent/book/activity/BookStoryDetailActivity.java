/*
 * Shows a three-column grid of book sections for one note id passed in the launching intent. The
 * static intent factory stores the id under "note_id", and onCreateView reads it back, creates the
 * presenter and asks it to load. The presenter answers through onBookLogRefresh, which builds a
 * sectioned adapter from the result and binds it to the list.
 */
package com.altavio.modules.view.parent.book.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.chad.library.adapter.base.entity.SectionEntity;
import com.altavio.R;
import com.altavio.base.BaseHeadActivity;
import com.altavio.modules.view.parent.book.adapter.BookStoryDetailAdapter;
import com.altavio.modules.view.parent.book.presenter.BookStoryDetailPresenter;
import com.altavio.modules.view.parent.book.ui.IBookStoryDetailView;

import java.util.List;

public class BookStoryDetailActivity extends BaseHeadActivity implements IBookStoryDetailView {


    @BindView(R.id.book_story_rv_list)
    RecyclerView mRecyclerView;
    BookStoryDetailPresenter mPresenter;


    @Override
    public int getHeadTitle() {
        return R.string.title_book_story_detail;
    }

    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar toolBar) {
        initUIShow(mRecyclerView);
        mPresenter = new BookStoryDetailPresenter(this);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        mRecyclerView.setLayoutManager(layoutManager);

        // Falls back to 0 when the extra is missing, and the id goes to the presenter unchanged.
        int behaviorId = getIntent().getIntExtra("note_id", 0);
        mPresenter.loadBookLog(behaviorId);
    }

    @Override
    public int getLayout() {
        return R.layout.book_story_detail_layout;
    }

    @Override
    public void onBookLogRefresh(List<SectionEntity> books) {
        // Every refresh builds and binds a fresh adapter instead of updating the old one, so the
        // previous rows are simply replaced.
        BookStoryDetailAdapter adapter = new BookStoryDetailAdapter(books);
        adapter.bindToRecyclerView(mRecyclerView);
    }

    /**
     * The extra key must stay "note_id" to match the read in onCreateView.
     */
    public static Intent getBookStoryDetailActivityIntent(Context context, int behaviorId) {
        Intent intent = new Intent(context, BookStoryDetailActivity.class);
        intent.putExtra("note_id", behaviorId);
        return intent;
    }
}
