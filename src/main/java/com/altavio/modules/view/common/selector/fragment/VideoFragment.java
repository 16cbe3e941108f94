/*
 * Backs the video tab of the media selector: it loads device videos through MediaService, applies
 * only video MediaSelectEvents to its adapter, and records new clips with the system camera. A
 * returned clip's content URI is resolved to a file path through the DATA column. The file is then
 * scanned into the gallery and posted as a selected video, which videoSelect marks in the list.
 */
package com.altavio.modules.view.common.selector.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.altavio.R;
import com.altavio.modules.service.MediaService;
import com.altavio.modules.view.common.selector.bean.MediaBean;
import com.altavio.modules.view.common.selector.bean.MediaSelectEvent;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoFragment extends BaseMediaFragment {

	@Override public List<MediaBean> refreshData() {
		return MediaService.INSTANCE.getVideos(getActivity());
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void videoSelect(MediaSelectEvent event) {
		if (event.getMediaBean().isVideo()) {
			if (event.isSelected()) {
				getItemAdapter().select(Collections.singletonList(event.getMediaBean()));
			} else {
				getItemAdapter().unSelect(Collections.singletonList(event.getMediaBean()));
			}
		}
	}

	@Override public String getCameraText() {
		return getString(R.string.action_take_video);
	}

	@Override public void cameraClick() {
		Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		if (takeVideoIntent.resolveActivity(getActivity().getPackageManager()) != null) {
			takeVideoIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// Quality 1 asks for high quality, and the duration limit is in seconds, so 600 caps a
			// recording at ten minutes.
			takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 600);
			startActivityForResult(takeVideoIntent, 1000);
		} else {
			Toast.makeText(getActivity(), getString(R.string.error_no_camera), Toast.LENGTH_LONG).show();
		}
	}

	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Relies on the camera app returning the clip's URI in the intent data; with no URI or an
		// empty cursor, nothing is selected.
		if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
			Uri uri = data.getData();
			if (uri != null) {
				Cursor cursor = null;
				try {
					// Only the DATA column is queried, so the file path is read from index 0.
					cursor = getActivity().getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
					if (cursor != null && cursor.moveToFirst()) {
						String realPath = cursor.getString(0);
						//刷新相册
						scanFile(realPath);
						MediaBean mediaBean = new MediaBean();
						mediaBean.url = realPath;
						mediaBean.thumbnailUrl = realPath;
						mediaBean.type = "video";
						EventBus.getDefault().post(new MediaSelectEvent(mediaBean, true));
					}
				} finally {
					// The cursor is closed in finally, so an exception while reading does not
					// leave it open.
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		}
	}


	@Override public int getColumnNum() {
		return 3;
	}

	@Override public String tag() {
		return "video";
	}
}
