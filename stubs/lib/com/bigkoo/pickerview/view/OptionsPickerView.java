// Stand-in for Android-PickerView: a dialog of one to three linked option columns (column 2 lists the children of the column-1 choice, and so on).
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.interfaces.IPickerViewData;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {
    private final PickerOptions options;
    private List<T> items1 = new ArrayList<>();
    private List<List<T>> items2;
    private List<List<List<T>>> items3;
    private final int[] chosen = new int[3];

    public OptionsPickerView(PickerOptions options) {
        this.options = options;
        // Only option1 is read here, so the second and third columns open at item 0, whereas the
        // library also applies option2 and option3.
        chosen[0] = options.option1;
    }

    public void setPicker(List<T> options1Items) {
        setPicker(options1Items, null, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        items1 = options1Items;
        items2 = options2Items;
        items3 = options3Items;
    }

    private static List<String> texts(List<?> items) {
        List<String> texts = new ArrayList<>();
        if (items != null) {
            for (Object item : items) {
                texts.add(item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item));
            }
        }
        return texts;
    }

    private static <E> E at(List<E> list, int index) {
        return list != null && index >= 0 && index < list.size() ? list.get(index) : null;
    }

    public void show() {
        final LinearLayout row = new LinearLayout(options.context);
        final WheelView[] wheels = new WheelView[items3 != null ? 3 : items2 != null ? 2 : 1];
        for (int i = 0; i < wheels.length; i++) {
            final int column = i;
            wheels[i] = new WheelView(options.context);
            wheels[i].setVisibleCount(options.itemVisibleCount);
            wheels[i].setTextSize(options.textSizeContent);
            wheels[i].setTextColorCenter(options.textColorCenter);
            wheels[i].setDividerColor(options.dividerColor);
            wheels[i].setOnItemSelectedListener(index -> {
                fill(wheels, column + 1);
                if (options.optionsSelectChangeListener != null) {
                    options.optionsSelectChangeListener.onOptionsSelectChanged(pos(wheels, 0), pos(wheels, 1), pos(wheels, 2));
                }
            });
            row.addView(wheels[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        wheels[0].setItems(texts(items1), chosen[0]);
        for (int i = 1; i < wheels.length; i++) {
            fill(wheels, i);
            wheels[i].setCurrentItem(chosen[i]);
        }
        // Shown as a centred AlertDialog with fixed button texts, unlike the library, which shows
        // its own bottom panel with texts from the options.
        AlertDialog dialog = new AlertDialog.Builder(options.context)
                .setTitle(options.titleText)
                .setView(row)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (d, which) -> {
                    for (int i = 0; i < chosen.length; i++) {
                        chosen[i] = pos(wheels, i);
                    }
                    if (options.optionsSelectListener != null) {
                        options.optionsSelectListener.onOptionsSelect(chosen[0], chosen[1], chosen[2], row);
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(options.outSideCancelable);
        dialog.show();
    }

    private static int pos(WheelView[] wheels, int column) {
        return column < wheels.length ? wheels[column].getCurrentItem() : 0;
    }

    /** Refills column `from` and the ones after it with the children of the choices before them. */
    private void fill(WheelView[] wheels, int from) {
        if (from == 1 && wheels.length > 1) {
            wheels[1].setItems(texts(at(items2, pos(wheels, 0))), 0);
        }
        if (from <= 2 && wheels.length > 2) {
            wheels[2].setItems(texts(at(at(items3, pos(wheels, 0)), pos(wheels, 1))), 0);
        }
    }
}
