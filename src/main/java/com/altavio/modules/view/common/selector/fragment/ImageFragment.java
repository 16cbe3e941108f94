/*
 * Backs the picture tab of the media selector: it loads device images through MediaService,
 * mirrors picture MediaSelectEvents into its adapter's selection, and takes new photos with the
 * system camera. The capture file's path is kept in mCurrentUrl and saved across recreation. When
 * request code 1000 returns, that path is read back, the file is scanned into the gallery, and the
 * photo is either sent to cropping or posted as a selected picture.
 */
package com.altavio.modules.view.common.selector.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.altavio.R;
import com.altavio.modules.service.MediaService;
import com.altavio.modules.view.common.selector.bean.MediaBean;
import com.altavio.modules.view.common.selector.bean.MediaSelectEvent;
import com.altavio.utils.ImageUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ImageFragment extends BaseMediaFragment {

	/**
	 * Set by cameraClick and read in onActivityResult, so it must survive a recreation while the
	 * camera app is in front.
	 */
	private String mCurrentUrl;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mCurrentUrl = savedInstanceState.getString("mCurrentUrl");
		}
	}

	@Override public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mCurrentUrl", mCurrentUrl);
	}

	@Override public List<MediaBean> refreshData() {
		return MediaService.INSTANCE.getImages(getActivity());
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void imageSelect(MediaSelectEvent event) {
		// Video events are ignored here; VideoFragment's own subscriber applies those.
		if (event.getMediaBean().isPicture()) {
			if (event.isSelected()) {
				getItemAdapter().select(Collections.singletonList(event.getMediaBean()));
			} else {
				getItemAdapter().unSelect(Collections.singletonList(event.getMediaBean()));
			}
		}
	}

	@Override public String getCameraText() {
		return getContext().getString(R.string.action_take_media);
	}

	@Override public void cameraClick() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File file = ImageUtils.createImageFile("ETUSpacetime");
		// Both a camera app and a created target file are needed; otherwise a toast is shown and
		// mCurrentUrl keeps its previous value.
		if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null && file != null) {
			mCurrentUrl = file.getAbsolutePath();
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileProvider", file));
			startActivityForResult(takePictureIntent, 1000);
		} else {
			Toast.makeText(getActivity(), getString(R.string.error_no_camera), Toast.LENGTH_LONG).show();
		}
	}

	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
			Uri uri = Uri.parse(mCurrentUrl);
			if (uri != null) {
				//刷新相册
				scanFile(uri.toString());
			}
			// With cropping on, the photo goes to the crop screen and nothing is posted here.
			// Otherwise the file path becomes both url and thumbnail of a new picture bean, which
			// is posted as selected.
			if (isWithCrop()) {
				ImageUtils.startCropActivity(getActivity(), getCropWidth(), getCropHeight(), uri.toString());
			} else {
				MediaBean mediaBean = new MediaBean();
				mediaBean.url = uri.toString();
				mediaBean.thumbnailUrl = uri.toString();
				mediaBean.type = "picture";
				EventBus.getDefault().post(new MediaSelectEvent(mediaBean, true));
			}
		}
	}

	@Override public int getColumnNum() {
		return 3;
	}

	@Override public String tag() {
		return "image ";
	}
}
