/*
 * Renders timeline attachments as rows showing a type icon, the file name and a readable size. The
 * types "pdf", "word", "ppt" and "excel" map to icons; any other type, including null, leaves the
 * icon empty. The constructor sets the row layout that BaseQuickAdapter inflates.
 */
package com.altavio.modules.view.common.timeline.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.altavio.R;
import com.altavio.modules.pojo.attachment.AttachmentFile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimelineAttachmentFileAdapter extends BaseQuickAdapter<AttachmentFile, BaseViewHolder> {

    /**
     * Keys must equal AttachmentFile.getType exactly; HashMap lookup is case sensitive, so "PDF"
     * gets no icon.
     */
    private static Map<String, Integer> ICON_MAP = new HashMap<String, Integer>(){{
        put("pdf", R.mipmap.icon_attachment_pdf);
        put("word", R.mipmap.icon_attachment_word);
        put("ppt", R.mipmap.icon_attachment_ppt);
        put("excel", R.mipmap.icon_attachment_excel);
    }};

    public TimelineAttachmentFileAdapter(List<AttachmentFile> data) {
        super(data);
        mLayoutResId = R.layout.timeline_item_attachment_item_layout;
    }

    @Override
    protected void convert(BaseViewHolder helper, AttachmentFile file) {
        Context context = helper.itemView.getContext();
        ImageView icon = helper.getView(R.id.attachment_tv_icon);
        Integer iconRes = ICON_MAP.get(file.getType());
        // Resource id 0 clears the image, so a recycled row does not keep the previous file's
        // icon.
        icon.setImageResource(iconRes != null ? iconRes : 0);
        // String.valueOf turns a missing name into the text "null" instead of throwing.
        helper.setText(R.id.attachment_tv_name, String.valueOf(file.getFile_name()));
        // formatFileSize picks the unit from the byte count and formats it for the context's
        // locale.
        helper.setText(R.id.attachment_tv_size, Formatter.formatFileSize(context, file.getSize()));
    }
}
