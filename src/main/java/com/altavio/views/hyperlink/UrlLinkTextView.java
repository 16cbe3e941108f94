/*
 * Marks web addresses in the text and decides, per tap, whether the tap hit one. A tap on an
 * address fires the OnEvent callback and then opens the address in UrlWebActivity. A tap
 * elsewhere, or any tap while region opening is off, goes to NotUrlClickListener. A press counts
 * as a tap only if its up comes within the long-press timeout of its down. The text view's own
 * handling still runs first.
 */
package com.altavio.views.hyperlink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatTextView;

import com.altavio.modules.view.common.url.UrlWebActivity;

/**
 * Text view that marks the web addresses in its text; a tap on one opens it in UrlWebActivity
 * (unless setOpenRegionUrl(false)), any other tap goes to the NotUrlClickListener.
 */
public class UrlLinkTextView extends AppCompatTextView {

    public interface OnEvent {
        void onUmengEvent();
    }

    public interface NotUrlClickListener {
        void onClick();
    }

    private OnEvent mOnEvent;
    private NotUrlClickListener mNotUrlClickListener;
    private boolean mOpenRegionUrl = true;
    /**
     * Time of the last ACTION_DOWN, compared with the time of the up to tell a tap from a long
     * press.
     */
    private long mDownTime;

    public UrlLinkTextView(Context context) {
        super(context);
    }

    public UrlLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnEvent(OnEvent onEvent) {
        mOnEvent = onEvent;
    }

    public void setNotUrlOnClickListener(NotUrlClickListener listener) {
        mNotUrlClickListener = listener;
    }

    public void setOpenRegionUrl(boolean openRegionUrl) {
        mOpenRegionUrl = openRegionUrl;
    }

    public void setUrlText(CharSequence text) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        // Linkify wraps each web address in a URLSpan, and linkAt later looks for these spans.
        Linkify.addLinks(spannable, Linkify.WEB_URLS);
        setText(spannable);
    }

    private URLSpan linkAt(MotionEvent event) {
        Layout layout = getLayout();
        if (layout == null || !(getText() instanceof Spanned)) return null;
        // Padding is subtracted and the scroll added to turn view coordinates into layout
        // coordinates.
        int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
        int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
        int line = layout.getLineForVertical(y);
        // A touch beyond the text of its line is not a link, even though getOffsetForHorizontal
        // would clamp it to the line's last character.
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) return null;
        int offset = layout.getOffsetForHorizontal(line, x);
        URLSpan[] spans = ((Spanned) getText()).getSpans(offset, offset, URLSpan.class);
        // When spans overlap at the offset, only the first one is used.
        return spans.length > 0 ? spans[0] : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super runs first so the text view's normal handling still happens on every event.
        boolean handled = super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownTime = event.getEventTime();
            // Claiming the down when a listener or a link could react makes the view receive the
            // matching up.
            return handled || mNotUrlClickListener != null || (mOpenRegionUrl && linkAt(event) != null);
        }
        if (event.getAction() == MotionEvent.ACTION_UP
                && event.getEventTime() - mDownTime < ViewConfiguration.getLongPressTimeout()) {
            // A link wins over the non-link listener. With region opening off, every tap goes to
            // the listener.
            URLSpan link = mOpenRegionUrl ? linkAt(event) : null;
            if (link != null) {
                openUrl(link.getURL());
                return true;
            }
            if (mNotUrlClickListener != null) {
                mNotUrlClickListener.onClick();
                return true;
            }
        }
        return handled;
    }

    private void openUrl(String url) {
        if (mOnEvent != null) {
            mOnEvent.onUmengEvent();
        }
        Intent intent = new Intent(getContext(), UrlWebActivity.class).setData(Uri.parse(url));
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(getContext() instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        getContext().startActivity(intent);
    }
}
