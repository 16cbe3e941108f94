/*
 * Renders a list of attachments, each with a coloured type badge plus a name and size looked up by
 * file id in the media extras map given at construction. convert picks the badge colour and label
 * from two static maps keyed by the attachment type, and builds a rounded background only when a
 * colour is found. Types missing from the maps get no background and no label.
 */
package com.altavio.modules.view.teacher.feed.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import androidx.annotation.Nullable;
import android.text.format.Formatter;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.altavio.R;
import com.altavio.modules.pojo.Attachment;
import com.altavio.modules.pojo.media.MediaExtra;
import com.altavio.utils.DensityUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttachmentAdapter extends BaseQuickAdapter<Attachment, BaseViewHolder> {

    /**
     * Keyed by Attachment.file_id; convert reads it without a null check, so the map passed in
     * must not be null.
     */
    private Map<String, MediaExtra> mMediaExtras;

    public AttachmentAdapter(@Nullable List<Attachment> data, Map<String, MediaExtra> mediaExtras) {
        super(data);

        mLayoutResId = R.layout.feed_attachment_item_layout;
        mMediaExtras = mediaExtras;
    }

    /**
     * Both maps use the keys pdf, word, ppt and excel; a type added to only one of them would get
     * a colour without a label or the reverse.
     */
    private static Map<String, Integer> ICON_COLOR_MAP = new HashMap<String, Integer>() {
        {
            put("pdf", 0xFFF98376);
            put("word", 0xFF498EE2);
            put("ppt", 0xFFF65948);
            put("excel", 0xFF52A931);
        }
    };

    private static Map<String, String> ICON_TEXT_MAP = new HashMap<String, String>() {
        {
            put("pdf", "PDF");
            put("word", "W");
            put("ppt", "P");
            put("excel", "X");
        }
    };

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Attachment attachment) {


        Context context = baseViewHolder.itemView.getContext();


        TextView iconText = baseViewHolder.getView(R.id.attachment_tv_icon);
        // An unknown or null type yields null here, so the badge background is cleared instead of
        // keeping one from a recycled row.
        Integer iconColor = ICON_COLOR_MAP.get(attachment.type);
        iconText.setBackground(iconColor != null ? getFileIconBackground(context, iconColor) : null);
        iconText.setText(ICON_TEXT_MAP.get(attachment.type));

        // Only the PDF label is longer than one character, so it gets size 14 while W, P and X get
        // 18; an unknown type sets null text of length 0 and also gets 18.
        if (iconText.getText().length() > 1) {
            iconText.setTextSize(14);
        } else {
            iconText.setTextSize(18);
        }

        MediaExtra mediaExtra = mMediaExtras.get(attachment.file_id);
        // Name and size come from the extras and their attrs, and are cleared when either is missing.
        if (mediaExtra != null && mediaExtra.attrs != null) {
            baseViewHolder.setText(R.id.attachment_tv_name, String.valueOf(mediaExtra.attrs.file_name));
            // formatFileSize renders the byte count in mediaExtra.size as a localized string with
            // units.
            baseViewHolder.setText(R.id.attachment_tv_size, Formatter.formatFileSize(context, mediaExtra.size));
        } else {
            baseViewHolder.setText(R.id.attachment_tv_name, "");
            baseViewHolder.setText(R.id.attachment_tv_size, "");
        }

    }

    private GradientDrawable getFileIconBackground(Context context, int color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        // The corner radius is 4 dp converted to pixels for the device density.
        gradientDrawable.setCornerRadius(DensityUtil.dip2px(context, 4));
        gradientDrawable.setColor(color);
        return gradientDrawable;
    }
}
