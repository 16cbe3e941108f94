// Stand-in for AndroidPdfViewer: how pages are scaled to the view.
package com.github.barteksc.pdfviewer.util;

public enum FitPolicy {
    WIDTH
}
