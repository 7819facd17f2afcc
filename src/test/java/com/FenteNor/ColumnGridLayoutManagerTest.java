/*
 * Checks how ColumnGridLayoutManager picks its span count from the RecyclerView's width and the
 * screen orientation, which the Config qualifiers set. attach puts a RecyclerView with the manager
 * into a new activity. It lays the view out at the given width first, unless the width is 0. A
 * width of 0 leaves the view with no size yet, which lets a test check the count both before and
 * after a later layout.
 */
package com.FenteNor;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;

@RunWith(RobolectricTestRunner.class)
public class ColumnGridLayoutManagerTest {

    private RecyclerView attach(ColumnGridLayoutManager manager, int width) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView view = new RecyclerView(activity);
        view.setLayoutManager(manager);
        if (width > 0) {
            // Laying out before setContentView gives the view its width by the time the manager
            // first sees it.
            view.layout(0, 0, width, 500);
        }
        activity.setContentView(view, new FrameLayout.LayoutParams(width, 500));
        return view;
    }

    @Test
    @Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
    public void landscapePicksTheCountNearestTheReferenceColumnWidth() {
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(RuntimeEnvironment.getApplication(), 3);
        RecyclerView view = attach(manager, 1920);
        // In landscape at 1920 wide, the requested 3 columns become 5.
        assertEquals(5, manager.getSpanCount());

        // Attached again, the count is worked out from the one asked for, not from the 5.
        FrameLayout parent = (FrameLayout) view.getParent();
        parent.removeView(view);
        parent.addView(view);
        assertEquals(5, manager.getSpanCount());
    }

    @Test
    @Config(qualifiers = "w1080dp-h1920dp-port-mdpi")
    public void portraitKeepsTheCount() {
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(RuntimeEnvironment.getApplication(), 3);
        attach(manager, 1080);
        // Portrait leaves the constructed count unchanged.
        assertEquals(3, manager.getSpanCount());
    }

    @Test
    @Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
    public void viewNotLaidOutKeepsTheCountAndRecomputesAfterLayout() {
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(RuntimeEnvironment.getApplication(), 3);
        RecyclerView view = attach(manager, 0);
        // With no width to work from, the count stays at the requested 3.
        assertEquals(3, manager.getSpanCount());
        view.setLayoutParams(new FrameLayout.LayoutParams(1920, 500));
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1920, 1080);
        // Dispatching the global layout and idling the main looper runs whatever the manager does
        // after layout. The 1920 width then gives 5, as in the landscape test.
        view.getViewTreeObserver().dispatchOnGlobalLayout();
        ShadowLooper.idleMainLooper();
        assertEquals(5, manager.getSpanCount());
    }
}
