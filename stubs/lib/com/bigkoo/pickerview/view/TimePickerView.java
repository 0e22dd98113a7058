// Stand-in for Android-PickerView: a bottom dialog over the caller's layout whose six WheelViews pick year, month, day, hour, minute and second.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimePickerView {
    private static final String[] LABELS = {"年", "月", "日", "时", "分", "秒"};

    private final PickerOptions options;
    private final View root;
    private final Dialog dialog;
    private final List<WheelView> wheels = new ArrayList<>();
    private final Calendar start;
    private final Calendar end;
    private boolean lunarCalendar;

    public TimePickerView(PickerOptions options) {
        this.options = options;
        start = options.startDate != null ? options.startDate : yearStart(1900);
        end = options.endDate != null ? options.endDate : yearStart(2101);
        // Always inflates layoutRes and takes its first six WheelViews in tree order, throwing if
        // fewer; the library uses its default layout unless a custom listener is set, and finds
        // wheels by id.
        root = LayoutInflater.from(options.context).inflate(options.layoutRes, null);
        collectWheels(root);
        if (wheels.size() < 6) {
            throw new IllegalArgumentException("the picker layout needs six WheelViews, found " + wheels.size());
        }
        Calendar date = options.date != null ? options.date : Calendar.getInstance();
        for (int i = 0; i < 6; i++) {
            WheelView wheel = wheels.get(i);
            wheel.setLabel(LABELS[i], options.centerLabel);
            wheel.setDividerColor(options.dividerColor);
            wheel.setVisibility(i < options.type.length && options.type[i] ? View.VISIBLE : View.GONE);
        }
        wheels.get(0).setItems(numbers(start.get(Calendar.YEAR), end.get(Calendar.YEAR)), date.get(Calendar.YEAR) - start.get(Calendar.YEAR));
        // Months, days and times always span their full range, even in the first and last years;
        // the library narrows them there, while here only returnData clamps.
        wheels.get(1).setItems(numbers(1, 12), date.get(Calendar.MONTH));
        wheels.get(3).setItems(numbers(0, 23), date.get(Calendar.HOUR_OF_DAY));
        wheels.get(4).setItems(numbers(0, 59), date.get(Calendar.MINUTE));
        wheels.get(5).setItems(numbers(0, 59), date.get(Calendar.SECOND));
        fillDays(date.get(Calendar.DAY_OF_MONTH) - 1);
        wheels.get(0).setOnItemSelectedListener(index -> fillDays(wheels.get(2).getCurrentItem()));
        wheels.get(1).setOnItemSelectedListener(index -> fillDays(wheels.get(2).getCurrentItem()));
        if (options.customListener != null) {
            options.customListener.customLayout(root);
        }
        dialog = new Dialog(options.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(options.outSideCancelable);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private static Calendar yearStart(int year) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, Calendar.JANUARY, 1);
        return c;
    }

    private void collectWheels(View view) {
        if (view instanceof WheelView) {
            wheels.add((WheelView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectWheels(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static List<String> numbers(int from, int to) {
        List<String> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(String.valueOf(i));
        }
        return list;
    }

    private Calendar monthStart() {
        Calendar c = yearStart(start.get(Calendar.YEAR) + wheels.get(0).getCurrentItem());
        c.set(Calendar.MONTH, wheels.get(1).getCurrentItem());
        return c;
    }

    private void fillDays(int dayIndex) {
        wheels.get(2).setItems(numbers(1, monthStart().getActualMaximum(Calendar.DAY_OF_MONTH)), dayIndex);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /** Hands the date on the wheels (kept within the range) to the OnTimeSelectListener. */
    public void returnData() {
        Calendar c = monthStart();
        c.set(Calendar.DAY_OF_MONTH, Math.min(wheels.get(2).getCurrentItem() + 1, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        c.set(Calendar.HOUR_OF_DAY, wheels.get(3).getCurrentItem());
        c.set(Calendar.MINUTE, wheels.get(4).getCurrentItem());
        c.set(Calendar.SECOND, wheels.get(5).getCurrentItem());
        if (c.before(start)) {
            c = (Calendar) start.clone();
        } else if (c.after(end)) {
            c = (Calendar) end.clone();
        }
        if (options.timeSelectListener != null) {
            options.timeSelectListener.onTimeSelect(c.getTime(), root);
        }
    }

    /** Only remembers the mode; the wheels keep showing the solar calendar. */
    public void setLunarCalendar(boolean lunar) {
        lunarCalendar = lunar;
    }

    public boolean isLunarCalendar() {
        return lunarCalendar;
    }
}
