/*
 * Feeds a TagCloudView one white 14sp TextView per phrase in the given list. getCount and getView
 * both index that same list, which is kept by reference and not copied, so its size must not
 * change while the cloud holds this adapter.
 */
package com.elvelia.bottle.biz.theme.star;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elvelia.bottle.R;
import com.elvelia.bottle.widget.tagcloud.TagCloudView;

import java.util.List;

/**
 * Suggested phrases for the star-match tag cloud. Tapping a phrase puts it into the screen's input
 * (edit_input), the same way a phrase picked from the toolbox does.
 */
public class TextTagsAdapter extends TagCloudView.Adapter {
    private final List<String> tags;

    public TextTagsAdapter(List<String> tags) {
        this.tags = tags;
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public View getView(Context context, int position, ViewGroup parent) {
        TextView tag = new TextView(context);
        // The padding is 6 dp turned into pixels and rounded, so at density 2.0 each side gets 12
        // px.
        int padding = Math.round(6 * context.getResources().getDisplayMetrics().density);
        tag.setPadding(padding, padding, padding, padding);
        tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tag.setTextColor(Color.WHITE);
        tag.setText(tags.get(position));
        tag.setOnClickListener(v -> {
            // The input is looked up from the tag's root view when the tag is tapped, so it must
            // sit in the same window as the cloud. If the id is missing or the view is not an
            // EditText, the tap does nothing.
            View input = v.getRootView().findViewById(R.id.edit_input);
            // The phrase replaces any text already typed rather than being appended, and the caret
            // moves to the end of it.
            if (input instanceof EditText) {
                ((EditText) input).setText(tags.get(position));
                ((EditText) input).setSelection(((EditText) input).length());
            }
        });
        return tag;
    }
}
