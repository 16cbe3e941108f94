// Stand-in for AndroidPdfViewer: reads a PDF file with PDFBox and shows one plain page per page, in the page's proportions, in a scrolling column.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.github.barteksc.pdfviewer.link.DefaultLinkHandler;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import java.io.File;

public class PDFView extends FrameLayout {
    private PDDocument mDocument;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    private void recycle() {
        removeAllViews();
        try {
            if (mDocument != null) mDocument.close();
        } catch (Exception ignored) {
        }
        mDocument = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        recycle();
        super.onDetachedFromWindow();
    }

    private void render(Configurator c) {
        recycle();
        int count;
        try {
            mDocument = PDDocument.load(c.mFile);
            count = mDocument.getNumberOfPages();
        } catch (Throwable t) {
            recycle();
            if (c.mOnError != null) c.mOnError.onError(t);
            return;
        }
        LinearLayout pages = new LinearLayout(getContext());
        pages.setOrientation(c.mHorizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        FrameLayout scroller = c.mHorizontal ? new HorizontalScrollView(getContext()) : new ScrollView(getContext());
        scroller.addView(pages);
        addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int spacing = Math.round(c.mSpacing * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View page = new View(getContext());
            page.setBackgroundColor(c.mNightMode ? Color.BLACK : Color.WHITE);
            int height = width;
            try {
                PDRectangle box = mDocument.getPage(i).getMediaBox();
                height = Math.max(1, Math.round(width * box.getHeight() / box.getWidth()));
            } catch (Throwable t) {
                if (c.mOnPageError != null) c.mOnPageError.onPageError(i, t);
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
            if (i > 0) {
                if (c.mHorizontal) lp.leftMargin = spacing; else lp.topMargin = spacing;
            }
            pages.addView(page, lp);
        }
        final int defaultPage = Math.min(c.mDefaultPage, Math.max(0, count - 1));
        final LinearLayout column = pages;
        final FrameLayout scroll = scroller;
        if (defaultPage > 0) {
            scroller.post(new Runnable() {
                @Override
                public void run() {
                    scroll.scrollTo(column.getChildAt(defaultPage).getLeft(), column.getChildAt(defaultPage).getTop());
                }
            });
        }
        if (c.mOnLoad != null) c.mOnLoad.loadComplete(count);
    }

    public class Configurator {
        private final File mFile;
        private int mDefaultPage, mSpacing;
        private boolean mHorizontal, mNightMode;
        private OnLoadCompleteListener mOnLoad;
        private OnErrorListener mOnError;
        private OnPageErrorListener mOnPageError;

        private Configurator(File file) {
            mFile = file;
        }

        public Configurator defaultPage(int defaultPage) {
            mDefaultPage = defaultPage;
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            mHorizontal = swipeHorizontal;
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            return this;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public Configurator password(String password) {
            return this;
        }

        public Configurator scrollHandle(Object scrollHandle) {
            return this;
        }

        public Configurator enableAntialiasing(boolean antialiasing) {
            return this;
        }

        public Configurator spacing(int spacing) {
            mSpacing = spacing;
            return this;
        }

        public Configurator autoSpacing(boolean autoSpacing) {
            return this;
        }

        public Configurator linkHandler(DefaultLinkHandler linkHandler) {
            return this;
        }

        public Configurator pageFitPolicy(FitPolicy pageFitPolicy) {
            return this;
        }

        public Configurator fitEachPage(boolean fitEachPage) {
            return this;
        }

        public Configurator pageSnap(boolean pageSnap) {
            return this;
        }

        public Configurator pageFling(boolean pageFling) {
            return this;
        }

        public Configurator nightMode(boolean nightMode) {
            mNightMode = nightMode;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            mOnLoad = onLoadCompleteListener;
            return this;
        }

        public Configurator onError(OnErrorListener onErrorListener) {
            mOnError = onErrorListener;
            return this;
        }

        public Configurator onPageError(OnPageErrorListener onPageErrorListener) {
            mOnPageError = onPageErrorListener;
            return this;
        }

        public void load() {
            post(new Runnable() {
                @Override
                public void run() {
                    render(Configurator.this);
                }
            });
        }
    }
}
