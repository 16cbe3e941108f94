/*
 * Binds the letters of one conversation to rows showing the sender avatar and name, a parent or
 * teacher tag, read status, send time, original or translated text, and a grid of attachments.
 * setSourceData supplies the whole Letter, whose conversation detail drives the read status and
 * whose file map feeds the media preview. Until it is set, the read text is hidden and
 * previewMedia returns early. Each visible text view gets a SelectableTextHelper, and the adapter
 * remembers the last popup shown so that opening one on another row destroys the previous one.
 * Translate and view-original taps go out through OnLetterActionListener with the row position.
 */
package com.altavio.modules.view.common.letter.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.altavio.R;
import com.altavio.modules.cache.MediaCache;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.pojo.Gallery;
import com.altavio.modules.pojo.letter.ConversationMember;
import com.altavio.modules.pojo.letter.Letter;
import com.altavio.modules.pojo.media.Media;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.common.gallery.activity.GalleryShowActivity;
import com.altavio.modules.view.common.gallery.fragment.GalleryDetailFragment;
import com.altavio.utils.DateTimeUtils;
import com.altavio.utils.GlideHelper;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.SelectableTextHelper;
import com.altavio.utils.StringUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LetterListAdapter extends BaseMultiItemQuickAdapter<Letter.LetterData, BaseViewHolder> {
	public static final int TYPE_LETTER = 1;
	Context mContext;
	Letter mLetter;
	OnLetterActionListener mOnActionListener;

	/**
	 * Closes the remembered selection popup and clears the position, so no row's popup is tracked
	 * afterwards.
	 */
	public void dismissCopySelectView() {
		if (mLastSelectableTextHelper != null) {
			mLastSelectableTextHelper.destroy();
		}

		mCurrentShownCopyPosition = -1;
	}

	/**
	 * Clears only the position and keeps the helper; the next onSelectViewShow then sees a
	 * different position and destroys the remembered helper, even on the same row.
	 */
	public void resetCopySelectPosition() {
		mCurrentShownCopyPosition = -1;
	}

	/**
	 * A value of -1 means no popup is tracked; otherwise it is the layout position whose helper is
	 * stored in mLastSelectableTextHelper.
	 */
	private int mCurrentShownCopyPosition = -1;
	private SelectableTextHelper mLastSelectableTextHelper;

	public LetterListAdapter(Context context, List<Letter.LetterData> data) {
		super(data);
		this.mContext = context;

		initItemType();
	}

	public void setSourceData(Letter letter) {
		this.mLetter = letter;
	}

	public void setOnActionListener(OnLetterActionListener listener) {
		this.mOnActionListener = listener;
	}

	void initItemType() {
		addItemType(TYPE_LETTER, R.layout.letter_list_item);
	}

	@Override
	protected void convert(BaseViewHolder holder, Letter.LetterData item) {
		switch (holder.getItemViewType()) {
			case TYPE_LETTER:
				// The layout position at bind time is captured by this row's listeners and passed
				// back through OnLetterActionListener.
				handleLetterItem(new LetterTypeHolder(holder), item, holder.getLayoutPosition());
				break;
		}
	}

	void handleLetterItem(LetterTypeHolder holder, Letter.LetterData data, final int position) {
		//显示用户头像及姓名
		User user = OrgCache.THIS.getUserCacheById(data.created_by);
		// With no cached sender, the default user avatar for a null user is shown and the name is
		// blanked.
		if (user == null) {
			GlideHelper.displayWithRoundShape(mContext
				, LetuUtils.getDefaultUserAvatar(user)
				, holder.mAvatar);
			holder.mName.setText("");
		} else {
			user.displayUserAvatar(holder.mAvatar);
			holder.mName.setText(user.getChildName());
		}

		//显示用户身份
		if (data != null && StringUtils.isNotEmpty(data.app_name)) {
			holder.mTitle.setVisibility(View.VISIBLE);
			// app_name is lowercased first, so "Parent" and "PARENT" both match.
			if ("parent".equals(data.app_name.toLowerCase())) {
				holder.mTitle.setBorderColor(ContextCompat.getColor(mContext, R.color.baseColor));
				holder.mTitle.setTextColor(ContextCompat.getColor(mContext, R.color.baseColor));
				holder.mTitle.setText(mContext.getString(R.string.letter_parent));
			} else if ("teacher".equals(data.app_name.toLowerCase())) {
				holder.mTitle.setBorderColor(ContextCompat.getColor(mContext, R.color.letter_item_title_teacher));
				holder.mTitle.setTextColor(ContextCompat.getColor(mContext, R.color.letter_item_title_teacher));
				holder.mTitle.setText(mContext.getString(R.string.letter_teacher));
			}
		} else {
			holder.mTitle.setVisibility(View.GONE);
		}

		//显示信件已读信息
		if (mLetter != null && mLetter.mConversationDetail != null) {
			// Read information appears only when the sender is a member of the conversation
			// detail.
			ConversationMember member = mLetter.mConversationDetail.getMemberByUserId(data.created_by);
			if (member != null) {
				if (UserCache.THIS.currentRoleIsParent()) {
					User myProfile = OrgCache.THIS.getMyProfile();
					// A parent sees teacher read counts only on their own letters, matched by
					// comparing the profile id with created_by, and only when read_users is
					// present.
					if (myProfile != null && myProfile.id == data.created_by && data.read_users != null) {
						holder.mReadText.setVisibility(View.VISIBLE);
						holder.mReadText.setTextColor(ContextCompat.getColor(mContext, R.color.baseColor));

						int teacherReadCount = data.getTeacherReadCount();
						// A count of 2 or more uses the plural string; 0 and 1 use the singular
						// one.
						if (teacherReadCount > 1) {
							holder.mReadText.setText(String.format(mContext.getString(R.string.hint_letter_item_teachers_read_count), teacherReadCount));
						} else {
							holder.mReadText.setText(String.format(mContext.getString(R.string.hint_letter_item_teacher_read_count), teacherReadCount));
						}
					} else {
						holder.mReadText.setVisibility(View.GONE);
					}
				} else {
					//当前用户不是家长时
					if ("parent".equals(member.role)) {
						holder.mReadText.setVisibility(View.GONE);
					} else {
						holder.mReadText.setVisibility(View.VISIBLE);

						if (data.isParentRead(mLetter.mConversationDetail.getGuardianIds())) {
							holder.mReadText.setTextColor(ContextCompat.getColor(mContext, R.color.baseColor));
							holder.mReadText.setText(mContext.getString(R.string.hint_letter_item_parent_read));
						} else {
							holder.mReadText.setTextColor(ContextCompat.getColor(mContext, R.color.letter_item_read_text_unread));
							holder.mReadText.setText(mContext.getString(R.string.hint_letter_item_parent_unread));
						}
					}
				}
			} else {
				holder.mReadText.setVisibility(View.GONE);
			}
		} else {
			holder.mReadText.setVisibility(View.GONE);
		}

		//显示内容发送时间
		try {
			// A created_at that fails to parse leaves the time blank instead of failing the bind.
			holder.mCreateTime.setText(DateTimeUtils.getNotificationDateDuration(data.created_at, 5));
		} catch (ParseException e) {
			holder.mCreateTime.setText("");
			e.printStackTrace();
		}

		//显示原文
		if (!StringUtils.isEmpty(data.text) && !data.isTranslateTextVisible) {
			holder.mContent.setVisibility(View.VISIBLE);
			holder.mContent.setUrlText(data.text);

			// A new helper is built on every bind; its popup offers copy and translate and selects
			// all text when it opens.
			final SelectableTextHelper selectableTextHelper = new SelectableTextHelper.Builder(holder.mContent)
				.setSelectedColor(ContextCompat.getColor(mContext, R.color.selectabletextview_bg_text_seleced))
				.setCursorHandleSizeInDp(20)
				.showCopy(true)
				.showTranslate(true)
				.showSelectAll(false)
				.isSelectAllOnShow(true)
				.isViewOrginal(false)
				.setCursorHandleColor(ContextCompat.getColor(mContext, R.color.baseColor))
				.build();
			selectableTextHelper.setSelectListener(new SelectableTextHelper.OnSelectListener() {
				@Override
				public void onTextSelected(CharSequence content) {

				}

				@Override
				public void onTextTranslate(CharSequence content) {
					if (mOnActionListener != null) {
						mOnActionListener.onTranslate(data, position);
					}
				}

				@Override
				public void onTextViewOriginal() {
				}

				@Override
				public void onSelectViewShow() {
					// If a popup opens on a different row than the remembered one, that helper is
					// destroyed first; then this helper and its position become the remembered
					// pair used by dismissCopySelectView.
					if (mLastSelectableTextHelper != null
						&& mCurrentShownCopyPosition != position) {
						mLastSelectableTextHelper.destroy();
					}

					mCurrentShownCopyPosition = position;
					mLastSelectableTextHelper = selectableTextHelper;
				}
			});
		} else {
			holder.mContent.setVisibility(View.GONE);
		}

		//显示译文
		if (data.isTranslateTextVisible && !StringUtils.isEmpty(data.translateText)) {
			holder.mTranslateContent.setVisibility(View.VISIBLE);

			holder.mTranslateContent.setUrlText(data.translateText);

			// Mirrors the original-text helper but offers copy and view-original instead of
			// translate.
			final SelectableTextHelper selectableTextHelper = new SelectableTextHelper.Builder(holder.mTranslateContent)
				.setSelectedColor(ContextCompat.getColor(mContext, R.color.selectabletextview_bg_text_seleced))
				.setCursorHandleSizeInDp(20)
				.showCopy(true)
				.showTranslate(false)
				.showSelectAll(false)
				.isSelectAllOnShow(true)
				.isViewOrginal(true)
				.setCursorHandleColor(ContextCompat.getColor(mContext, R.color.baseColor))
				.build();
			selectableTextHelper.setSelectListener(new SelectableTextHelper.OnSelectListener() {
				@Override
				public void onTextSelected(CharSequence content) {

				}

				@Override
				public void onTextTranslate(CharSequence content) {
				}

				@Override
				public void onTextViewOriginal() {
					if (mOnActionListener != null) {
						mOnActionListener.onViewOriginal(data, position);
					}
				}

				@Override
				public void onSelectViewShow() {
					// Shares the same remembered slot as the original-text popup, so a popup of
					// either kind on another row replaces the other.
					if (mLastSelectableTextHelper != null
						&& mCurrentShownCopyPosition != position) {
						mLastSelectableTextHelper.destroy();
					}

					mCurrentShownCopyPosition = position;
					mLastSelectableTextHelper = selectableTextHelper;
				}
			});
		} else {
			holder.mTranslateContent.setVisibility(View.GONE);
		}

		// The grid adapter is replaced on every bind. A tap's grid position is an index into
		// data.files, and previewMedia uses it as the starting gallery item.
		if (data.files != null && !data.files.isEmpty()) {
			holder.mMedias.setVisibility(View.VISIBLE);
			holder.mMedias.setAdapter(new LetterMediaAdapter(mContext, data.files));
			holder.mMedias.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					previewMedia(position, data);
				}
			});
		} else {
			holder.mMedias.setVisibility(View.GONE);
		}
	}

	/**
	 * Converts the letter's files into a Gallery and opens GalleryShowActivity at the tapped
	 * index. The gallery is stored in MediaCache, while the intent carries only the position, the
	 * indicator flag and the extras.
	 */
	public void previewMedia(int position, Letter.LetterData data) {
		if (mLetter == null) {
			return;
		}

		GalleryDetailFragment.GalleryDetailExtras extras = new GalleryDetailFragment.GalleryDetailExtras();
		extras.showTags = false;
		extras.showRating = false;
		extras.showShare = false;
		Gallery gallery = new Gallery();

		List<Media> medias = new ArrayList<>();
		for (Letter.LetterFile file : data.files) {
			medias.add(LetuUtils.convertLetterFile2Media(file));
		}
		gallery.galleries = medias;

		// Each media's extra is filled from mLetter.files by media_id. The map then keeps only the
		// file ids that mLetter.files contains, so gallery.medias can hold fewer entries than
		// gallery.galleries.
		Map mediaMap = new HashMap<>();
		for (Media media : gallery.galleries) {
			media.extra = mLetter.files.get(media.media_id);
		}

		for (Letter.LetterFile file : data.files) {
			if (mLetter.files.containsKey(file.file_id)) {
				mediaMap.put(file.file_id, mLetter.files.get(file.file_id));
			}
		}
		gallery.medias = mediaMap;

		Intent intent = new Intent(mContext, GalleryShowActivity.class);
		intent.putExtra("position", position);
		// The gallery is saved before startActivity; the intent itself carries no media data.
		MediaCache.THIS.saveGallery(gallery);
		intent.putExtra("show_indicator", true);
		intent.putExtra("extras", extras);

		mContext.startActivity(intent);
	}

	/**
	 * Callbacks raised from the text selection popups with the letter and its bind-time position.
	 */
	public interface OnLetterActionListener {
		void onViewOriginal(Letter.LetterData data, int position);

		void onTranslate(Letter.LetterData data, int position);
	}
}
