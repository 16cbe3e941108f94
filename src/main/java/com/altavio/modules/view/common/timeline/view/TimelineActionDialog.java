/*
 * Builds and shows the action menu for one timeline item and carries out the option the user
 * picks. A TimelineActionBuilder collects the context, the item, its list position, the presenters
 * and an uploading flag. build() hands the builder itself to the dialog, which keeps it and reads
 * its values again when an option is picked. show() lists only the options that the item's
 * OptionUI allows, then dispatches by comparing the selected text with labels loaded in the
 * constructor. Top and cancel-top go to the teacher presenter, delete goes to the parent presenter
 * or else the teacher one, edit starts RecordEditActivity, and share fills ShareData and opens a
 * bottom sheet.
 */
package com.altavio.modules.view.common.timeline.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.altavio.MainApplication;
import com.altavio.R;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.pojo.book.Book;
import com.altavio.modules.view.common.newrecord.activity.RecordEditActivity;
import com.altavio.modules.view.common.shared.BottomSheetFragment;
import com.altavio.modules.view.common.shared.ShareData;
import com.altavio.modules.view.common.timeline.presenter.TimelineParentPresenter;
import com.altavio.modules.view.common.timeline.presenter.TimelinePresenter;
import com.altavio.modules.view.common.timeline.presenter.TimelineTeacherPresenter;
import com.altavio.modules.view.common.timeline.ui.NewRecordItemUI;
import com.altavio.modules.view.common.timeline.ui.TimelineUI;
import com.altavio.utils.DateTimeUtils;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.StringUtils;
import com.altavio.utils.ToastUtils;
import com.altavio.utils.UrlUtils;
import com.altavio.utils.dialog.EtuDialog;
import com.altavio.utils.statistic.StatisticHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 时间轴操作菜单弹窗
 */
public class TimelineActionDialog {

    /**
     * Held by reference, so setter calls made on the builder after build() change what this dialog
     * acts on.
     */
    private TimelineActionBuilder mBuilder;
    /**
     * Assigned anew on each show().
     */
    private MaterialDialog mMaterialDialog;

    /**
     * Labels are resolved once in the constructor from the builder's context. They are both the
     * menu texts and the keys that onSelection compares against, so each must differ from the
     * others, or a later option would run an earlier branch.
     */
    private String mTopOptionStr;
    private String mCancelTopOptionStr;
    private String mEditOptionStr;
    private String mDeleteOptionStr;
    private String mShareOptionStr;
    private String mReportOptionStr;

    public TimelineActionDialog(TimelineActionBuilder builder){
        mBuilder = builder;
        mTopOptionStr = mBuilder.mContext.getString(R.string.timeline_option_top);
        mCancelTopOptionStr = mBuilder.mContext.getString(R.string.timeline_option_cancel_top);
        mEditOptionStr = mBuilder.mContext.getString(R.string.timeline_option_edit);
        mDeleteOptionStr = mBuilder.mContext.getString(R.string.timeline_option_delete);
        mShareOptionStr = mBuilder.mContext.getString(R.string.timeline_option_share);
        mReportOptionStr = mBuilder.mContext.getString(R.string.timeline_option_report);
    }

    private void dismissDialog(){
        if(mMaterialDialog != null && mMaterialDialog.isShowing()){
            mMaterialDialog.dismiss();
        }
    }

    public void show(){
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(mBuilder.mContext);
        dialogBuilder.theme(Theme.LIGHT);
        // getItems() is evaluated once here, so the list stays the same while the dialog is open
        // even if the item's OptionUI changes.
        dialogBuilder.items(getItems());
        dialogBuilder.itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                // The index `which` is unused: the branch is picked by label text, so an option's
                // place in the list has no effect on which action runs.
                if(mTopOptionStr != null && mTopOptionStr.contentEquals(text)){
                    mBuilder.getTeacherPresenter().topSubmit(mBuilder.getTimelineUI().getObjectId(), mBuilder.getTimelineUI().getObjectLabel(), mBuilder.getPosition());
                }else if(mCancelTopOptionStr != null && mCancelTopOptionStr.contentEquals(text)){
                    showCancelTopDialog();
                }else if(mEditOptionStr != null && mEditOptionStr.contentEquals(text)){
                    edit();
                }else if(mDeleteOptionStr != null && mDeleteOptionStr.contentEquals(text)){
                    showDeleteDialog();
                }else if(mShareOptionStr != null && mShareOptionStr.contentEquals(text)){
                    share();
                }else if(mReportOptionStr != null && mReportOptionStr.contentEquals(text)){
                    ToastUtils.showToast(mBuilder.getContext(), R.string.report_success);
                }
            }
        });

        mMaterialDialog = dialogBuilder.build();
        mMaterialDialog.show();
    }

    /**
     * 编辑
     */
    private void edit(){

        // While the item is still uploading, edit stops with a toast before any other check.
        if(mBuilder.isUploading){
            ToastUtils.showToast(mBuilder.getContext(), MainApplication.getInstance().getString(R.string.timeline_option_edit_uploading));
            return;
        }

        TimelineUI ui = mBuilder.getTimelineUI();
        // Only NewRecordItemUI data can be edited. For any other data type, choosing the option
        // only passes the upload check and does nothing more.
        if(ui.getData() instanceof NewRecordItemUI){
            StatisticHelper.Companion.getInstance().statisticCountEvent(mBuilder.getContext(), "storyEdit_click");

            NewRecordItemUI timelineUI = (NewRecordItemUI) ui.getData();
            // The editor intent is built from the record's id, template id, original content texts
            // and media.
            Intent intent = RecordEditActivity.Companion.getIntent(mBuilder.getContext(), timelineUI.getId(), timelineUI.getTemplateId(), timelineUI.getContentTextListOriginal(), timelineUI.getMedias());
            mBuilder.getContext().startActivity(intent);
        }
    }

    /**
     * 删除
     */
    private void showDeleteDialog() {

        if(mBuilder.isUploading){
            ToastUtils.showToast(mBuilder.getContext(), MainApplication.getInstance().getString(R.string.timeline_option_delete_uploading));
            return;
        }

        // The context must be an Activity or this cast throws ClassCastException, and the same
        // holds in showCancelTopDialog.
        EtuDialog.Builder builder = new EtuDialog.Builder((Activity) mBuilder.getContext());
        builder.title(R.string.tip);
        builder.content(R.string.hint_confirm_delete);
        // Delete is the negative button and cancel the positive one, so the deletion is wired to
        // onNegative.
        builder.negativeText(R.string.delete);
        builder.positiveText(R.string.cancel);
        builder.negativeColor(ContextCompat.getColor(mBuilder.getContext(), R.color.baseColor));
        builder.positiveColor(ContextCompat.getColor(mBuilder.getContext(), R.color.etu_dialog_text_color));
        builder.onNegative(new EtuDialog.EtuDialogButtonClickListener() {
            @Override
            public void onClick(final AlertDialog dialog, View view, View dialogView) {

                StatisticHelper.Companion.getInstance().statisticCountEvent(mBuilder.getContext(), "storyDelete_click");

                TimelinePresenter presenter;
                // The parent presenter wins when both are set. With neither set, the dialog just
                // closes and nothing is deleted.
                if(mBuilder.getParentPresenter() != null){
                    presenter = mBuilder.getParentPresenter();
                }else if(mBuilder.getTeacherPresenter() != null){
                    presenter = mBuilder.getTeacherPresenter();
                }else{
                    presenter = null;
                }

                if(presenter != null){
                    // The label, id and position are read from the builder at click time, not when
                    // the menu opened.
                    presenter.deleteTimelineByObjLabel(mBuilder.getTimelineUI().getObjectLabel(), mBuilder.getTimelineUI().getObjectId(), mBuilder.getPosition());
                }

                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * 取消置顶
     */
    private void showCancelTopDialog(){
        EtuDialog.Builder builder = new EtuDialog.Builder((Activity) mBuilder.getContext());
        builder.title(R.string.tip);
        builder.content(R.string.hint_confirm_cancel_top);
        builder.negativeText(R.string.timeline_option_cancel_top);
        builder.positiveText(R.string.cancel);
        builder.negativeColor(ContextCompat.getColor(mBuilder.getContext(), R.color.baseColor));
        builder.positiveColor(ContextCompat.getColor(mBuilder.getContext(), R.color.etu_dialog_text_color));
        builder.onNegative(new EtuDialog.EtuDialogButtonClickListener() {
            @Override
            public void onClick(final AlertDialog dialog, View view, View dialogView) {
                // Without an OptionUI there is no top id, so the request is skipped but the dialog
                // still closes. The top id is sent as a string, for example 12 becomes "12".
                if(mBuilder.getTimelineUI().getOption() != null){
                    mBuilder.getTeacherPresenter().cancelTop(mBuilder.getTimelineUI().getObjectId(), mBuilder.getTimelineUI().getObjectLabel(), String.valueOf(mBuilder.getTimelineUI().getOption().getTopId()), mBuilder.getPosition());
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Options come in a fixed order: top, cancel top, edit, delete, share, report. Each one
     * appears only when its check is true, and the list is empty when OptionUI is null.
     */
    private List<String> getItems(){
        List<String> tempListData = new ArrayList<>();
        if(canTop()){
            tempListData.add(mTopOptionStr);
        }

        if(canCancelTop()){
            tempListData.add(mCancelTopOptionStr);
        }

        if(canEdit()){
            tempListData.add(mEditOptionStr);
        }

        if(canDelete()){
            tempListData.add(mDeleteOptionStr);
        }

        if(canShare()){
            tempListData.add(mShareOptionStr);
        }

        if(canReport()){
            tempListData.add(mReportOptionStr);
        }

        return tempListData;
    }


    /**
     * 是否可以编辑
     * @return
     */
    private boolean canEdit(){
        // Each of these checks reads the OptionUI again and returns false when it is null, so an
        // item without options gets no menu entries.
        TimelineUI.OptionUI optionUI = mBuilder.getTimelineUI().getOption();
        return optionUI != null && optionUI.getShowEditOption();
    }

    /**
     * 是否可以删除
     * @return
     */
    private boolean canDelete(){
        TimelineUI.OptionUI optionUI = mBuilder.getTimelineUI().getOption();
        return optionUI != null && optionUI.getShowDeleteOption();
    }

    /**
     * 是否可以置顶
     * @return
     */
    private boolean canTop(){
        TimelineUI.OptionUI optionUI = mBuilder.getTimelineUI().getOption();
        return optionUI != null && optionUI.getShowTopOption();
    }

    /**
     * 是否可以取消置顶
     * @return
     */
    private boolean canCancelTop(){
        TimelineUI.OptionUI optionUI = mBuilder.getTimelineUI().getOption();
        return optionUI != null && optionUI.getShowCancelTopOption();
    }

    /**
     * 是否可以分享
     * @return
     */
    private boolean canShare(){
        TimelineUI.OptionUI optionUI = mBuilder.getTimelineUI().getOption();
        return optionUI != null && optionUI.getShowShareOption();
    }

    /**
     * 是否可以举报
     * @return
     */
    private boolean canReport(){
        TimelineUI.OptionUI optionUI = mBuilder.getTimelineUI().getOption();
        return optionUI != null && optionUI.getShowReportOption();
    }

    /**
     * 分享
     */
    private void share(){

        // Share returns early when there is no item or no share id, before the statistic event is
        // counted.
        TimelineUI timelineUI = mBuilder.getTimelineUI();
        if(timelineUI == null || StringUtils.isEmpty(timelineUI.getOption().getShareId())){
            return;
        }

        StatisticHelper.Companion.getInstance().statisticCountEvent(mBuilder.getContext(), "storyShare_click");

        // The URL depends only on the share id. Title, description and thumbnail start empty and
        // are filled by the branch below.
        String mShareUrl = LetuUtils.getShareUrl(timelineUI.getOption().getShareId());
        String mShareTitle = "";
        String mShareDes = "";
        String mShareThumbUrl = "";

        // For a reading log, the title is built from the children's nicknames and the description
        // is the creation date. The thumbnail comes from the book cover, or is null when there is
        // no book.
        if(timelineUI.getOption().getShareIsReadLog()){
            //分享的是阅读记录
            String childrenName = OrgCache.THIS.getBehaviorNickNameString(new ArrayList<>(timelineUI.getOption().getShareChildren()));
            mShareTitle = mBuilder.getContext().getString(R.string.hint_share_books, childrenName);
            mShareDes = DateTimeUtils.formatUTCToyyyyMMddSlash(timelineUI.getOption().getCreatedAt());

            Book book = timelineUI.getOption().getShareBook();
            mShareThumbUrl = book != null ? UrlUtils.getThumbnailUrl(book.cover_id, 178) : null;
        }else{
            //分享的非阅读记录的动态

            if (StringUtils.isEmpty(timelineUI.getOption().getShareText())) {   //分享图片
                // For an image share, the title is set only when children are listed and otherwise
                // stays the empty string. A text share uses the text itself as its title, and both
                // kinds use the creation date as the description.
                String childrenName = "";
                if (timelineUI.getOption().getShareChildren() != null && !timelineUI.getOption().getShareChildren().isEmpty()) {
                    childrenName = OrgCache.THIS.getBehaviorNickNameString(new ArrayList<>(timelineUI.getOption().getShareChildren()));
                    mShareTitle = mBuilder.getContext().getString(R.string.hint_share_url, childrenName);
                }
                mShareDes = DateTimeUtils.formatUTCToyyyyMMddSlash(timelineUI.getOption().getCreatedAt());
            } else {    //分享文字
                mShareTitle = timelineUI.getOption().getShareText();
                mShareDes = DateTimeUtils.formatUTCToyyyyMMddSlash(timelineUI.getOption().getCreatedAt());
            }

            // Outside the reading-log branch, missing media gives an empty thumbnail URL rather
            // than null.
            mShareThumbUrl = timelineUI.getOption().getShareMedia() != null ? UrlUtils.getThumbnailUrl(timelineUI.getOption().getShareMedia().media_id, 660) : "";
        }

        BottomSheetFragment bottomSheetFragment = BottomSheetFragment.getInstance();
        // ShareData is reached through getInstance(), so its state is shared across callers.
        // release() runs first, and the new values are written after it.
        ShareData.getInstance().release();
        ShareData.getInstance().setUrl(mShareUrl).setTitle(mShareTitle).setDesc(mShareDes).setThumbUrl(mShareThumbUrl);
        // The path is set only for items labelled "record" that have a creator. Other items are
        // shared with URL, title, description and thumbnail alone.
        if (timelineUI.getOption().getCreatedBy() != null && "record".equals(timelineUI.getObjectLabel())) {//学生动态新记录单独分享
            ShareData.getInstance().setPath(timelineUI.getOption().getShareId());
        }
        // The context must be a FragmentActivity for this cast to work. The sheet is added under
        // the tag "share".
        bottomSheetFragment.show(((FragmentActivity) mBuilder.getContext()).getSupportFragmentManager(), "share");
    }

    /**
     * The presenter, item and position setters return the builder for chaining. setContext and
     * setIsUploading return void, so a chain has to end with them.
     */
    public static class TimelineActionBuilder {

        private Context mContext;

        private TimelineUI mTimelineUI;

        private int position;

        private TimelineParentPresenter mParentPresenter;
        private TimelineTeacherPresenter mTeacherPresenter;

        //动态是正在上传，用以区分一般时间轴项与上传时间轴项
        private boolean isUploading = false;

        public TimelineActionBuilder(Context context) {
            this.mContext = context;
        }

        public TimelineTeacherPresenter getTeacherPresenter() {
            return mTeacherPresenter;
        }

        public TimelineParentPresenter getParentPresenter() {
            return mParentPresenter;
        }

        public TimelineActionBuilder setParentPresenter(TimelineParentPresenter parentPresenter) {
            this.mParentPresenter = parentPresenter;
            return this;
        }

        public TimelineActionBuilder setTeacherPresenter(TimelineTeacherPresenter presenter) {
            this.mTeacherPresenter = presenter;
            return this;
        }

        public Context getContext() {
            return mContext;
        }

        public void setContext(Context mContext) {
            this.mContext = mContext;
        }

        public TimelineUI getTimelineUI() {
            return mTimelineUI;
        }

        public TimelineActionBuilder setTimelineUI(TimelineUI timelineUI) {
            this.mTimelineUI = timelineUI;
            return this;
        }

        public int getPosition() {
            return position;
        }

        public TimelineActionBuilder setPosition(int position) {
            this.position = position;
            return this;
        }


        public void setIsUploading(boolean isUploading) {
            this.isUploading = isUploading;
        }

        public boolean isUploading() {
            return isUploading;
        }

        /**
         * The builder is passed on, not copied, so its context must be set before build() for the
         * labels to resolve.
         */
        public TimelineActionDialog build() {
            return new TimelineActionDialog(this);
        }
    }
}
