// Stand-in for AndroidPdfViewer: the link handler of a PDFView (its plain pages hold no links).
package com.github.barteksc.pdfviewer.link;

import com.github.barteksc.pdfviewer.PDFView;

public class DefaultLinkHandler {
    public DefaultLinkHandler(PDFView pdfView) {
    }
}
