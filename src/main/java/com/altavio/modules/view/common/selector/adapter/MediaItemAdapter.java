/*
 * Shows media thumbnails in a RecyclerView grid, optionally led by a camera tile at position 0,
 * and lets the user select, preview or crop them. Selection state lives in three places that are
 * updated together: the local URL set used for lookups, the ordered URL-to-bean map handed to the
 * preview pager, and the shared MediaSelectorCache singleton that supplies each item's order
 * number for the checkbox text. Each user or programmatic selection change asks the
 * OnMediaSelectedListener first (it can veto adds) and then posts a MediaSelectBean on the default
 * EventBus. Tapping a thumbnail opens the crop screen, the editable preview pager or the read-only
 * gallery, depending on the configuration flags.
 */
package com.altavio.modules.view.common.selector.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.altavio.R;
import com.altavio.modules.cache.MediaCache;
import com.altavio.modules.pojo.Gallery;
import com.altavio.modules.view.common.gallery.activity.GalleryShowActivity;
import com.altavio.modules.view.common.gallery.fragment.GalleryDetailFragment;
import com.altavio.modules.view.common.media.activity.MediaPreviewPagerActivity;
import com.altavio.modules.view.common.selector.bean.MediaBean;
import com.altavio.modules.view.common.selector.bean.MediaSelectBean;
import com.altavio.modules.view.common.selector.cache.MediaSelectorCache;
import com.altavio.modules.view.common.selector.listener.OnCameraListener;
import com.altavio.modules.view.common.selector.listener.OnMediaSelectedListener;
import com.altavio.utils.ImageUtils;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.StringUtils;
import com.altavio.utils.UrlUtils;
import com.altavio.views.SquareFrameLayout;
import com.altavio.views.SquareImageView;
import com.nispok.snackbar.Snackbar;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class MediaItemAdapter extends RecyclerView.Adapter{

    /**
     * Position 0 gets the camera type only while mTakeMedia is true; every other position gets the
     * image type.
     */
    private static final int VIEW_TYPE_CAMERA = 0;
    private static final int VIEW_TYPE_IMAGE = 1;

    // 绑定所有的数据
    private List<MediaBean> mMediaList;

    /**
     * Holds the same URLs as mSelectedMap's keys; isSelected reads only this set, so any code that
     * changes one of the two must change the other.
     */
    private Set<String> mSelectedSet = new HashSet<>(); // 用于快速检索文件是否存在于已选的列表中
    /**
     * A LinkedHashMap keeps the selection order, and this map is passed as-is to the preview
     * pager.
     */
    private LinkedHashMap<String, MediaBean> mSelectedMap = new LinkedHashMap<>();// 已选文件对象, 以url为键
    /**
     * Replaced wholesale by uploaded(); it is keyed by url, as the selection set is.
     */
    private Set<String> mUploadedSet = new HashSet<>(); // 被标记为已上传的文件集合

    private Context mContext;
    private LayoutInflater mInflater;

    private Drawable mImageDrawable; // 加一个图片标识
    /**
     * Bounds are set in the constructor because setCompoundDrawables draws a drawable only within
     * bounds that were already given to it.
     */
    private Drawable mVideoDrawable; // 视频标志

    private OnMediaSelectedListener mOnMediaSelectedListener;
    private OnCameraListener mOnCameraListener;

    /**
     * Decides whether the checkbox shows, and whether a thumbnail tap opens the editable pager or
     * the read-only gallery.
     */
    private boolean mEditable = true; //是否可以编辑，只能选择和查看
    /**
     * While true, the camera tile takes position 0, so each media position is shifted by one
     * (getItemCount adds one, binding subtracts one).
     */
    private boolean mTakeMedia = true; // 是否需要拍照
    private boolean mWithPreview = true; // 支持大图查看

    // 是否支持裁剪
    private boolean mWithCrop = false;
    // 裁剪框宽度, 在裁剪的时候进行传值
    private int mCropWidth;
    // 裁剪框高度, 在裁剪的时候进行传值
    private int mCropHeight;
    /**
     * Read only in the read-only preview path, which dereferences mGallery.mCurrentUser, so it has
     * to be set (constructor or setGallery) before such a tap.
     */
    private Gallery mGallery;

    /**
     * The list is kept by reference, and setData later clears and refills that same object.
     */
    public MediaItemAdapter(Context context, List<MediaBean> data) {
        this.mMediaList = data;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        // 加一个图片标识
        this.mImageDrawable = mContext.getResources().getDrawable(R.mipmap.ic_image);
        // Bounds use the drawable's minimum size, so the badge is drawn at its natural size next
        // to the type text.
        mImageDrawable.setBounds(0, 0, mImageDrawable.getMinimumWidth(), mImageDrawable.getMinimumHeight());
        //video tag
        this.mVideoDrawable = mContext.getResources().getDrawable(R.mipmap.ic_video);
        mVideoDrawable.setBounds(0, 0, mVideoDrawable.getMinimumWidth(), mVideoDrawable.getMinimumHeight());
    }

    /**
     * Same setup as the two-argument constructor, plus the gallery used by the read-only preview.
     */
    public MediaItemAdapter(Context context, List<MediaBean> data, Gallery gallery) {
        this.mMediaList = data;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        // 加一个图片标识
        this.mImageDrawable = mContext.getResources().getDrawable(R.mipmap.ic_image);
        mImageDrawable.setBounds(0, 0, mImageDrawable.getMinimumWidth(), mImageDrawable.getMinimumHeight());
        //video tag
        this.mVideoDrawable = mContext.getResources().getDrawable(R.mipmap.ic_video);
        mVideoDrawable.setBounds(0, 0, mVideoDrawable.getMinimumWidth(), mVideoDrawable.getMinimumHeight());
        this.mGallery = gallery;
    }

    // 设置为只能查看
    public void setEditable(boolean editable){
        // Nothing is refreshed here; the new value shows on the next bind.
        mEditable = editable;
    }

    public void setTakeMedia(boolean takeMedia){
        // This changes both the item count and the index mapping, so the caller needs to refresh
        // the adapter after changing it.
        mTakeMedia = takeMedia;
    }

    public MediaItemAdapter setWithPreview(boolean withPreview){
        this.mWithPreview = withPreview;
        return this;
    }

    /**
     * In crop mode, binding hides the checkbox and a thumbnail tap starts the crop screen with
     * these dimensions.
     */
    public MediaItemAdapter setWithCrop(boolean withCrop, int cropWidth, int cropHeight){
        this.mWithCrop = withCrop;
        this.mCropWidth = cropWidth;
        this.mCropHeight = cropHeight;
        return this;
    }

    public void setOnMediaSelectedListener(OnMediaSelectedListener onImageSelectedListener) {
        this.mOnMediaSelectedListener = onImageSelectedListener;
    }

    public void setOnCameraListener(OnCameraListener onCameraListener) {
        this.mOnCameraListener = onCameraListener;
    }

    public void setGallery(Gallery gallery) {
        this.mGallery = gallery;
    }

    private static class CaptureCameraViewHolder extends RecyclerView.ViewHolder{

        TextView captureCamera;

        CaptureCameraViewHolder(View itemView) {
            super(itemView);
            captureCamera = itemView.findViewById(R.id.capture_camera_text);
            // The layout has to place the text view directly inside a SquareFrameLayout, since its
            // parent is cast; a ratio of 1 keeps the tile square like the thumbnails.
            final SquareFrameLayout squareLayout = (SquareFrameLayout) captureCamera.getParent();
            squareLayout.setRatio(1f);
        }
    }

    private static class MediaItemViewHolder extends RecyclerView.ViewHolder{

        SquareImageView imageView;
        View alphaView;
        ImageView imageSelected;
        ImageView imageUploaded;
        TextView typeText;
        AppCompatCheckBox checkbox;

        MediaItemViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_view);
            alphaView = itemView.findViewById(R.id.view_alpha);
            imageSelected = itemView.findViewById(R.id.view_selected);
            imageUploaded = itemView.findViewById(R.id.view_uploaded);
            typeText = itemView.findViewById(R.id.view_type);
            checkbox = itemView.findViewById(R.id.view_checkbox);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == VIEW_TYPE_CAMERA){
            View itemView = mInflater.inflate(R.layout.capture_camera_layout, parent, false);
            return new CaptureCameraViewHolder(itemView);
        } else {
            View itemView = mInflater.inflate(R.layout.item_image, parent, false);
            return new MediaItemViewHolder(itemView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if(mTakeMedia){
            // Example: with the camera enabled, position 0 is the camera and position 3 binds
            // media index 2.
            return position == 0 ? VIEW_TYPE_CAMERA : VIEW_TYPE_IMAGE;
        } else {
            return VIEW_TYPE_IMAGE;
        }
    }

    public void setData(List<MediaBean> data) {
        // Passing the adapter's own list ends with an empty list, because clear runs before addAll
        // reads the data.
        mMediaList.clear();
        mMediaList.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, final int position) {
        int type = getItemViewType(position);
        if(type == VIEW_TYPE_CAMERA){
            final CaptureCameraViewHolder holder = (CaptureCameraViewHolder) baseHolder;
            // With no camera listener, the tile keeps its layout text and gets no click handler.
            if(mOnCameraListener != null){
                holder.captureCamera.setText(mOnCameraListener.cameraText());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnCameraListener.onCameraClick();
                    }
                });
            }
        } else {
            // Maps the adapter position to a list index; for example, position 1 gives index 0
            // when the camera tile is shown.
            int index = mTakeMedia ? position - 1 : position;
            final MediaBean media = mMediaList.get(index);
            final MediaItemViewHolder holder = (MediaItemViewHolder) baseHolder;
            holder.imageView.setRatio(1.0f);
            String url = media.thumbnailUrl;
            // With no thumbnail URL, a 270x270 thumbnail URL is built from media_id.
            if (StringUtils.isEmpty(media.thumbnailUrl)) {
                url = UrlUtils.getThumbnailUrl(media.media_id, 270, 270);
            }

            Glide.with(holder.imageView.getContext())
                    .load(url)
                    .into(holder.imageView);

            // Every type other than "picture" gets the video badge, including a null type.
            if ("picture".equals(media.type)) {
                holder.typeText.setVisibility(View.GONE);
            } else {
                holder.typeText.setVisibility(View.VISIBLE);
                holder.typeText.setCompoundDrawables(mVideoDrawable, null, null, null);
            }

            holder.imageUploaded.setVisibility(isUploaded(media) ? View.VISIBLE : View.GONE);
            holder.imageUploaded.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mContext is cast to Activity here and in the other click handlers, so the
                    // adapter needs an Activity context.
                    Snackbar.with(mContext)
                            .text(R.string.hint_image_uploaded)
                            .show((Activity) mContext);
                }
            });

            // Visibility follows mEditable first; the crop check below can still hide it.
            holder.checkbox.setVisibility(mEditable ? View.VISIBLE : View.GONE);
            // A selected item gets the overlay background, an unselected one a transparent
            // background.
            notifySelect(holder, media);
            holder.checkbox.setChecked(isSelected(media));
            // The order number comes from the shared cache, so it matches the order across the
            // selector.
            holder.checkbox.setText(MediaSelectorCache.INSTANCE.getItemPosition(media));

            if(mWithCrop){
                holder.checkbox.setVisibility(View.GONE);
            }

            holder.checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The state is read before the listener runs, and the listener gets the
                    // requested new state. The checkbox has already toggled itself on the click,
                    // so a veto has to put back both the check state and the text.
                    boolean isSelected = isSelected(media);
                    if (mOnMediaSelectedListener != null && !mOnMediaSelectedListener.onSelect(!isSelected, media)) {
                        holder.checkbox.setChecked(isSelected);
                        holder.checkbox.setText(isSelected ? MediaSelectorCache.INSTANCE.getItemPosition(media) : "");
                        return;
                    }

                    if(isSelected){ // 去掉
                        // Removal moves the order numbers of the later selections, so the whole
                        // list is refreshed, not just this holder.
                        MediaSelectorCache.INSTANCE.remove(media);
                        holder.checkbox.setText("");
                        mSelectedSet.remove(media.url);
                        mSelectedMap.remove(media.url);
                        // 刷新其它已选项的序号
                        notifyDataSetChanged();
                    } else {
                        // Adding updates only this holder's text and overlay; other items' numbers
                        // are left as they are.
                        MediaSelectorCache.INSTANCE.add(media);
                        holder.checkbox.setText(MediaSelectorCache.INSTANCE.getItemPosition(media));
                        mSelectedSet.add(media.url);
                        mSelectedMap.put(media.url, media);
                    }
                    notifySelect(holder, media);
                    // The event carries the new state, which is the opposite of the value captured
                    // before the change.
                    EventBus.getDefault().post(new MediaSelectBean(!isSelected, media));
                }
            });

            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Quick repeated taps are ignored, so a tap cannot start the same screen
                    // twice.
                    if(LetuUtils.isFastClick()){
                        return;
                    }
                    if (!mWithPreview) {
                        return;
                    }
                    // Crop mode takes priority over both preview modes.
                    if (mWithCrop) { //from image crop
                        // 跳到裁剪页面
                        ImageUtils.startCropActivity((Activity) mContext, mCropWidth, mCropHeight, media.url);
                        return;
                    }
                    if (mEditable) {
                        // The full list is stored in MediaCache for the pager; the index passed
                        // leaves out the camera tile, as in binding.
                        MediaCache.THIS.saveMediaBeanList(mMediaList);
                        MediaPreviewPagerActivity.openMediaPreviewPagerActivity(
                                (Activity) mContext,
                                MediaCache.THIS.isMediaOriginal(),
                                mTakeMedia ? position - 1 : position,
                                mSelectedMap
                        );
                    } else { //大图滑动预览
                        // Read-only gallery preview: the gallery goes through MediaCache and the
                        // index through the intent extras.
                        Intent intent = new Intent(mContext, GalleryShowActivity.class);
                        intent.putExtra("position", mTakeMedia ? position - 1 : position);
                        MediaCache.THIS.saveGallery(mGallery);
                        intent.putExtra("show_indicator", false);
                        GalleryDetailFragment.GalleryDetailExtras galleryDetailExtras =
                                new GalleryDetailFragment.GalleryDetailExtras();
                        // With no current user on the gallery, rating and sharing are hidden in
                        // the detail screen.
                        if (StringUtils.isEmpty(mGallery.mCurrentUser)) {
                            galleryDetailExtras.showRating = false;
                            galleryDetailExtras.showShare = false;
                        }
                        intent.putExtra("extras", galleryDetailExtras);
                        mContext.startActivity(intent);
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // For example, 10 media items give 11 items when the camera tile is shown.
        return mTakeMedia ? mMediaList.size() + 1 : mMediaList.size();
    }

    // 刷新单项
    private void notifySelect(final MediaItemViewHolder holder, final MediaBean image) {
        // Called from binding and after each checkbox change, so the overlay always matches
        // isSelected.
        if (isSelected(image)) {
            holder.alphaView.setBackground(mContext.getResources().getDrawable(R.drawable.image_placeholder));
        } else {
            holder.alphaView.setBackground(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    // 通过集合来判断是否已被选中
    private boolean isSelected(MediaBean image) {
        // Membership is by url, so two beans with the same url count as one selection.
        return mSelectedSet.contains(image.url);
    }

    private boolean isUploaded(MediaBean image) {
        // Same url lookup as isSelected, against the uploaded set.
        return mUploadedSet.contains(image.url);
    }

    /**
     * Selects each bean in order through the listener, the shared cache, both local structures and
     * the EventBus, then refreshes once.
     */
    public void select(List<MediaBean> list) {
        for (int i = 0; i < list.size(); i++) {
            MediaBean image = list.get(i);
            // Stops at the first vetoed item. Items before it stay selected and have had their
            // events posted, and the refresh below still runs.
            if (mOnMediaSelectedListener != null && !mOnMediaSelectedListener.onSelect(true, image)) {
                break;
            }
            MediaSelectorCache.INSTANCE.add(image);
            mSelectedSet.add(image.url);
            mSelectedMap.put(image.url, image);
            EventBus.getDefault().post(new MediaSelectBean(true, image));
        }
        notifyDataSetChanged();
    }

    /**
     * Unlike select, the listener's return value is ignored here, so every item is removed and
     * gets its event.
     */
    public void unSelect(List<MediaBean> list){
        for (int i = 0; i < list.size(); i++) {
            MediaBean image = list.get(i);
            if(mOnMediaSelectedListener != null){
                mOnMediaSelectedListener.onSelect(false, image);
            }
            MediaSelectorCache.INSTANCE.remove(image);
            mSelectedSet.remove(image.url);
            mSelectedMap.remove(image.url);
            EventBus.getDefault().post(new MediaSelectBean(false, image));
        }
        notifyDataSetChanged();
    }

    public void uploaded(Set<String> uploadedSet) {
        // The set is copied, not kept by reference, and nothing is refreshed; badges change on the
        // next bind.
        mUploadedSet.clear();
        mUploadedSet.addAll(uploadedSet);
    }

    /**
     * Marks items as selected locally only: the shared cache, the listener and the EventBus are
     * not touched and nothing is refreshed, so checkbox numbers still come from whatever the cache
     * holds.
     */
    public void setSelected(List<MediaBean> sets){
        for(MediaBean image : sets){
            mSelectedSet.add(image.url);
            mSelectedMap.put(image.url, image);
        }
    }

    public void setSelected(MediaBean image){
        // Single-item form of the list overload, with the same local-only effect.
        mSelectedSet.add(image.url);
        mSelectedMap.put(image.url, image);
    }
}
