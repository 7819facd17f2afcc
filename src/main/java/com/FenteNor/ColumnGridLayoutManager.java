package com.FenteNor;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * Alters the span according to the width of the recycler-view.
 */
public class ColumnGridLayoutManager extends GridLayoutManager {

    /**
     * The span asked for, from which the optimal span is calculated.
     */
    protected int spanCount;
    /**
     * Helps to load in the optimal span.
     */
    protected WeakReference<RecyclerView> recyclerViewRef =
            new WeakReference<>(null);

    /**
     * GridLayoutManager's constructor calls setSpanCount, and the override records the value. The
     * spanCount field must therefore keep no initializer, or the value stored during super() would
     * be overwritten.
     */
    public ColumnGridLayoutManager(Context context,
                                   int spanCount) {
        super(context, spanCount);
    }

    /**
     * The span, given the recycler-view's details.
     */
    protected final int calculateSpanCount(int spanCount) {
        // Without an attached view, the given count is returned unchanged. In portrait it is also
        // kept.
        RecyclerView recyclerView = recyclerViewRef.get();
        if (recyclerView == null) {
            return spanCount;
        }
        // A width of 0 means the view is not laid out yet. The listener recomputes after layout,
        // and the given count is used until then.
        if (recyclerView.getWidth() == 0) {
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new GridLayoutListener(recyclerView));
        } else if (DisplayUtils.isLandscape(recyclerView.getContext())) {
            int width = recyclerView.getWidth();
            Context context = recyclerView.getContext();
            // Example: a reference width of 1080 with spanCount 3 targets 360. For width 1920 the
            // loop tries 3 (640, diff 280), 4 (480, 120), 5 (384, 24) and 6 (320, 40), then stops
            // and returns 5.
            int stdColWidth = DisplayUtils.getReferenceWidth(context) / spanCount;
            // Look for a column-count that yields the smallest difference.
            int newColCount = spanCount;
            // Arbitary number of column-widths to measure.
            int numColumns = 10;
            // Smallest-so-far difference between recycler-width / colCount and
            // the standard col-width.
            int smallestDiff = Integer.MAX_VALUE;
            // Difference between this new score and the former.
            // In case it increases, we already have the final result.
            int diff;
            int prevDiff = Integer.MAX_VALUE;
            // Tries at most nine counts, from spanCount to spanCount + 8.
            for (int i = 0; i < (numColumns - 1); ++i) {
                int colCountNew = spanCount + i;
                int newColWidth = width / colCountNew;
                diff = Math.abs(newColWidth - stdColWidth);
                if (diff < smallestDiff) {
                    smallestDiff = diff;
                    newColCount = colCountNew;
                } else if (diff > prevDiff) {
                    // The difference grows again: keep the best count so far.
                    break;
                }
                prevDiff = diff;
            }
            return newColCount;
        }
        return spanCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerViewRef = new WeakReference<>(view);
        super.setSpanCount(calculateSpanCount(spanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        recyclerViewRef = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        this.spanCount = spanCount;
    }

    /**
     * Listens to when the recycler-view has got is actual dimensions.
     */
    protected final class GridLayoutListener
            implements ViewTreeObserver.OnGlobalLayoutListener {

        private RecyclerView recyclerView;

        /**
         * @param recyclerView The recycler-view for which we asked to be the
         *                     listener class of the global-layout event.
         */
        public GridLayoutListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @SuppressWarnings("deprecation")
        @Override
        public final void onGlobalLayout() {
            // Removes itself first so it fires only once. Below API 16 the older method name is
            // used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            ColumnGridLayoutManager.super.setSpanCount(calculateSpanCount(spanCount));
        }

    }

}
