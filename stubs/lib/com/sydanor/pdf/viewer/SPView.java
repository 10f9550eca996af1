/* Stand-in for the sydanor PDF SDK (com.sydanor.pdf), which no registry serves: only the members this app calls. */
package com.sydanor.pdf.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import com.sydanor.pdf.core.SPBoxEnum;
import com.sydanor.pdf.core.SPDocument;

import java.io.File;
import java.util.Locale;

/**
 * The page view of a document. Renderer placeholder: it draws no page, it names the file and the
 * page shown with its size; a tap on its right half turns to the next page, on its left half to
 * the previous one.
 */
public class SPView extends TextView {

    private final SPDocument document;
    private int page;

    public SPView(Context context, SPDocument document) {
        super(context);
        this.document = document;
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.parseColor("#E0E0E0"));
        setTextColor(Color.parseColor("#333333"));
    }

    /** Shows a page (0-based; kept within the document). */
    public void goToPage(int page) {
        this.page = Math.max(0, Math.min(page, document.getPageCount() - 1));
        RectF box = document.getPageBounds(this.page, SPBoxEnum.MEDIA);
        setText(String.format(Locale.CHINA, "%s\n第 %d / %d 页\n%.0f × %.0f", new File(document.getPath()).getName(),
                this.page + 1, document.getPageCount(), box.width(), box.height()));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            goToPage(event.getX() > getWidth() / 2f ? page + 1 : page - 1);
        }
        return true;
    }
}
