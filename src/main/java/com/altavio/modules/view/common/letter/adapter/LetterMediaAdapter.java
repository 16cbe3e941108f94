/*
 * Renders each file of a letter as a square thumbnail in the grid, inflating a row only when the
 * grid passes no convertView. Each file is converted with LetuUtils.convertLetterFile2Media, the
 * same conversion previewMedia uses when building the gallery.
 */
package com.altavio.modules.view.common.letter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.altavio.R;
import com.altavio.base.BaseArrayAdapter;
import com.altavio.modules.pojo.letter.Letter;
import com.altavio.utils.LetuUtils;
import com.altavio.views.MediaThumbView;
import com.altavio.views.ViewHolder;

import java.util.List;

public class LetterMediaAdapter extends BaseArrayAdapter<Letter.LetterFile>{

	public LetterMediaAdapter(Context context, List<Letter.LetterFile> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.letter_media_item, null);
		}

		Letter.LetterFile item = getItem(position);

		MediaThumbView mediaThumbView = ViewHolder.get(convertView, R.id.iv_avatar);
		// A ratio of 1f keeps each thumbnail square regardless of the media's own shape.
		mediaThumbView.setRatio(1f);
		mediaThumbView.setMedia(LetuUtils.convertLetterFile2Media(item)
			, 270);

		return convertView;
	}
}
