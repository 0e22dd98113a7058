/*
 * Builds TagFlowLayouts under Robolectric, with or without a choiceMode attribute, and fills each
 * with a three-tag adapter. Each test clicks children and reads the selection back as a string of
 * 1s and 0s, one character per child. It also compares the listener calls, logged into the shared
 * events list, against the expected calls. The tests pin down what the default, "singleChoice" and
 * "none" modes check, and when the listener is told.
 */
package com.elvelia.bottle.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.elvelia.bottle.widget.flow.tag.TagFlowAdapter;
import com.elvelia.bottle.widget.flow.tag.TagFlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.elvelia.bottle.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The checked-set rules of TagFlowLayout as MatchSettingActivity and UserTagSelectActivity use them. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class TagFlowLayoutTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> tags = Arrays.asList("a", "b", "c");
    /**
     * Each listener call is logged as "isChecked position item checked"; JUnit makes a new
     * instance per test, so the log starts empty every time.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * One TextView per tag, so the layout gets one child per item, in the order of the data list.
     */
    private static class Adapter extends TagFlowAdapter<String> {
        Adapter(List<String> data) {
            super(data);
        }

        @Override
        public View getView(TagFlowLayout parent, int position, String item) {
            TextView view = new TextView(parent.getContext());
            view.setText(item);
            return view;
        }
    }

    /**
     * A null mode adds no attribute, so the layout's default applies; the first test expects that
     * default to toggle several tags independently.
     */
    private TagFlowLayout<String> layout(String choiceMode) {
        Robolectric.AttributeSetBuilder attrs = Robolectric.buildAttributeSet();
        if (choiceMode != null) attrs.addAttribute(android.R.attr.choiceMode, choiceMode);
        AttributeSet set = attrs.build();
        return new TagFlowLayout<>(context, set);
    }

    private void listen(TagFlowLayout<String> layout) {
        layout.setOnCheckChangedListener((isChecked, position, item, checked) ->
                events.add(isChecked + " " + position + " " + item + " " + checked));
    }

    /**
     * For example "010" means only the second child, tag "b", is selected.
     */
    private String selected(TagFlowLayout<String> layout) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < layout.getChildCount(); i++) s.append(layout.getChildAt(i).isSelected() ? 1 : 0);
        return s.toString();
    }

    @Test
    public void multipleChoiceTogglesAndStartsFromTheCheckedList() {
        TagFlowLayout<String> layout = layout(null);
        Adapter adapter = new Adapter(tags);
        // "x" is not among the tags; the expected "001" shows it is ignored and only "c" starts
        // checked.
        adapter.setCheckedList(Arrays.asList("c", "x"));
        layout.setAdapter(adapter);
        listen(layout);
        assertEquals("001", selected(layout));

        // Clicking "a" checks it (event true 0 a [a, c]); clicking the checked "c" unchecks it
        // (event false 2 c [a]), leaving "100".
        layout.getChildAt(0).performClick();
        layout.getChildAt(2).performClick();
        assertEquals("100", selected(layout));
        assertEquals(Arrays.asList("true 0 a [a, c]", "false 2 c [a]"), events);
    }

    @Test
    public void singleChoiceKeepsOneCheckedAndSetCheckedIsQuiet() {
        TagFlowLayout<String> layout = layout("singleChoice");
        Adapter adapter = new Adapter(tags);
        layout.setAdapter(adapter);
        listen(layout);
        // A programmatic check selects "b" but must not reach the listener, hence the empty log.
        adapter.setChecked(1);
        assertEquals("010", selected(layout));
        assertTrue(events.isEmpty());

        // The first click moves the single check from "b" to "c" and logs one event; the second
        // click on the already checked "c" keeps it and logs nothing.
        layout.getChildAt(2).performClick();
        layout.getChildAt(2).performClick();
        assertEquals("001", selected(layout));
        assertEquals(Arrays.asList("true 2 c [c]"), events);
    }

    @Test
    public void withoutListenerOrInNoneModeNothingGetsChecked() {
        // With no listener set, a click in the default mode selects nothing.
        TagFlowLayout<String> display = layout(null);
        display.setAdapter(new Adapter(tags));
        display.getChildAt(1).performClick();
        assertEquals("000", selected(display));

        // In "none" mode each click still reports true with an empty checked list, yet no child
        // stays selected.
        TagFlowLayout<String> buttons = layout("none");
        buttons.setAdapter(new Adapter(tags));
        listen(buttons);
        buttons.getChildAt(0).performClick();
        buttons.getChildAt(0).performClick();
        assertEquals("000", selected(buttons));
        assertEquals(Arrays.asList("true 0 a []", "true 0 a []"), events);
        assertFalse(buttons.getChildAt(0).isSelected());
    }
}
