/*
 * Base adapter for feed rows that carry media or books, built on a multi-item quick adapter. The
 * constructor gets a view-type-to-layout map from initItemType and registers each pair. On every
 * bind, convert turns the holder's layout position into a data index. convertView then wraps the
 * holder in a BaseMediaViewHolder, runs the subclass's handleCommonNoteView, and fills the image
 * grid or the book strip by view type. User, class and own-profile lookups read maps filled from
 * OrgCache; initCache reloads them and notifyDataAll calls it before a full refresh. The
 * notifyItem helpers shift data positions past header rows.
 */
package com.altavio.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.altavio.R;
import com.altavio.common.MediaAdapterHelper;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.pojo.Comment;
import com.altavio.modules.pojo.Geo;
import com.altavio.modules.pojo.Note;
import com.altavio.modules.pojo.Rating;
import com.altavio.modules.pojo.book.Book;
import com.altavio.modules.pojo.media.Media;
import com.altavio.modules.pojo.org.OrgClass;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.common.comment.adapter.CommentAdapter;
import com.altavio.modules.view.common.comment.adapter.CommentDetailAdapter;
import com.altavio.modules.view.parent.book.activity.BookStoryDetailActivity;
import com.altavio.modules.view.parent.user.activity.ChildInfoActivity;
import com.altavio.modules.view.teacher.feed.adapter.GridImageAdapter;
import com.altavio.utils.DateTimeUtils;
import com.altavio.utils.DensityUtil;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.SelectableTextHelper;
import com.altavio.utils.StringUtils;
import com.altavio.views.AvatarGroupLayout;
import com.altavio.views.GridDividerItemDecoration;
import com.altavio.views.ScrollerListView;
import com.altavio.views.book.BookItemView;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import hugo.weaving.DebugLog;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 列表中有media的抽象基类
 *
 * @param <T> 列表数据源
 * @param <S> 发送请求关联数据源 比如作业详情
 */
public abstract class BaseMediaAdapter<T extends MultiItemEntity, S> extends BaseMultiItemQuickAdapter<T, BaseViewHolder> {

    /**
     * Detail mode makes handleCommentList use CommentDetailAdapter. It also lets handleBooks give
     * a book row its own tap handler when the adapter has no item click listener.
     */
    private boolean mIsDetailModel = false;
    /**
     * One object that the whole list relates to. It is set by setSource and read by subclasses
     * through getSource.
     */
    private S mSource;
    private Map<Integer, User> mUserMap = OrgCache.THIS.getUserCacheMap();
    private Map<Integer, OrgClass> mClassMap = OrgCache.THIS.getAllClassedMap();
    private User mMyProfile = OrgCache.THIS.getMyProfile();
    private Context mContext;

    /**
     * One pool shared by every nested image grid, so image cells that leave one row's grid can be
     * reused by another row's grid.
     */
    protected RecyclerView.RecycledViewPool mRecycleViewPool;
    /**
     * Per instance, so each adapter keeps its own map. The constructor fills it, which means
     * getLayoutIdByViewType answers for this adapter's own subclass.
     */
    private final SparseIntArray mViewTypeLayoutIdMap = new SparseIntArray();
    /**
     * Text selection helper of the row that last opened the copy view; dismissCopySelectView
     * destroys it. The position field below holds -1 when no row shows the copy view.
     */
    protected SelectableTextHelper mLastSelectableTextHelper;
    /**
     * A 2 dp white gap between grid images. One instance is shared by all rows, which is why
     * handleMedias removes it before adding it again.
     */
    private GridDividerItemDecoration mGridDividerItemDecoration;

    //当前显示‘复制’结构的位置
    protected int mCurrentShownCopyPosition = -1;

    public BaseMediaAdapter(Context context, List<T> data) {
        super(data);

        mContext = context;
        mRecycleViewPool = new RecyclerView.RecycledViewPool();
        mGridDividerItemDecoration = new GridDividerItemDecoration(DensityUtil.dip2px(getContext(), 2), ContextCompat.getColor(getContext(), R.color.white));

        // Cleared first so that only the view types registered by initItemType are added to this
        // adapter.
        mViewTypeLayoutIdMap.clear();
        //初始化数据
        initItemType(mViewTypeLayoutIdMap);
        // Each pair becomes a multi-item type. For example, VIEW_TYPE_IMAGE paired with the note
        // layout makes rows of that type inflate that layout.
        int size = mViewTypeLayoutIdMap.size();

        for (int i = 0; i < size; i++) {
            addItemType(mViewTypeLayoutIdMap.keyAt(i), mViewTypeLayoutIdMap.valueAt(i));
        }
    }

    /**
     * Clears and refills the user and class maps and re-reads the own profile, so rows bound after
     * a cache change show current data. Call it before rebinding, as notifyDataAll does.
     */
    public void initCache() {
        //初始化缓存数据
        mUserMap.clear();
        mUserMap.putAll(OrgCache.THIS.getUserCacheMap());

        mMyProfile = OrgCache.THIS.getMyProfile();

        mClassMap.clear();
        mClassMap.putAll(OrgCache.THIS.getAllClassedMap());
    }

    public void setSource(S source) {
        mSource = source;
    }

    public void setDetailModel(boolean isDetailModel) {
        mIsDetailModel = isDetailModel;
    }

    /**
     * viewTypeLayoutIdMap.put(viewType, layoutid);
     *
     * @param viewTypeLayoutIdMap
     */
    public void initItemType(SparseIntArray viewTypeLayoutIdMap) {
        viewTypeLayoutIdMap.put(MediaAdapterHelper.VIEW_TYPE_IMAGE, R.layout.story_item_note_layout);
        viewTypeLayoutIdMap.put(MediaAdapterHelper.VIEW_TYPE_BOOKS, R.layout.story_books_item_layout);
    }

    /**
     * Returns 0 for a view type that initItemType did not register, since SparseIntArray.get
     * defaults to 0.
     */
    public int getLayoutIdByViewType(int viewType) {
        return mViewTypeLayoutIdMap.get(viewType);
    }

    public boolean isDetailModel() {
        return mIsDetailModel;
    }

    /**
     * Destroys the current selection helper and marks no row as showing the copy view.
     * resetCopySelectPosition only does the second part.
     */
    public void dismissCopySelectView() {
        if (mLastSelectableTextHelper != null) {
            mLastSelectableTextHelper.destroy();
        }

        mCurrentShownCopyPosition = -1;
    }

    public void resetCopySelectPosition() {
        mCurrentShownCopyPosition = -1;
    }

    @Override
    protected void convert(BaseViewHolder helper, T item) {
        // Layout positions count header rows, so they are subtracted to index the data. With one
        // header, layout position 3 is data item 2.
        int positoion = helper.getLayoutPosition() - getHeaderLayoutCount();
        int viewType = helper.getItemViewType();
        convertView(helper, item, positoion, viewType);
    }

    @DebugLog
    public void convertView(BaseViewHolder helper, T item, final int position, int viewType) {
        BaseMediaViewHolder viewHolder = new BaseMediaViewHolder(helper);

        List<Media> medias = getItemMedias(item);
        List<Book> books = getItemBooks(item);

        handleCommonNoteView(item, position, viewHolder);

        switch (viewType) {
            case MediaAdapterHelper.VIEW_TYPE_IMAGE:
                //处理媒体
                handleMedias(medias, position, viewHolder);
                break;

            case MediaAdapterHelper.VIEW_TYPE_BOOKS:
                //处理书籍
                handleBooks(books, position, viewHolder);
                break;
        }
    }

    /**
     * 显示图片
     *
     * @param medias
     * @param position
     * @param viewHolder
     */
    private void handleMedias(List<Media> medias, final int position, final BaseMediaViewHolder viewHolder) {
        // The count is taken before trimming, so the column choice and the grid adapter see the
        // full count while at most nine images are shown. For example, 12 media give three columns
        // and a nine-item list.
        int mediaInRecyclerViewSize = medias.size();

        if (medias.size() > 9) {
            medias = medias.subList(0, 9);
        }

        viewHolder.mediasLayout.setVisibility(View.VISIBLE);

        GridLayoutManager layoutManager;

        // One image gets one column and two or four images get two columns. Every other count,
        // including zero, gets three columns.
        if (mediaInRecyclerViewSize == 1) {
            layoutManager = new GridLayoutManager(getContext(), 1);
        } else if (mediaInRecyclerViewSize == 2 || mediaInRecyclerViewSize == 4) {
            layoutManager = new GridLayoutManager(getContext(), 2);
        } else {
            layoutManager = new GridLayoutManager(getContext(), 3);
        }

        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        viewHolder.mediasLayout.setRecycledViewPool(mRecycleViewPool);
        // Removing first stops a recycled row from stacking another copy of the same decoration on
        // each rebind.
        viewHolder.mediasLayout.removeItemDecoration(mGridDividerItemDecoration);
        viewHolder.mediasLayout.addItemDecoration(mGridDividerItemDecoration);
        viewHolder.mediasLayout.setLayoutManager(layoutManager);
        viewHolder.mediasLayout.setNestedScrollingEnabled(false);

        // The grid adapter receives the trimmed list together with the untrimmed count.
        GridImageAdapter adapter = new GridImageAdapter(medias, mediaInRecyclerViewSize);

        adapter.bindToRecyclerView(viewHolder.mediasLayout);

        // A tap on image p is passed to the subclass's listener for that image and this row, which
        // is invoked with the grid as the clicked view.
        adapter.setOnImageClickListener(new GridImageAdapter.OnImageClick() {
            @Override
            public void onImageClick(int p) {
                BaseMediaAdapter.this.getMediaItemClick(p, position).onClick(viewHolder.mediasLayout);
            }
        });
    }

    /**
     * 显示书籍项
     *
     * @param books
     * @param position
     * @param viewHolder
     */
    private void handleBooks(final List<Book> books, final int position, final BaseMediaViewHolder viewHolder) {
        // position is already a data index, so getItem needs no header adjustment here.
        final T dataItem = getItem(position);

        // The note text shows a count message: three books format the hint string with 3.
        viewHolder.noteText.setText(mContext.getString(R.string.hint_story_book_text, books.size()));
        viewHolder.bookItems.bindBooks(books);
        // The more-books action and the row tap below both open the book story detail for the
        // note's id. Items that are not a Note do nothing.
        viewHolder.bookItems.setOnMoreBookClickListener(new BookItemView.OnMoreBookClickListener() {
            @Override
            public void onMoreBookClick() {
                if (dataItem instanceof Note) {
                    Context context = viewHolder.itemView.getContext();
                    Intent intent = BookStoryDetailActivity.getBookStoryDetailActivityIntent(context, ((Note) dataItem).id);
                    context.startActivity(intent);
                }
            }
        });
        // The row tap is set only in detail mode and only when the adapter has no item click
        // listener, so it never replaces a listener set on the adapter.
        if (getOnItemClickListener() == null && mIsDetailModel) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dataItem instanceof Note) {
                        Context context = viewHolder.itemView.getContext();
                        Intent intent = BookStoryDetailActivity.getBookStoryDetailActivityIntent(context, ((Note) dataItem).id);
                        context.startActivity(intent);
                    }
                }
            });
        }

        // If happened_at fails to parse, the view keeps its old text, and the separator and detail
        // label are still appended to it.
        if (dataItem instanceof Note) {
            try {
                viewHolder.noteDatetime.setText(DateTimeUtils.getDateDuration(((Note) dataItem).happened_at, 7));
            } catch (ParseException ignored) {
            }
            viewHolder.noteDatetime.append("\u00b7");
            viewHolder.noteDatetime.append(mContext.getString(R.string.action_detail));
        }
    }

    @SuppressLint("DefaultLocale")
    public void showAvatarsDialog(List<Integer> userIds) {
        // Only the given ids that are also relation ids are kept, in the given order. The set
        // makes each membership check fast.
        Set<Integer> relationUserIds = new HashSet<>(OrgCache.THIS.getUserRelationIds());

        List<Integer> avatarUserIds = new ArrayList<>();

        for (Integer id : userIds) {
            if (relationUserIds.contains(id)) {
                avatarUserIds.add(id);
            }
        }
        List<User> users = OrgCache.THIS.getUserCacheByIdList(avatarUserIds);

        // A parent build with exactly one matching user opens that child's info page directly
        // instead of showing a dialog.
        if (LetuUtils.isCurrentBuildRoleParent() && users != null && users.size() == 1) {
            ChildInfoActivity.openChildInfoActivity(mContext, users.get(0).id);
        } else {

            MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());

            builder.canceledOnTouchOutside(true);

            RecyclerView recyclerView = ((RecyclerView) LayoutInflater.from(getContext())
                    .inflate(R.layout.avatars_list_layout, null));

            LinearLayoutManager manager = new LinearLayoutManager(getContext());

            manager.setOrientation(LinearLayoutManager.VERTICAL);

            recyclerView.setLayoutManager(manager);
            recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext())
                    .margin(DensityUtil.dip2px(getContext(), 12), DensityUtil.dip2px(getContext(), 12))
                    .color(Color.parseColor("#e6e7e6"))
                    .size(2)
                    .build());

            AvatarGroupLayout.AvatarItemAdapter adapter = new AvatarGroupLayout.AvatarItemAdapter(mContext, users, false);
            recyclerView.setAdapter(adapter);

            builder.customView(recyclerView, false);

            recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                }
            });

            MaterialDialog dialog = builder.build();
            // Five or more users fix the dialog height at 375 dp. Fewer users keep the default
            // height.
            if ((users != null && users.size() >= 5)) {
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                if (lp != null) {
                    lp.height = DensityUtil.dip2px(mContext, 375);
                    dialog.getWindow().setAttributes(lp);
                }
            }

            dialog.show();
        }
    }

    /**
     * The location shows only when the cache holds an entry for the id with a non-empty address.
     * The text is then the city and the place name joined by a middle dot.
     */
    public void handleGeo(TextView geoText, Map<Integer, Geo> geoCache, int geo) {
        if (geoCache != null && geoCache.containsKey(geo)) {
            Geo geoObj = geoCache.get(geo);

            if (geoObj != null && StringUtils.isNotEmpty(geoObj.address)) {
                geoText.setVisibility(View.VISIBLE);
                geoText.setText(String.format("%s\u00b7%s", geoObj.city, geoObj.name));
            } else {
                geoText.setVisibility(View.GONE);
            }
        } else {
            geoText.setVisibility(View.GONE);
        }

    }

    public void handleRatingText(TextView noteRatingText, PagingResponse<Rating> ratings) {
        // Hidden when there is no response, the count is zero or the results list is missing.
        // Otherwise the helper's HTML rating text is rendered.
        if (ratings == null || ratings.count == 0 || ratings.results == null) {
            noteRatingText.setVisibility(View.GONE);
        } else {
            noteRatingText.setText(Html.fromHtml(MediaAdapterHelper.getRatingText(ratings.results)));
            noteRatingText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns whether the current user rated the note, found by scanning the results for a
     * created_by equal to the own profile id. The filled or plain icon is chosen to match, and the
     * button is always made visible.
     */
    public boolean handleRatingImageButton(ImageView actionSupport, PagingResponse<Rating> ratings) {
        actionSupport.setVisibility(View.VISIBLE);
        boolean isRating = false;

        for (int i = 0; ratings != null && ratings.results != null && i < ratings.results.size(); i++) {
            Rating rating = ratings.results.get(i);

            if (rating.created_by == getMyProfile().id) {
                isRating = true;
                break;
            }
        }

        if (isRating) {
            actionSupport.setImageResource(R.mipmap.icon_supported);
        } else {
            actionSupport.setImageResource(R.mipmap.icon_support);
        }

        return isRating;
    }

    public void handleCommentImageButton(ImageView actionComment, boolean isShow) {
        actionComment.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns whether the comment list is shown. No response or a zero count hides both the list
     * and its separator line. Detail mode picks the detail comment adapter.
     */
    public boolean handleCommentList(ScrollerListView noteComment, View supportLine, PagingResponse<Comment> comments) {
        boolean isShowCommentList;

        if (comments == null || comments.count == 0) {
            noteComment.setVisibility(View.GONE);
            supportLine.setVisibility(View.GONE);

            isShowCommentList = false;
        } else {
            noteComment.setVisibility(View.VISIBLE);
            supportLine.setVisibility(View.VISIBLE);

            if (isDetailModel()) {
                CommentDetailAdapter commentAdapter = new CommentDetailAdapter(getContext(), comments.results);
                noteComment.setAdapter(commentAdapter);
            } else {
                CommentAdapter commentAdapter = new CommentAdapter(getContext(), comments.results);
                noteComment.setAdapter(commentAdapter);
            }

            isShowCommentList = true;
        }

        return isShowCommentList;
    }

    /**
     * A time that cannot be parsed leaves the view's previous text in place.
     */
    public void handleCreateTime(TextView noteDatetime, String createTime) {
        try {
            String dateText = DateTimeUtils.getDateDuration(createTime, 7);
            noteDatetime.setText(dateText);
        } catch (ParseException ignored) {
        }
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Reads the map loaded by initCache. It gives null for an id that is not in the map.
     */
    public User getUserById(int id) {
        return mUserMap.get(id);
    }

    public User getMyProfile() {
        return mMyProfile;
    }

    public S getSource() {
        return mSource;
    }

    public OrgClass getClassById(int id) {
        return mClassMap.get(id);
    }

    public void notifyDataAll() {
        initCache();
        notifyDataSetChanged();
    }

    /**
     * These helpers add the header count to a data position to get the adapter position. For
     * example, item 0 with two headers notifies position 2.
     */
    public void notifyItemChange(int position) {
        notifyItemChanged(getHeaderLayoutCount() + position);
    }

    public void notifyItemInsert(int position) {
        notifyItemInserted(getHeaderLayoutCount() + position);
    }

    public void notifyItemRemove(int position) {
        notifyItemRemoved(getHeaderLayoutCount() + position);
    }

    /**
     * Subclass hooks: the media and books of an item, the click listener for one image of one row,
     * and the binding of the shared note widgets.
     */
    public abstract List<Media> getItemMedias(T dataItem);

    public abstract List<Book> getItemBooks(T dataItem);

    public abstract View.OnClickListener getMediaItemClick(final int imageIndex, final int position);

    public abstract void handleCommonNoteView(T dataItem, int position, BaseMediaViewHolder helper);
}
