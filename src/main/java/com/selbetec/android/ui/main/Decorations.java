/*
 * Holds RecyclerView item decorations for the folder lists. The divider decoration reserves space
 * under a row in getItemOffsets and paints the drawable into that space in onDraw. Both use the
 * same test, adapter position below itemCount minus 1, so the reserved gap and the drawn line
 * match.
 */
package com.selbetec.android.ui.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Item decorations for the folder lists.
 */
public class Decorations {

    private Decorations() {
        // holder of decoration classes
    }

    /**
     * Draws the given drawable as a divider below every row except the last.
     */
    public static class DividerItemDecoration extends RecyclerView.ItemDecoration {
        private final Drawable divider;

        public DividerItemDecoration(Context context, int drawableResId) {
            divider = ContextCompat.getDrawable(context, drawableResId);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // With 5 items, positions 0 to 3 get a bottom gap of dividerHeight() and position 4
            // gets none.
            if (parent.getChildAdapterPosition(view) < state.getItemCount() - 1) {
                outRect.set(0, 0, 0, dividerHeight());
            } else {
                outRect.setEmpty();
            }
        }

        @Override
        public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            // The line spans the list's width inside its horizontal padding, not the child's own
            // bounds.
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            int childCount = parent.getChildCount();
            // the last visible child gets a divider too unless it is the last row
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                if (parent.getChildAdapterPosition(child) >= state.getItemCount() - 1) {
                    continue;
                }
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The line starts below the child's bottom margin and adds translationY, so it
                // moves with a row while that row is animated.
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                divider.setBounds(left, top, right, top + dividerHeight());
                divider.draw(canvas);
            }
        }

        private int dividerHeight() {
            // a shape without a size reports -1
            return Math.max(divider.getIntrinsicHeight(), 1);
        }
    }
}
