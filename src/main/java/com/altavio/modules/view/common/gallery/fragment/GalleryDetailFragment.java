/*
 * Shows the detail overlay for one media item of the gallery held in MediaCache: its rating count
 * and toggle, share and download actions, uploader name and avatar, a tag list, and a hint
 * offering the original picture. onCreateView registers with EventBus, reads the position and
 * display flags from the arguments, sets up the horizontal tag list and calls loadData, which
 * fills every view from the Media at mCurrentPosition. Click handlers and EventBus subscribers all
 * read the shared mCurrentGallery and mCurrentPosition, so loadData must have set them first. A
 * rating change is applied in place to the cached Media's ratings once the server accepts it, then
 * rebroadcast as a "gallery.rating" event.
 */
package com.altavio.modules.view.common.gallery.fragment;

import android.Manifest;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.utils.FileUtils;
import com.altavio.MainApplication;
import com.altavio.R;
import com.altavio.base.BaseSupportFragment;
import com.altavio.common.EventMessage;
import com.altavio.modules.cache.MediaCache;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.network.DataCallback;
import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.pojo.Gallery;
import com.altavio.modules.pojo.Rating;
import com.altavio.modules.pojo.Tag;
import com.altavio.modules.pojo.media.Media;
import com.altavio.modules.pojo.media.MediaExtra;
import com.altavio.modules.pojo.media.MediaStorage;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.service.GalleryService;
import com.altavio.modules.view.common.gallery.adapter.GalleryTagAdapter;
import com.altavio.utils.ImageUtils;
import com.altavio.utils.PermissionHelper;
import com.altavio.utils.StringUtils;
import com.altavio.utils.WXHelper;
import com.nispok.snackbar.Snackbar;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class GalleryDetailFragment extends BaseSupportFragment {
	/**
	 * Argument key under which the GalleryDetailExtras display flags are stored; onCreateView
	 * reads it back with the same key.
	 */
	public static final String EXTRA_GALLERY_DETAIL_EXTRAS = "extras";

	/**
	 * Stores the position together with a default GalleryDetailExtras, whose three flags are all
	 * true; the gallery shown is read later from MediaCache.
	 */
	public static GalleryDetailFragment getInstance(Gallery gallery, int position) {
		GalleryDetailFragment fragment = new GalleryDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("current_position", position);
		GalleryDetailExtras extras = new GalleryDetailExtras();
		bundle.putSerializable(EXTRA_GALLERY_DETAIL_EXTRAS, extras);
		fragment.setArguments(bundle);
		return fragment;
	}
	/**
	 * Same as the other factory but with caller-supplied flags; if extras is null, loadData skips
	 * every flag check and shows all views.
	 */
	public static GalleryDetailFragment getInstance(Gallery gallery, int position, GalleryDetailExtras extras) {
		GalleryDetailFragment fragment = new GalleryDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("current_position", position);
		bundle.putSerializable(EXTRA_GALLERY_DETAIL_EXTRAS, extras);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Updates the uploader name once the user cache has been refreshed, so an uploader missing
	 * from the cache at loadData time can still be named; only the text is set here, not the
	 * avatar.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void userCacheRefresh(EventMessage message) {
		if ("cache.user.refresh".equals(message.action)) {
			// Returns early when the gallery has no items, because get(mCurrentPosition) below
			// would otherwise fail.
			if (mCurrentGallery == null || mCurrentGallery.galleries == null || mCurrentGallery.galleries.size() == 0) { return; }
			Media media = mCurrentGallery.galleries.get(mCurrentPosition);
			// An entry in the gallery's medias map keyed by media_id takes precedence over the
			// extra embedded in the Media; loadData uses the same lookup, so both pick the same
			// uploader.
			MediaExtra mediaExtra = mCurrentGallery.medias.get(media.media_id);
			if (mediaExtra == null) {
				mediaExtra = media.extra;
			}
			User user = OrgCache.THIS.getUserCacheById((mediaExtra == null) ? media.created_by : mediaExtra.created_by);
			if (user != null) {
				mCreateByText.setText(getString(R.string.hint_upload, user.name));
			}
		}
	}

	/**
	 * Display flags that hide the rating, share and tag-count views when false; all default to
	 * true, so a default instance shows everything.
	 */
	public static class GalleryDetailExtras implements Serializable {
		public boolean showRating = true;
		public boolean showShare = true;
		public boolean showTags = true;
	}

	/**
	 * Read from the arguments in onCreateView; may be null, in which case every flag check is
	 * skipped.
	 */
	private GalleryDetailExtras mDetailExtras ;

	@BindView(R.id.gallery_fl_picture) FrameLayout mWholePictureLayout;
	@BindView(R.id.gallery_tv_whole_picture) TextView mWholePictureText ;
	@BindView(R.id.gallery_iv_download)	ImageView mDownloadImage;//下载
	@BindView(R.id.gallery_rv_tags) RecyclerView mTagRecyclerView;
	@BindView(R.id.gallery_tv_support) TextView mSupportText;
	@BindView(R.id.gallery_tv_tag_count) TextView mTagCountText ;
	@BindView(R.id.gallery_tv_create_by) TextView mCreateByText;
	@BindView(R.id.gallery_tv_share) TextView mShareText;
	@BindView(R.id.gallery_iv_create_by_avatar) ImageView mCreateByAvatar;

	GalleryTagAdapter mTagAdapter ;
	Gallery mCurrentGallery ;
	int mCurrentPosition ;

	/**
	 * Per-position record of whether the tag list is showing in place of the whole-picture layout;
	 * a missing position reads as false.
	 */
	SparseBooleanArray mTagsShowArray = new SparseBooleanArray();
	/**
	 * Backing list shared with mTagAdapter; loadData clears and refills it, then calls
	 * notifyDataSetChanged so the adapter sees the new tags.
	 */
	List<Tag> mTags = new ArrayList<>() ;

	@Override
	public int getLayout() {
		return R.layout.gallery_detail_layout;
	}

	@Override
	public void onCreateView(View view, Bundle savedInstanceState) {
		// Unregisters first so a recreated view does not register this instance twice, which
		// EventBus rejects with an exception.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		EventBus.getDefault().register(this);

		// The gallery comes from MediaCache rather than the arguments; only the position and flags
		// travel in the Bundle.
		mCurrentGallery = MediaCache.THIS.getGallery();
		mCurrentPosition = getArguments().getInt("current_position");
		mDetailExtras = (GalleryDetailExtras) getArguments().getSerializable(EXTRA_GALLERY_DETAIL_EXTRAS);

		LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
		mTagRecyclerView.setLayoutManager(manager);
		mTagAdapter = new GalleryTagAdapter(R.layout.gallery_detail_tags_item, mTags);
		mTagRecyclerView.setAdapter(mTagAdapter);

		// loadData runs only when the gallery has items; otherwise the views keep their layout
		// defaults.
		if(mCurrentGallery != null && mCurrentGallery.galleries != null && mCurrentGallery.galleries.size() > 0){
			loadData(mCurrentGallery, mCurrentPosition);
		}
	}

	@Override
	public void onDestroy() {
		// Pairs with the register call in onCreateView so the destroyed fragment stops receiving
		// events.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Hides the original-picture hint when the completed download's id, carried in message.data,
	 * matches the media now shown.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void originPictureDownloadComplete(EventMessage message){
		if("gallery.whole.picture.complete".equals(message.action) ||
				"gallery.whole.picture.complete".equals(message.action)){
			Media media = mCurrentGallery.galleries.get(mCurrentPosition);
			if(media.media_id.equals(message.data)){
				mWholePictureText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Fills all views for the item at position and stores gallery and position as the state every
	 * handler reads. The flags below only ever hide the rating and share views and nothing here
	 * makes them visible again, so once hidden they stay hidden on later calls.
	 */
	public void loadData(Gallery gallery, int position) {
		if (mDetailExtras != null) {
			if (!mDetailExtras.showRating) {
				mSupportText.setVisibility(View.GONE);
			}
		}

		if (mDetailExtras != null) {
			if (!mDetailExtras.showShare) {
				mShareText.setVisibility(View.GONE);
			}
		}

		mCurrentGallery = gallery;
		mCurrentPosition = position;
		Media media = mCurrentGallery.galleries.get(mCurrentPosition);
		MediaExtra mediaExtra = mCurrentGallery.medias.get(media.media_id);
		if (mediaExtra == null) {
			mediaExtra = media.extra;
		}

		// The media type comes from type, falling back to media_type when type is null.
		String mediaType = media.type == null ? media.media_type : media.type;
		// The hint appears only for pictures marked as original, showing their size in
		// human-readable form, and is hidden again if MediaStorage already holds a local
		// original_path.
		if ("picture".equals(mediaType) && mediaExtra != null && mediaExtra.is_original) {
			mWholePictureText.setVisibility(View.VISIBLE);
			mWholePictureText.setText(String.format(getString(R.string.hint_whole_picture), Formatter.formatFileSize(getActivity(), mediaExtra.size)));
			MediaStorage mediaStorage = MediaCache.THIS.getMediaStorageByMediaId(media.media_id);
			if(mediaStorage != null && StringUtils.isNotEmpty(mediaStorage.original_path)){
				mWholePictureText.setVisibility(View.GONE);
			}
		}else {
			mWholePictureText.setVisibility(View.GONE);
		}
		// The click only posts a "gallery.whole.picture" event; no download starts in this
		// fragment, and the completion event handled by originPictureDownloadComplete hides the
		// hint.
		mWholePictureText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                EventBus.getDefault().post(new EventMessage<>("gallery.whole.picture"));
			}
		});

		// The count shown is ratings.count, and the filled icon is chosen when hasRating finds a
		// rating by the current user.
		mSupportText.setText(String.valueOf(media.ratings.count));
		Drawable drawable = getResources().getDrawable(hasRating() ? R.mipmap.icon_supported_gallery : R.mipmap.icon_support_white);
		mSupportText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		mSupportText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				rating();
			}
		});

		if("video".equals(mediaType)){
			mDownloadImage.setVisibility(View.GONE);
		}else {
			mDownloadImage.setVisibility(View.VISIBLE);
		}

		if (media.tags != null && media.tags.size() > 0) {
			mTagCountText.setVisibility(View.VISIBLE);
			mTagCountText.setText(String.valueOf(media.tags.size()));
		}else {
			mTagCountText.setVisibility(View.GONE);
		}

		// showTags false overrides the visibility set just above, so the tag count stays hidden
		// even when the item has tags.
		if (mDetailExtras != null) {
			if (!mDetailExtras.showTags) {
				mTagCountText.setVisibility(View.GONE);
			}
		}

		// If the uploader is not cached, the name is cleared and the avatar hidden;
		// userCacheRefresh sets the name later.
		User user = OrgCache.THIS.getUserCacheById((mediaExtra == null) ? media.created_by : mediaExtra.created_by);
		if (user != null) {
			mCreateByText.setText(getString(R.string.hint_upload, user.name));
			mCreateByAvatar.setVisibility(View.VISIBLE);
			user.displayUserAvatar(mCreateByAvatar);
		} else {
			mCreateByText.setText("");
			mCreateByAvatar.setVisibility(View.GONE);
		}

		mTags.clear();
		List<Tag> tags = new ArrayList<>();
		if (media.tags != null && media.tags.size() > 0) {
			for (Integer tagId : media.tags) {
				// Each tag id on the media is looked up in the gallery's tags to build the list
				// the adapter shows.
				tags.add(mCurrentGallery.tags.get(tagId));
			}
		}
		mTags.addAll(tags);
		mTagAdapter.notifyDataSetChanged();

		// Restores the pane last chosen for this position, so returning to an item shows the same
		// pane as before.
		boolean showTag = getShowTag();
		if(showTag){
			mTagRecyclerView.setVisibility(View.VISIBLE);
			mWholePictureLayout.setVisibility(View.GONE);
		}else {
			mTagRecyclerView.setVisibility(View.GONE);
			mWholePictureLayout.setVisibility(View.VISIBLE);
		}
	}

	private boolean getShowTag() {
		return mTagsShowArray.get(mCurrentPosition, false);
	}

	/**
	 * Toggles between the tag list and the whole-picture layout for the current item and records
	 * the new state. For example, the first tap at position 3 reads false, stores true and shows
	 * the tags; append replaces any existing value for that key.
	 */
	@OnClick(R.id.gallery_tv_tag_count)
	void tagCountClick(){
		//标签数量为零，点击无反应
		if(mCurrentGallery.galleries.get(mCurrentPosition).tags.isEmpty()){ return; }

		boolean showTag = getShowTag();
		mTagsShowArray.append(mCurrentPosition, !showTag);
		if(showTag){
			mTagRecyclerView.setVisibility(View.GONE);
			mWholePictureLayout.setVisibility(View.VISIBLE);
		}else {
			mTagRecyclerView.setVisibility(View.VISIBLE);
			mWholePictureLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Videos are shared from the Media with mCurrentUser parsed as an int. Pictures share the
	 * local original if present, else the thumbnail, and nothing happens when MediaStorage has no
	 * entry.
	 */
	@OnClick(R.id.gallery_tv_share)
	void share(){
		Media media = mCurrentGallery.galleries.get(mCurrentPosition);
		WXHelper wxHelper = WXHelper.getInstance();
		String mediaType = media.type == null ? media.media_type : media.type;
		if("video".equals(mediaType)){
			wxHelper.shareVideo(media, Integer.parseInt(mCurrentGallery.mCurrentUser));
		}else {
			MediaStorage storage = MediaCache.THIS.getMediaStorageByMediaId(media.media_id);
			if(storage == null){ return; }
			String path = StringUtils.isNotEmpty(storage.original_path) ? storage.original_path : storage.thumbnail_path;
			wxHelper.shareImage(path);
		}
	}

	/**
	 * After storage permission is granted, copies the local original (or the thumbnail if there is
	 * none) into a file made by ImageUtils.createImageFile. It records that path as download_path,
	 * saves the storage entry, and asks the media scanner to index the new file.
	 */
	@OnClick(R.id.gallery_iv_download)//下载
	void downloadImage(){
		PermissionHelper.INSTANCE.requestPermission(getActivity(), new PermissionHelper.OnPermissionRequest() {
			@Override
			public void allowed() {
				Media media = mCurrentGallery.galleries.get(mCurrentPosition);
				MediaStorage storage = MediaCache.THIS.getMediaStorageByMediaId(media.media_id);
				if(storage == null){ return; }
				if(StringUtils.isNotEmpty(storage.original_path) || StringUtils.isNotEmpty(storage.thumbnail_path)){
					File imageFile = new File(StringUtils.isNotEmpty(storage.original_path) ? storage.original_path : storage.thumbnail_path);
					File targetFile = ImageUtils.createImageFile("EtuSpacetime");
					// Both files must exist: the source on disk and the target created by
					// createImageFile; otherwise nothing is copied.
					if(!imageFile.exists() || !targetFile.exists()){ return; }
					try {
						FileUtils.writeFileFromIS(targetFile, new FileInputStream(imageFile), false);// overwrite
						storage.download_path = targetFile.getAbsolutePath();
						storage.save();

						Logger.v(targetFile.getAbsolutePath());
						MediaScannerConnection.scanFile(getActivity(), new String[]{targetFile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
							@Override
							public void onScanCompleted(final String path, Uri uri) {
								// The scan callback may not run on the main thread, so the toast
								// is posted to the main looper.
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										showToast(MainApplication.getInstance().getString(R.string.hint_has_save_to) + path);
									}
								});
							}
						});
					} catch (FileNotFoundException e) {

					}
				}
			}

			@Override
			public void refused() {
				Snackbar.with(getActivity())
					.text(R.string.hint_allow_relate_permission)
					.show(getActivity());
			}
		}, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * Disables the support button until the server answers so repeated taps cannot send
	 * overlapping requests. isRating is true when the current user has not rated yet, so the call
	 * adds a rating; otherwise it removes it.
	 */
	private void rating(){
		mSupportText.setEnabled(false);
		final boolean isRating = !hasRating();
		Media media = mCurrentGallery.galleries.get(mCurrentPosition);
		GalleryService.THIS.ratingGallery(String.valueOf(media.id), isRating, mCurrentGallery != null ? Integer.parseInt(mCurrentGallery.mCurrentUser) : 0).subscribe(new DataCallback<Rating>() {
			@Override
			public void successful(Rating rating, Response response) {
                mSupportText.setEnabled(true);
				// Changes the cached Media's ratings in place so hasRating and the count reflect
				// the change without reloading. For example, adding to a count of 4 shows 5;
				// removing drops every entry whose id equals the returned rating's id.
				PagingResponse<Rating> ratings = mCurrentGallery.galleries.get(mCurrentPosition).ratings;
                if(isRating){
					ratings.count++;
					if(ratings.results == null){ ratings.results = new ArrayList<>(); }
					ratings.results.add(rating);
					mSupportText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.icon_supported_gallery), null, null, null);
                }else {
					ratings.count--;
					Iterator<Rating> iterator = ratings.results.iterator();
					while (iterator.hasNext()){
						Rating r = iterator.next();
						if(r.id == rating.id){
							iterator.remove();
						}
					}
					mSupportText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.icon_support_white), null, null, null);
                }
				// Broadcasts the updated gallery so other subscribers can refresh their own rating
				// display.
				EventBus.getDefault().post(new EventMessage<>("gallery.rating", mCurrentGallery));
				mSupportText.setText(String.valueOf(ratings.count));
			}

			@Override
			public void failed(String error, Call<Rating> call) {
				mSupportText.setEnabled(true);
			}
		});
	}

	/**
	 * True when any rating in the current item's results was created by the signed-in user's id;
	 * null or empty results give false.
	 */
	private boolean hasRating() {
        User currentUser = OrgCache.THIS.getMyProfile();
        List<Rating> ratings = mCurrentGallery.galleries.get(mCurrentPosition).ratings.results;
        if(ratings == null || ratings.isEmpty()) {return false;}
        for(Rating r : ratings) {
            if(r.created_by == currentUser.id) return true;
        }
        return false;
    }
}
