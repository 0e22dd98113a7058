/*
 * Binds each annotated view field of MatchSettingActivity to its view by id and clears them again
 * on unbind. The one-argument constructor searches the window's decor view, so it finds views only
 * after setContentView. Each lookup fails with an exception naming the field if its id is absent
 * or has the wrong type. unbind nulls the target reference first and then every bound field, so a
 * second call throws.
 */
package com.elvelia.bottle.biz.matchSetting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;
import com.elvelia.bottle.widget.flow.tag.TagFlowLayout;
import com.jaygoo.widget.RangeSeekBar;

public class MatchSettingActivity_ViewBinding implements Unbinder {
    private MatchSettingActivity target;

    public MatchSettingActivity_ViewBinding(MatchSettingActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public MatchSettingActivity_ViewBinding(MatchSettingActivity target, View source) {
        this.target = target;

        // The description string appears only in the exception message when a lookup fails.
        target.location_radio = Utils.findRequiredViewAsType(source, R.id.location_radio, "field 'location_radio'", TagFlowLayout.class);
        target.sex_radio = Utils.findRequiredViewAsType(source, R.id.sex_radio, "field 'sex_radio'", TagFlowLayout.class);
        target.age_range = Utils.findRequiredViewAsType(source, R.id.age_range, "field 'age_range'", RangeSeekBar.class);
        target.age_text = Utils.findRequiredViewAsType(source, R.id.age_text, "field 'age_text'", TextView.class);

        // These three are bound as plain View, since the activity uses them only for click
        // listeners.
        target.setCurrentLocation = Utils.findRequiredView(source, R.id.setCurrentLocation, "field 'setCurrentLocation'");
        target.currentLocation = Utils.findRequiredViewAsType(source, R.id.currentLocation, "field 'currentLocation'", ImageView.class);
        target.currentLocationText = Utils.findRequiredViewAsType(source, R.id.currentLocationText, "field 'currentLocationText'", TextView.class);
        target.newLocation = Utils.findRequiredViewAsType(source, R.id.newLocation, "field 'newLocation'", ImageView.class);
        target.newLocationText = Utils.findRequiredViewAsType(source, R.id.newLocationText, "field 'newLocationText'", TextView.class);
        target.setNewLocation = Utils.findRequiredView(source, R.id.setNewLocation, "field 'setNewLocation'");

        target.tagLy = Utils.findRequiredView(source, R.id.tagLy, "field 'tagLy'");
        target.tagText = Utils.findRequiredViewAsType(source, R.id.tagText, "field 'tagText'", TextView.class);

    }

    @Override
    public void unbind() {
        MatchSettingActivity target = this.target;
        // A second unbind fails here instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.location_radio = null;
        target.sex_radio = null;
        target.age_range = null;
        target.age_text = null;

        target.setCurrentLocation = null;
        target.currentLocation = null;
        target.currentLocationText = null;
        target.newLocation = null;
        target.newLocationText = null;
        target.setNewLocation = null;

        target.tagLy = null;
        target.tagText = null;

    }
}
