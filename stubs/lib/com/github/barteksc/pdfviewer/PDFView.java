/* Stand-in for the AndroidPdfViewer library (com.github.barteksc.pdfviewer), which no registry serves: only the members this app calls. */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** PDF renderer placeholder: a plain view that layouts can hold; it draws nothing. */
public class PDFView extends View {

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
