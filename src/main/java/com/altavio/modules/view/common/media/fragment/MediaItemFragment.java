/*
 * Keeps an editable list of picked media in a four-column grid, and sends the adapter's add,
 * preview and delete actions on to pickers, a preview pager and optional listeners. The list
 * arrives through arguments in onCreateView or through setMedias. mMedias is the one list shared
 * by the adapter, the pickers and the preview screen. Pickers and the preview are started on the
 * host activity with request codes, and onActivityResult rewrites mMedias and the add button's
 * visibility from their results. setMedias and isShowAddButton depend on onCreateView having
 * created the grid and adapter first.
 */
package com.altavio.modules.view.common.media.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.altavio.R;
import com.altavio.base.BaseSupportFragment;
import com.altavio.constant.C;
import com.altavio.modules.cache.SchoolCache;
import com.altavio.modules.view.common.media.activity.ChooseStoryMediaActivity;
import com.altavio.modules.view.common.media.activity.MediaShowPagerActivity;
import com.altavio.modules.view.common.media.adapter.MediaAdapter;
import com.altavio.modules.view.common.newrecord.activity.ParentAddRecordActivity;
import com.altavio.modules.view.common.newrecord.activity.TeacherAddRecordActivity;
import com.altavio.modules.view.common.selector.bean.MediaBean;
import com.altavio.modules.view.common.selector.builder.MediaSelector;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.dialog.EtuDialog;
import com.altavio.utils.statistic.StatisticHelper;
import com.altavio.views.ScrollerGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MediaItemFragment extends BaseSupportFragment implements MediaAdapter.MediaListener {

    /**
     * Cleared and refilled in place, never reassigned, so the object given to the adapter,
     * returned by getMedias and sent to pickers and the preview stays the same.
     */
    private List<MediaBean> mMedias=new ArrayList<>();
    private ScrollerGridView mGridView;
    private MediaAdapter mMediaAdapter;
    /**
     * Original-quality flag sent to ChooseStoryMediaActivity and overwritten from each successful
     * pick result.
     */
    private boolean isPhotoOriginal;
    private OnMediaAdd mOnMediaAdd;
    private OnMediaDeleted mOnMediaDeleted;
    /**
     * Count at which the add button is hidden; it is compared with the list size for exact
     * equality, and it is also the default cap for takePictures().
     */
    private int mMaxSelector=33;
    private OnMediaSelected mOnMediaSelected;

    /**
     * The list must be an ArrayList, because it is cast before being stored as the "medias"
     * parcelable argument; any other List type throws ClassCastException.
     */
    public static MediaItemFragment getInstance(List<MediaBean> medias) {
        MediaItemFragment fragment = new MediaItemFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("medias", (ArrayList<? extends Parcelable>) medias);
        fragment.setArguments(args);
        return fragment;
    }



    public void setOnMediaAdd(OnMediaAdd onMediaAdd) {
        mOnMediaAdd = onMediaAdd;
    }

    public void setOnMediaDeleted(OnMediaDeleted onMediaDeleted) {
        mOnMediaDeleted = onMediaDeleted;
    }

    public void setMaxSelector(int maxSelector) {
        mMaxSelector = maxSelector;
    }

    public void setOnMediaSelected(OnMediaSelected onMediaSelected) {
        mOnMediaSelected = onMediaSelected;
    }

    /**
     * Usable only after onCreateView, since mMediaAdapter is created there; setMedias and
     * deletions later recompute this flag from the list size and overwrite it.
     */
    public void isShowAddButton(boolean isShow){
        mMediaAdapter.setShowAddButton(isShow);
    }

    /**
     * Teachers whose school has the album module get a bottom sheet seeded with the current media,
     * and the return skips the activity picker; all others get ChooseStoryMediaActivity, answering
     * under MEDIA_SELECT.
     */
    public void takeMedias() {
        //教师端选照片相册
        if (LetuUtils.isCurrentBuildRoleTeacher() && SchoolCache.INSTANCE.hasSchoolModule("send-records-choose-from-album")) {
            MediaChooseBottomSheetFragment fragment = new MediaChooseBottomSheetFragment();
            Bundle args = new Bundle();
            args.putSerializable("medias", (Serializable) mMedias);
            fragment.setArguments(args);
            fragment.show(getActivity().getSupportFragmentManager(),"media");
            return;
        }
        Intent intent = new Intent(getActivity(),ChooseStoryMediaActivity.class);
        intent.putExtra("selected_media", (Serializable) mMedias);
        intent.putExtra("is_photo_original",isPhotoOriginal);
        getActivity().startActivityForResult(intent,C.RequestCode.MEDIA_SELECT);
    }
    //针对班牌通知说明，最多显示4张照片，足够了
    public void takeBulletinPictures(){
        new MediaSelector.Builder()
            .setRequestCode(C.RequestCode.MEDIA_SELECT)
            .setActivity(getActivity())
            .setSelectedMedias(mMedias)
            .setImageOnly(true)
            .setVideoOnly(false)
            .setCloudShow(false)
            .setMaxImage(4)
            .setMaxImageSize(C.Media.MAX_IMAGE_SIZE)
            .build()
            .open();
    }
    public void takePictures(){
        // Uses mMaxSelector as the cap, so after setMaxSelector(9) the image picker allows at most
        // 9.
        takePictures(mMaxSelector);
    }
    //只能选照片
    public void takePictures(int maxPictureNum){
        new MediaSelector.Builder()
                .setRequestCode(C.RequestCode.MEDIA_SELECT)
                .setActivity(getActivity())
                .setSelectedMedias(mMedias)
                .setImageOnly(true)
                .setVideoOnly(false)
                .setCloudShow(false)
                .setMaxImageSize(C.Media.MAX_IMAGE_SIZE)
                .setMaxImage(maxPictureNum)
                .build()
                .open();
    }
    //分别指定最多选几张照片/视频
    public void takeMedias(int maxPhotoNum,int maxVideoNum) {
        // Same picker as takeMedias() but with no role check, plus the separate photo and video
        // caps as extras.
        Intent intent = new Intent(getActivity(),ChooseStoryMediaActivity.class);
        intent.putExtra("selected_media", (Serializable) mMedias);
        intent.putExtra("is_photo_original",isPhotoOriginal);
        intent.putExtra("max_image_selected",maxPhotoNum);
        intent.putExtra("max_video_selected",maxVideoNum);
        getActivity().startActivityForResult(intent,C.RequestCode.MEDIA_SELECT);
    }
    public void takeMediasWithoutCloud() {
        // Passes both the image-only and the video-only flags, with a count cap for each and cloud
        // display off.
        new MediaSelector.Builder()
                .setRequestCode(C.RequestCode.MEDIA_SELECT)
                .setActivity(getActivity())
                .setSelectedMedias(mMedias)
                .setImageOnly(true)
                .setVideoOnly(true)
                .setCloudShow(false)
                .setMaxImage(C.Media.MAX_IMAGE_COUNT)
                .setMaxVideo(C.Media.MAX_VIDEO_COUNT)
                .setMaxImageSize(C.Media.MAX_IMAGE_SIZE)
                .build()
                .open();
    }

    @Override
    public int getLayout() {
        return R.layout.media_item_layout;
    }

    @Override
    public void onCreateView(View view, @Nullable Bundle savedInstanceState) {
        // The layout's root view is itself the grid, so the inflated view is cast directly.
        mGridView = (ScrollerGridView) view;
        // The adapter gets mMedias itself, which is why setMedias refills that list rather than
        // replacing it.
        mMediaAdapter = new MediaAdapter(getActivity(),mMedias);
        mMediaAdapter.setMediaListener(this);
        mGridView.setAdapter(mMediaAdapter);

        // Arguments are applied only after the adapter exists, because setMedias touches both the
        // grid and the adapter.
        if (getArguments()!=null){
            ArrayList<MediaBean> medias = getArguments().getParcelableArrayList("medias");
            if (medias!=null){
                setMedias(medias);
            }
        }
    }

    public List<MediaBean> getMedias() {
        return mMedias;
    }

    /**
     * Copies items into mMedias: with mMaxSelector 9, passing 9 items hides the add button and
     * passing 8 shows it. Passing mMedias itself leaves it empty, since clear runs before addAll.
     */
    public void setMedias(List<MediaBean> medias) {
        mMedias.clear();
        mMedias.addAll(medias);
        mGridView.setNumColumns(4);
        mMediaAdapter.setShowAddButton(mMedias.size()!=mMaxSelector);
        mMediaAdapter.notifyDataSetChanged();
    }

    public boolean isPhotoOriginal() {
        return isPhotoOriginal;
    }

    public void isPhotoOriginal(boolean photoOriginal) {
        isPhotoOriginal = photoOriginal;
    }

    @Override
    public void onPreview(int position) {
        // The preview gets the whole list and the tapped index, with delete enabled; a deletion
        // there comes back under MEDIA_SHOW.
        Intent intent = new Intent(getActivity(),MediaShowPagerActivity.class);
        intent.putExtra("position",Integer.valueOf(position));
        intent.putExtra(MediaShowFragment.EXTRA_SHOW_DELETE,true);
        intent.putExtra("media_list", (Serializable) mMedias);
        getActivity().startActivityForResult(intent,C.RequestCode.MEDIA_SHOW);

    }


    @Override
    public void onCreateMedia() {
        // A registered OnMediaAdd replaces the default picker entirely, and the statistic event is
        // skipped too.
        if (mOnMediaAdd!=null){
            mOnMediaAdd.onMediaAdd();
        }else {
            //点击添加多媒体，统计
            if (getActivity() instanceof TeacherAddRecordActivity||getActivity() instanceof ParentAddRecordActivity) {
                StatisticHelper.Companion.getInstance().statisticCountEvent(getContext(), "uploadFileListPage_view", "source", "story");
            }
            takeMedias();
        }
    }

    @Override
    public void onDelete(final int position,final MediaBean item) {

        // Items whose url starts with "http" are remote and need confirmation before removal;
        // others are removed at once. The url must be non-null.
        if (item.url.startsWith("http")){
            EtuDialog.Builder builder = new EtuDialog.Builder(getActivity());
            builder.title(R.string.warm_hint);
            builder.content(R.string.hint_confirm_delete_network_resource);
            builder.positiveText(R.string.delete);
            builder.negativeText(R.string.cancel);
            builder.onPositive(new EtuDialog.EtuDialogButtonClickListener() {
                @Override
                public void onClick(AlertDialog dialog, View whichButton, View ignored) {
                    // In this branch the listener runs before removal, while in the local branch
                    // below it runs after.
                    if (mOnMediaDeleted!=null){
                        mOnMediaDeleted.onMediaDeleted(item);
                    }
                    // Uses the position captured when delete was tapped; nothing is removed unless
                    // the user confirms.
                    mMedias.remove(position);
                    // With mMaxSelector 9, going from 9 items to 8 brings the add button back.
                    mMediaAdapter.setShowAddButton(mMedias.size()!=mMaxSelector);
                    mMediaAdapter.notifyDataSetChanged();
                    dialog.dismiss();
                }
            });
            builder.build().show();
        }else {
            mMedias.remove(position);
            if (mOnMediaDeleted!=null){
                mOnMediaDeleted.onMediaDeleted(item);
            }
            mMediaAdapter.setShowAddButton(mMedias.size()!=mMaxSelector);
            mMediaAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case C.RequestCode.MEDIA_SELECT:
                if(resultCode == Activity.RESULT_OK && data != null) {
                    List<MediaBean> selectedMedias = (List<MediaBean>) data.getSerializableExtra("selected_media");
                    // An empty selection leaves the list and listener untouched, but the
                    // original-photo flag below is still updated.
                    if (!selectedMedias.isEmpty()){
                        setMedias(selectedMedias);
                        if (mOnMediaSelected!=null){
                            mOnMediaSelected.onMediaSelected(selectedMedias);
                        }
                    }
                    isPhotoOriginal = data.getBooleanExtra("is_photo_original", false);
                }
                break;
            case C.RequestCode.MEDIA_SHOW:
                if (resultCode == Activity.RESULT_OK){
                    // This index comes from the preview screen. As in onDelete, the add button's
                    // visibility is recomputed here.
                    int deletePosition = data.getIntExtra("delete_position", 0);
                    mMedias.remove(deletePosition);
                    mMediaAdapter.setShowAddButton(mMedias.size()!=mMaxSelector);
                    mMediaAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Lets the host replace the default add action in onCreateMedia.
     */
    public interface OnMediaAdd {

        void onMediaAdd();
    }

    /**
     * Called from onDelete with the removed item; removals that come back from the preview screen
     * do not call it.
     */
    public interface OnMediaDeleted {

        void onMediaDeleted(MediaBean mediaBean);
    }

    /**
     * Called only with non-empty picker results, after mMedias has been updated.
     */
    public interface OnMediaSelected{

        void onMediaSelected(List<MediaBean> medias);
    }
}
