package com.fentador.qcdzhapp.weigt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Solid dividers between RecyclerView items, built with Builder. Each divider takes thickness
 * pixels of space next to its item, and nothing is drawn after the last row or column.
 */
public class RecyclerViewDivider extends RecyclerView.ItemDecoration {

    /**
     * A line under every item of a list, as for a vertical LinearLayoutManager.
     */
    public static final int MODE_HORIZONTAL = 0;
    /**
     * A line right of every item of a list, as for a horizontal LinearLayoutManager.
     */
    public static final int MODE_VERTICAL = 1;
    /**
     * Lines between the cells of a GridLayoutManager, both across and down.
     */
    public static final int MODE_GRID = 2;

    private final int mode;
    private final int thickness;
    private final Paint paint;

    private RecyclerViewDivider(int mode, int color, int thickness) {
        this.mode = mode;
        this.thickness = thickness;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        outRect.set(0, 0, 0, 0);
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int count = state.getItemCount();
        outRect.right = hasRight(parent, position, count) ? thickness : 0;
        outRect.bottom = hasBottom(parent, position, count) ? thickness : 0;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int count = state.getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int tx = Math.round(child.getTranslationX());
            int ty = Math.round(child.getTranslationY());
            int left = child.getLeft() - lp.leftMargin + tx;
            int top = child.getTop() - lp.topMargin + ty;
            int right = child.getRight() + lp.rightMargin + tx;
            int bottom = child.getBottom() + lp.bottomMargin + ty;
            boolean drawRight = hasRight(parent, position, count);
            boolean drawBottom = hasBottom(parent, position, count);
            // Each line runs on past the corner by thickness when the other line is there too,
            // so the crossing points of a grid are filled.
            if (drawRight) {
                c.drawRect(right, top, right + thickness, bottom + (drawBottom ? thickness : 0), paint);
            }
            if (drawBottom) {
                c.drawRect(left, bottom, right, bottom + thickness, paint);
            }
        }
    }

    private boolean hasRight(RecyclerView parent, int position, int count) {
        switch (mode) {
            case MODE_VERTICAL:
                return position < count - 1;
            case MODE_GRID:
                return !isLastAcross(parent, position, count);
            default:
                return false;
        }
    }

    private boolean hasBottom(RecyclerView parent, int position, int count) {
        switch (mode) {
            case MODE_HORIZONTAL:
                return position < count - 1;
            case MODE_GRID:
                return !isLastDown(parent, position, count);
            default:
                return false;
        }
    }

    /**
     * Whether the item is in the rightmost column of the grid.
     */
    private boolean isLastAcross(RecyclerView parent, int position, int count) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            GridLayoutManager glm = (GridLayoutManager) lm;
            // In a horizontal grid, spans run down and span groups run across.
            return glm.getOrientation() == RecyclerView.VERTICAL
                    ? isLastInSpan(glm, position) : isLastGroup(glm, position, count);
        }
        // Any other layout is treated as a list one item across or one item down.
        return !isHorizontalList(lm) || position == count - 1;
    }

    /**
     * Whether the item is in the bottom row of the grid.
     */
    private boolean isLastDown(RecyclerView parent, int position, int count) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            GridLayoutManager glm = (GridLayoutManager) lm;
            return glm.getOrientation() == RecyclerView.VERTICAL
                    ? isLastGroup(glm, position, count) : isLastInSpan(glm, position);
        }
        return isHorizontalList(lm) || position == count - 1;
    }

    private static boolean isHorizontalList(RecyclerView.LayoutManager lm) {
        return lm instanceof LinearLayoutManager
                && ((LinearLayoutManager) lm).getOrientation() == RecyclerView.HORIZONTAL;
    }

    private static boolean isLastInSpan(GridLayoutManager glm, int position) {
        GridLayoutManager.SpanSizeLookup lookup = glm.getSpanSizeLookup();
        int spanCount = glm.getSpanCount();
        return lookup.getSpanIndex(position, spanCount) + lookup.getSpanSize(position) >= spanCount;
    }

    private static boolean isLastGroup(GridLayoutManager glm, int position, int count) {
        GridLayoutManager.SpanSizeLookup lookup = glm.getSpanSizeLookup();
        int spanCount = glm.getSpanCount();
        return lookup.getSpanGroupIndex(position, spanCount) == lookup.getSpanGroupIndex(count - 1, spanCount);
    }

    /**
     * Collects the settings. The defaults are MODE_HORIZONTAL, light gray and 1 px.
     */
    public static class Builder {

        private int mode = MODE_HORIZONTAL;
        private int color = Color.LTGRAY;
        private int thickness = 1;

        /**
         * The context is not needed for drawing; thickness is taken in pixels.
         */
        public Builder(Context context) {
        }

        /**
         * One of MODE_HORIZONTAL, MODE_VERTICAL or MODE_GRID. Any other value draws nothing.
         */
        public Builder mode(int mode) {
            this.mode = mode;
            return this;
        }

        /**
         * A colour such as "#DDDDDD". A string Color cannot parse keeps the previous colour.
         */
        public Builder color(String color) {
            try {
                this.color = Color.parseColor(color);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * Divider thickness in pixels. Negative values count as 0.
         */
        public Builder thickness(int thickness) {
            this.thickness = Math.max(0, thickness);
            return this;
        }

        public RecyclerViewDivider create() {
            return new RecyclerViewDivider(mode, color, thickness);
        }
    }
}
