/*
 * Binds file attachment rows. Each Attachment's type picks a coloured, rounded icon tile and a
 * short label from two static maps keyed by the same type strings. The display name and byte size
 * come from a separate MediaExtra map looked up by file_id. The row layout is fixed in the
 * constructor by assigning mLayoutResId directly, so callers pass only the data and the extras
 * map.
 */
package com.altavio.modules.view.common.attachment.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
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
     * Background colours per attachment type, as ARGB ints handed to GradientDrawable.setColor;
     * its keys line up with ICON_TEXT_MAP so each known type gets both a colour and a label.
     */
    private static Map<String, Integer> ICON_COLOR_MAP = new HashMap<String, Integer>(){{
        put("pdf", 0xFFF98376);
        put("word", 0xFF498EE2);
        put("ppt", 0xFFF65948);
        put("excel", 0xFF52A931);
    }};

    private static Map<String, String> ICON_TEXT_MAP = new HashMap<String, String>(){{
        put("pdf", "PDF");
        put("word", "W");
        put("ppt", "P");
        put("excel", "X");
    }};

    private Map<String, MediaExtra> mMediaExtras;

    public AttachmentAdapter(List<Attachment> data, Map<String, MediaExtra> mediaExtras) {
        super(data);

        this.mLayoutResId = R.layout.feed_attachment_item_layout;
        mMediaExtras = mediaExtras;
    }

    @Override
    protected void convert(BaseViewHolder holder, Attachment item) {

        Context context = holder.itemView.getContext();

        TextView tvIcon = holder.getView(R.id.attachment_tv_icon);
        tvIcon.setBackground(getFileIconBackground(context, ICON_COLOR_MAP.get(item.type)));

        tvIcon.setText(ICON_TEXT_MAP.get(item.type));
        // Multi-character labels get a smaller size so they fit the tile: "PDF" has length 3 and
        // is drawn at 14, while "W", "P" and "X" are drawn at 18.
        if(tvIcon.getText().length() > 1) {
            tvIcon.setTextSize(14);
        } else {
            tvIcon.setTextSize(18);
        }

        MediaExtra extra = mMediaExtras.get(item.file_id);
        // Name and size are filled only when an extra with attrs exists for this file_id,
        // otherwise they are cleared.
        if(extra != null && extra.attrs != null) {
            holder.setText(R.id.attachment_tv_name, String.valueOf(extra.attrs.file_name));
            // formatFileSize turns the raw byte count into a localized string with units such as
            // kB or MB.
            holder.setText(R.id.attachment_tv_size, Formatter.formatFileSize(context, extra.size));
        } else {
            holder.setText(R.id.attachment_tv_name, "");
            holder.setText(R.id.attachment_tv_size, "");
        }
    }

    /**
     * A new drawable is built on every bind, so rows never share one mutable background; the 4 dp
     * corner radius is converted to pixels for the current screen density.
     */
    private GradientDrawable getFileIconBackground(Context context, int background) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DensityUtil.dip2px(context, 4));
        drawable.setColor(background);
        return drawable;
    }
}
