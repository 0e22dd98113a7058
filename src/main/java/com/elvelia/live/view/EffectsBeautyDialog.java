/*
 * Builds its slider rows in code, one per entry of KEYS, and keeps the SeekBar objects so that
 * showValues can later push stored strengths back into them. A drag by the user goes through
 * apply, which writes the value into the manager's map and then calls the matching setter. Updates
 * made in code only refresh the number label. The manager is a singleton looked up on every use,
 * so its map outlives the sheet.
 */
package com.elvelia.live.view;

import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvelia.live.R;
import com.elvelia.live.effects.EffectsBeautyManager;

import java.util.Map;

/**
 * Bottom sheet with one slider (0 to 100) per basic beauty effect: whiten, rosy, smooth and
 * sharpen. A slider sends its strength to EffectsBeautyManager and keeps it in the manager's beauty
 * map, so the sheet reopens with the current values; reset restores the defaults.
 */
public class EffectsBeautyDialog extends BaseBottomSheetDialogFragment {
    /**
     * KEYS and NAMES run in parallel, and their order must match the switch in apply: 0 is whiten,
     * 1 rosy, 2 smooth and any other index sharpen.
     */
    private static final String[] KEYS = {"whitenEffectStrength", "rosyEffectStrength", "smoothEffectStrength", "sharpenEffectStrength"};
    private static final String[] NAMES = {"美白", "红润", "磨皮", "锐化"};
    private final SeekBar[] bars = new SeekBar[KEYS.length];

    @Override
    public int getLayoutResId() {
        return R.layout.w_effects_beauty_dialog;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // An empty map is taken to mean the effects SDK is not set up yet, so it is initialised
        // before the sliders read the map.
        if (manager().getBeautyMap().isEmpty()) manager().initEffectsSDK();
        LinearLayout rows = rootView.findViewById(R.id.w_beauty_rows);
        // 44 dp converted to pixels, so 132 px at density 3.0.
        int rowHeight = Math.round(44 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < KEYS.length; i++) {
            // A final copy of the loop index, so each row's listener captures its own index and
            // not the loop variable, which keeps changing.
            final int index = i;
            LinearLayout row = new LinearLayout(mContext);
            row.setGravity(Gravity.CENTER_VERTICAL);
            TextView name = new TextView(mContext);
            name.setText(NAMES[i]);
            TextView value = new TextView(mContext);
            value.setMinEms(2);
            value.setText("0");
            value.setGravity(Gravity.END);
            bars[i] = new SeekBar(mContext);
            bars[i].setMax(100);
            bars[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    value.setText(String.valueOf(progress));
                    // setProgress called from showValues reports fromUser as false, so restoring
                    // or resetting the sliders updates the labels without sending the values to
                    // the manager again.
                    if (fromUser) apply(index, progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            row.addView(name);
            // Zero width with weight 1 lets the slider take the space left over after the name and
            // value labels.
            row.addView(bars[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(value);
            rows.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
        }
        rootView.findViewById(R.id.w_beauty_reset).setOnClickListener(v -> {
            manager().setBeautyInitData();
            showValues();
        });
        showValues();
    }

    private void showValues() {
        Map<String, Integer> values = manager().getBeautyMap();
        for (int i = 0; i < KEYS.length; i++) {
            Integer value = values.get(KEYS[i]);
            // A key that is missing from the map shows as 0 instead of failing on a null unboxing.
            bars[i].setProgress(value == null ? 0 : value);
        }
    }

    private void apply(int index, int strength) {
        manager().getBeautyMap().put(KEYS[index], strength);
        switch (index) {
            case 0:
                manager().setWhitenParam(strength);
                break;
            case 1:
                manager().setRosyParam(strength);
                break;
            case 2:
                manager().setSmoothParam(strength);
                break;
            default:
                manager().setSharpenParam(strength);
        }
    }

    private EffectsBeautyManager manager() {
        return EffectsBeautyManager.getInstance();
    }
}
