/*
 * Checks that binding a CustomCheckboxPreference lets its title take more than one line. The
 * preference's own layout is inflated under a Material theme, and its title is forced to a single
 * line. The view is then bound through a test view holder. The only thing that can raise the
 * title's maximum lines is onBindViewHolder.
 */
package com.FenteNor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.preference.PreferenceViewHolder;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomCheckboxPreferenceTest {

    @Test
    public void bindingLetsALongTitleWrap() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                android.R.style.Theme_Material_Light);
        CustomCheckboxPreference preference = new CustomCheckboxPreference(context);
        preference.setTitle("A long title that needs more than one line to be read in full");
        ViewGroup parent = new FrameLayout(context);
        View view = LayoutInflater.from(context).inflate(preference.getLayoutResource(), parent, false);
        TextView title = view.findViewById(android.R.id.title);
        // Forcing a single line first means the final assertion can only pass if binding changed
        // it.
        title.setSingleLine(true);
        assertFalse(title.getMaxLines() > 1);
        preference.onBindViewHolder(PreferenceViewHolder.createInstanceForTests(view));
        assertTrue(title.getMaxLines() > 1);
    }
}
