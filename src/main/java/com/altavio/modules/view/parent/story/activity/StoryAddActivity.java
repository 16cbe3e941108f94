/*
 * Builds or edits a NoteSubmit for a story. onCreateView takes the note from the "note" extra or
 * starts a public one for my close-relation children, then fills the views from it. Each handler
 * writes its value straight into mNote. The tag and place pickers report back through
 * onActivityResult, which forwards every other result to MediaItemFragment. Sending reconciles the
 * fragment's media with the note's: entries with a media_id keep their server Media, and the rest
 * are uploaded as local files through SubmitParentStoryHelper.
 */
package com.altavio.modules.view.parent.story.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.altavio.R;
import com.altavio.base.BaseHeadActivity;
import com.altavio.constant.C;
import com.altavio.modules.cache.UserRelationsCache;
import com.altavio.modules.network.param.NoteSubmit;
import com.altavio.modules.pojo.Geo;
import com.altavio.modules.pojo.Tag;
import com.altavio.modules.pojo.media.Media;
import com.altavio.modules.view.common.address.activity.AddressSearchActivity;
import com.altavio.modules.view.common.media.fragment.MediaItemFragment;
import com.altavio.modules.view.common.selector.bean.MediaBean;
import com.altavio.modules.view.common.tag.activity.ChooseTagActivity;
import com.altavio.utils.DateTimeUtils;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.StringUtils;
import com.altavio.utils.SubmitParentStoryHelper;
import com.altavio.views.DatetimePickerHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes a story about my children, or edits one ("note" with "is_edit"): text, pictures and
 * videos, tags, place, when it happened, and who may see it. Sending goes through
 * SubmitParentStoryHelper.
 */
public class StoryAddActivity extends BaseHeadActivity {

    /**
     * onCreateView dereferences these view fields, so they must be set before it runs.
     */
    EditText mTextEdit;
    FrameLayout mMediaLayout;
    TextView mTakeMediaText;
    TextView mDateTimeText;
    TextView mChooseTagText;
    TextView mLocationText;
    TextView mPermissionText;
    ImageView mPermissionIcon;
    LinearLayout mHappenTimeContainer;

    /**
     * The note being built. Handlers edit it in place, and sending submits it.
     */
    private NoteSubmit mNote;
    /**
     * Holds the current media selection, which the send path reads.
     */
    private MediaItemFragment mMediaItemFragment;

    /**
     * note may be null for a new story. When showHappenTime is false, the happened-at row is
     * hidden.
     */
    public static void openStoryEditActivity(Context context, NoteSubmit note, boolean showHappenTime, boolean isEdit) {
        Intent intent = new Intent(context, StoryAddActivity.class);
        intent.putExtra("note", note);
        intent.putExtra("show_happen_time", showHappenTime);
        intent.putExtra("is_edit", isEdit);
        context.startActivity(intent);
    }

    @Override
    public int getHeadTitle() {
        return R.string.title_add_story;
    }

    @Override
    public int getLayout() {
        return R.layout.story_add_layout;
    }

    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar toolbar) {
        // A passed note is edited as given, keeping its medias, users and access.
        mNote = (NoteSubmit) getIntent().getSerializableExtra("note");
        if (mNote == null) {
            mNote = new NoteSubmit();
            mNote.access = C.StoryPermissions.PUBLIC;
            mNote.users = UserRelationsCache.THIS.getMyCloseRelationsChildrenId();
        }
        // The row shows unless the caller passed false. A missing extra counts as shown.
        mHappenTimeContainer.setVisibility(getIntent().getBooleanExtra("show_happen_time", true) ? View.VISIBLE : View.GONE);
        mTextEdit.setText(mNote.text);
        // The fragment receives the note's media as MediaBean, or an empty list. On send, beans
        // that have a media_id are matched back to these Media.
        mMediaItemFragment = MediaItemFragment.getInstance(mNote.medias == null ? new ArrayList<MediaBean>() : LetuUtils.convertMedia(mNote.medias));
        getSupportFragmentManager().beginTransaction().add(R.id.story_add_fl_medias, mMediaItemFragment).commitAllowingStateLoss();
        showTags();
        if (StringUtils.isNotEmpty(mNote.address)) mLocationText.setText(mNote.address);
        // happened_at holds the UTC form, and the view shows it converted back by DateTimeUtils.
        if (StringUtils.isNotEmpty(mNote.happened_at)) mDateTimeText.setText(DateTimeUtils.formatUTCToYyyyMMddHHmm(mNote.happened_at));
        showPermission();
    }

    void textChanged(Editable editable) {
        // Keeps mNote.text in step with every edit, so the send path never reads the view.
        mNote.text = editable.toString();
    }

    void takeMediaClick() {
        mMediaItemFragment.takeMedias();
    }

    void dateTimeClick() {
        // The time dialog opens only after a date is chosen. Nothing is stored until a time is
        // also selected.
        final DatetimePickerHelper helper = new DatetimePickerHelper(this);
        helper.showDatePickerDialog(new DatetimePickerHelper.OnDateTimePickerSelected() {
            @Override
            public void onDateTimeSelected(final String date) {
                helper.showTimePickerDialog(new DatetimePickerHelper.OnDateTimePickerSelected() {
                    @Override
                    public void onDateTimeSelected(String time) {
                        // The date and time strings are joined with a space, giving the same text
                        // that is shown. happened_at_type is set to "happened-time" alongside.
                        mNote.happened_at = DateTimeUtils.formatYyyyMMddHHmmToUTC(date + " " + time);
                        mNote.happened_at_type = "happened-time";
                        mDateTimeText.setText(date + " " + time);
                    }
                });
            }
        });
    }

    void tagClick() {
        Intent intent = new Intent(this, ChooseTagActivity.class);
        // The current tags go out under "choosedTags", the same key the result is read from.
        intent.putParcelableArrayListExtra("choosedTags", mNote.choosedTags);
        startActivityForResult(intent, C.RequestCode.TAG_SEARCH);
    }

    void locationClick() {
        startActivityForResult(new Intent(this, AddressSearchActivity.class), C.RequestCode.ADDRESS_SEARCH);
    }

    void permissionClick() {
        // KEY_ARRAY and TEXT_ARRAY must share the same order, because the tapped index picks the
        // key at that position.
        final List<String> keys = C.StoryPermissions.KEY_ARRAY;
        new AlertDialog.Builder(this)
                .setItems(C.StoryPermissions.TEXT_ARRAY.toArray(new String[0]), (dialog, which) -> {
                    mNote.access = keys.get(which);
                    showPermission();
                }).show();
    }

    private void showPermission() {
        // The label and the icon come from maps keyed by access. An access with no icon entry
        // keeps the previous icon.
        mPermissionText.setText(C.StoryPermissions.TEXT_MAP.get(mNote.access));
        Integer icon = C.StoryPermissions.ICON_MAP.get(mNote.access);
        if (icon != null) mPermissionIcon.setImageResource(icon);
    }

    private void showTags() {
        // Example: tags named A and B give "#A #B " with a trailing space. With no tags, the hint
        // is shown instead.
        StringBuilder text = new StringBuilder();
        if (mNote.choosedTags != null) {
            for (Tag tag : mNote.choosedTags) {
                text.append("#").append(tag.getName()).append(" ");
            }
        }
        if (text.length() == 0) {
            mChooseTagText.setText(R.string.hint_set_tag_teacher);
        } else {
            mChooseTagText.setText(text.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or data-less results go to the media fragment whatever the request code, so
        // the tags and the place keep their values.
        if (resultCode != RESULT_OK || data == null) {
            mMediaItemFragment.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (requestCode == C.RequestCode.TAG_SEARCH) {
            ArrayList<Tag> tags = data.getParcelableArrayListExtra("choosedTags");
            // A missing list, or an "is_none" flag that is true or absent, clears the tags to an
            // empty list.
            mNote.choosedTags = tags == null || data.getBooleanExtra("is_none", true) ? new ArrayList<Tag>() : tags;
            showTags();
        } else if (requestCode == C.RequestCode.ADDRESS_SEARCH) {
            // An absent "is_none" counts as true, so the place is cleared unless the picker sent
            // false together with a geo.
            Geo geo = data.getBooleanExtra("is_none", true) ? null : (Geo) data.getSerializableExtra("geo");
            if (geo == null) {
                mNote.address = null;
                mNote.geo_id = 0;
                mLocationText.setText(R.string.hint_not_public_location);
            } else {
                // Example: the name "Park" with the city "Town" gives "Park·Town". Without a city,
                // only the name is used.
                mNote.address = geo.city == null ? geo.name : geo.name + "·" + geo.city;
                mNote.latitude = geo.latitude;
                mNote.longitude = geo.longitude;
                mNote.geo_id = geo.id;
                mLocationText.setText(mNote.address);
            }
        } else {
            // Any other request code belongs to the media fragment.
            mMediaItemFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // onOptionsItemSelected does not check which item was chosen, so any selection that
        // reaches it runs the send path.
        menu.add(R.string.send).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Rapid repeated taps are swallowed before anything is read.
        if (LetuUtils.isFastClick()) return true;
        List<MediaBean> beans = mMediaItemFragment.getMedias();
        // Sending needs either text or at least one media item.
        if (StringUtils.isEmpty(mNote.text) && beans.isEmpty()) {
            showToast(getString(R.string.hint_please_input_text_or_picture));
            return true;
        }
        // Media already on the server stay in the note; only local files are uploaded.
        List<String> files = new ArrayList<>();
        List<String> keptIds = new ArrayList<>();
        // Example: a bean with media_id 7 and a local bean give keptIds [7] and files holding the
        // local bean's url.
        for (MediaBean bean : beans) {
            if (StringUtils.isNotEmpty(bean.media_id)) keptIds.add(bean.media_id);
            else files.add(bean.url);
        }
        ArrayList<Media> kept = new ArrayList<>();
        if (mNote.medias != null) {
            for (Media media : mNote.medias) {
                // Server media that were removed in the fragment have no bean left, so they drop
                // out of the note here.
                if (keptIds.contains(media.media_id)) kept.add(media);
            }
        }
        mNote.medias = kept;
        // Set to true on every send, for new and edited notes alike.
        mNote.parent_visible = true;
        // The users come from the note but are also passed separately. The fragment's
        // original-photo flag is passed through unchanged.
        SubmitParentStoryHelper.getInstance(this).submitParentStory(mNote, mNote.users, files, mMediaItemFragment.isPhotoOriginal());
        return true;
    }
}
