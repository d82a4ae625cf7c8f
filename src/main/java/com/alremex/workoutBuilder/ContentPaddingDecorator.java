/*
 * Turns a dp padding map from React into per-item RecyclerView offsets: setPadding stores the four
 * sides, and getItemOffsets converts them to pixels on every layout pass, giving the first adapter
 * item the top inset, the last one the bottom inset and every item the side insets.
 */
package com.alremex.workoutBuilder;

import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.ReadableMap;
import com.alremex.ReadableMapUtils;
import com.alremex.Utils;

public class ContentPaddingDecorator extends RecyclerView.ItemDecoration {
    /**
     * Held in dp exactly as read from the map; they are converted to pixels only in setOffsets, so
     * a new setPadding call takes effect on the next layout pass.
     */
    private int bottom, top, left, right;

    public ContentPaddingDecorator(ReadableMap padding) {
        bottom = 0;
        top = 0;
        left = 0;
        right = 0;
        setPadding(padding);
    }

    public void setPadding(ReadableMap padding) {

        // A key missing from the map falls back to 0, so a partial map like {top: 8} leaves the
        // other three sides at 0.
        this.bottom = ReadableMapUtils.getInt(padding, "bottom", 0);
        this.top = ReadableMapUtils.getInt(padding, "top", 0);
        this.left = ReadableMapUtils.getInt(padding, "left", 0);
        this.right = ReadableMapUtils.getInt(padding, "right", 0);
    }

    private static void setOffsets(View view, Rect outRect, int left, int top, int right, int bottom) {
        DisplayMetrics metrics = view.getContext().getResources().getDisplayMetrics();
        int leftPxl = Utils.dpToPixel(left, metrics), topPxl = Utils.dpToPixel(top, metrics) ,rightPxl = Utils.dpToPixel(right, metrics), bottomPxl = Utils.dpToPixel(bottom, metrics);
        // Each offset is the child's own padding plus the converted margin; for example, a left
        // padding of 4px plus 8dp at density 2 gives 20px.
        outRect.set(view.getPaddingLeft() + leftPxl, view.getPaddingTop() + topPxl, view.getPaddingRight() + rightPxl, view.getPaddingBottom() + bottomPxl);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int itemCount = state.getItemCount();

        final int itemPosition = parent.getChildAdapterPosition(view);

        // A view being removed, or not yet bound, has no adapter position, so outRect keeps
        // whatever the superclass set.
        if (itemPosition == RecyclerView.NO_POSITION) {
            return;
        }

        // Only position 0 gets the top inset, and only the last item gets the bottom inset.
        int bottom = itemPosition == itemCount - 1 ? this.bottom : 0;
        if (itemPosition == 0) {
            setOffsets(view, outRect, this.left, this.top, this.right, bottom);

        } else {
            setOffsets(view, outRect, this.left, 0, this.right, bottom);
        }
    }
}
