/*
 * Connects ReleaseActivity's views to its fields. The constructor finds each id beneath a root
 * view and writes the result to the activity field, and unbind nulls those fields, once only. The
 * one-argument constructor searches the whole window, so the content view must already be set. Any
 * missing id or mismatched widget type throws and stops binding at that field.
 */
package com.elvelia.bottle.biz;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvelia.bottle.R;
import com.elvelia.bottle.widget.VoiceImageView;
import com.elvelia.bottle.widget.flow.tag.TagFlowLayout;

public class ReleaseActivity_ViewBinding implements Unbinder {
  private ReleaseActivity target;

  public ReleaseActivity_ViewBinding(ReleaseActivity target) {
    // Delegates with the window's decor view, which contains the content set by setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public ReleaseActivity_ViewBinding(ReleaseActivity target, View source) {
    this.target = target;

    // The quoted text only labels this field in lookup error messages; the field keeps its
    // snake_case name.
    target.edit_input = Utils.findRequiredViewAsType(source, R.id.edit_input, "field 'edit_input'", EditText.class);
    target.releaseBtn = Utils.findRequiredView(source, R.id.releaseBtn, "field 'releaseBtn'");
    target.backBtn = Utils.findRequiredView(source, R.id.backBtn, "field 'backBtn'");
    // The layout id recycler_view differs from the field name recyclerView. Ids and fields are
    // linked only by these explicit calls, so renaming either side means editing this line.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.audioView = Utils.findRequiredView(source, R.id.audioView, "field 'audioView'");
    target.ivAudioDelete = Utils.findRequiredView(source, R.id.ivAudioDelete, "field 'ivAudioDelete'");
    // VoiceImageView, and TagFlowLayout further down, are app widgets, so the layout must declare
    // these exact classes for the casts to succeed.
    target.audioBarVoice = Utils.findRequiredViewAsType(source, R.id.audioBarVoice, "field 'audioBarVoice'", VoiceImageView.class);
    target.audioBarDuration = Utils.findRequiredViewAsType(source, R.id.audioBarDuration, "field 'audioBarDuration'", TextView.class);
    target.locationLy = Utils.findRequiredView(source, R.id.locationLy, "field 'locationLy'");
    target.userLimitLy = Utils.findRequiredView(source, R.id.userLimitLy, "field 'userLimitLy'");
    target.showMeLy = Utils.findRequiredView(source, R.id.showMeLy, "field 'showMeLy'");
    target.showHit = Utils.findRequiredViewAsType(source, R.id.showHit, "field 'showHit'", TextView.class);
    target.showValue = Utils.findRequiredViewAsType(source, R.id.showValue, "field 'showValue'", TextView.class);
    target.locationHit = Utils.findRequiredViewAsType(source, R.id.locationHit, "field 'locationHit'", TextView.class);
    target.locationValue = Utils.findRequiredViewAsType(source, R.id.locationValue, "field 'locationValue'", TextView.class);
    target.limitValue = Utils.findRequiredViewAsType(source, R.id.limitValue, "field 'limitValue'", TextView.class);
    // Plain findRequiredView leaves the result as a View, so the activity's fields for these ids
    // are View-typed.
    target.dayRecordLayout = Utils.findRequiredView(source, R.id.dayRecordLayout, "field 'dayRecordLayout'");
    target.dayRecordIcon = Utils.findRequiredViewAsType(source, R.id.dayRecordIcon, "field 'dayRecordIcon'", ImageView.class);
    target.dayRecordTipLayout = Utils.findRequiredView(source, R.id.dayRecordTipLayout, "field 'dayRecordTipLayout'");
    target.tagTopicLayout = Utils.findRequiredViewAsType(source, R.id.tagTopicLayout, "field 'tagTopicLayout'", TagFlowLayout.class);
  }

  @Override
  public void unbind() {
    // Copying the target to a local lets this.target be cleared first while the nulling below
    // still reaches the activity.
    ReleaseActivity target = this.target;
    // Guards against a double unbind by throwing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this every bound field is null, so activity code that runs after unbind must not touch
    // these views.
    target.edit_input = null;
    target.releaseBtn = null;
    target.backBtn = null;
    target.recyclerView = null;
    target.audioView = null;
    target.ivAudioDelete = null;
    target.audioBarVoice = null;
    target.audioBarDuration = null;
    target.locationLy = null;
    target.userLimitLy = null;
    target.showMeLy = null;
    target.showHit = null;
    target.showValue = null;
    target.locationHit = null;
    target.locationValue = null;
    target.limitValue = null;
    target.dayRecordLayout = null;
    target.dayRecordIcon = null;
    target.dayRecordTipLayout = null;
    target.tagTopicLayout = null;
  }
}
