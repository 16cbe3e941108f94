// Stand-in for AndroidPdfViewer: renders a PDF file's pages with the framework PdfRenderer into a scrolling column.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.github.barteksc.pdfviewer.link.DefaultLinkHandler;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.File;

public class PDFView extends FrameLayout {
    private PdfRenderer mRenderer;
    private ParcelFileDescriptor mDescriptor;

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
            if (mRenderer != null) mRenderer.close();
            if (mDescriptor != null) mDescriptor.close();
        } catch (Exception ignored) {
        }
        mRenderer = null;
        mDescriptor = null;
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
            mDescriptor = ParcelFileDescriptor.open(c.mFile, ParcelFileDescriptor.MODE_READ_ONLY);
            mRenderer = new PdfRenderer(mDescriptor);
            count = mRenderer.getPageCount();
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
            ImageView image = new ImageView(getContext());
            image.setAdjustViewBounds(true);
            try {
                PdfRenderer.Page page = mRenderer.openPage(i);
                try {
                    Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / page.getWidth()), Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    image.setImageBitmap(bitmap);
                } finally {
                    page.close();
                }
            } catch (Throwable t) {
                if (c.mOnPageError != null) c.mOnPageError.onPageError(i, t);
            }
            if (c.mNightMode) {
                image.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                        -1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0})));
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (i > 0) {
                if (c.mHorizontal) lp.leftMargin = spacing; else lp.topMargin = spacing;
            }
            pages.addView(image, lp);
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
