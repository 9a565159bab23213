/*
 * A stand-in for the jzxiang pickerview library's TimePickerDialog (the library is not served by any
 * registry here); written from the app's callers: a date-time dialog with year, month, day, hour and minute
 * wheels (NumberPicker) between the minimum and maximum time, that hands the picked time to the callback
 * when the sure button is pressed.
 */
package com.jzxiang.pickerview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

public class TimePickerDialog extends DialogFragment {
    private Builder config = new Builder();
    private NumberPicker[] wheels = new NumberPicker[5];

    public TimePickerDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar min = calendar(config.minMillseconds);
        Calendar max = calendar(config.maxMillseconds);
        Calendar current = calendar(Math.max(config.minMillseconds, Math.min(config.maxMillseconds, config.currentMillseconds)));

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER);
        String[] labels = {config.yearText, config.monthText, config.dayText, config.hourText, config.minuteText};
        // Only the year wheel follows the minimum and maximum here: month, day, hour and minute
        // always span their full ranges, and a time outside the bounds is only pulled back when
        // sure is pressed (getCurrentMillSeconds). The library narrows each wheel's range at the
        // boundary years and months instead.
        int[] low = {min.get(Calendar.YEAR), 1, 1, 0, 0};
        int[] high = {max.get(Calendar.YEAR), 12, 31, 23, 59};
        int[] value = {current.get(Calendar.YEAR), current.get(Calendar.MONTH) + 1,
                current.get(Calendar.DAY_OF_MONTH), current.get(Calendar.HOUR_OF_DAY), current.get(Calendar.MINUTE)};
        for (int i = 0; i < wheels.length; i++) {
            NumberPicker wheel = new NumberPicker(getActivity());
            wheel.setMinValue(low[i]);
            wheel.setMaxValue(high[i]);
            wheel.setValue(value[i]);
            wheel.setWrapSelectorWheel(config.cyclic);
            wheels[i] = wheel;
            root.addView(wheel);
            TextView label = new TextView(getActivity());
            label.setText(labels[i]);
            label.setTextColor(config.wheelItemTextSelectorColor);
            label.setTextSize(config.wheelItemTextSize);
            root.addView(label);
        }
        NumberPicker.OnValueChangeListener dayLimit = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Calendar c = Calendar.getInstance();
                c.clear();
                c.set(wheels[0].getValue(), wheels[1].getValue() - 1, 1);
                wheels[2].setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
        };
        wheels[0].setOnValueChangedListener(dayLimit);
        wheels[1].setOnValueChangedListener(dayLimit);
        dayLimit.onValueChange(wheels[1], 0, 0);

        TextView title = new TextView(getActivity());
        title.setText(config.titleString);
        title.setGravity(Gravity.CENTER);
        title.setBackgroundColor(config.themeColor);
        title.setTextColor(0xFFFFFFFF);
        title.setPadding(0, 24, 0, 24);

        return new AlertDialog.Builder(getActivity())
                .setCustomTitle(title)
                .setView(root)
                .setNegativeButton(config.cancelString, null)
                .setPositiveButton(config.sureString, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (config.callBack != null) {
                            config.callBack.onDateSet(TimePickerDialog.this, getCurrentMillSeconds());
                        }
                    }
                })
                .create();
    }

    /**
     * The time on the wheels, kept within the minimum and maximum.
     */
    private long getCurrentMillSeconds() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(wheels[0].getValue(), wheels[1].getValue() - 1, wheels[2].getValue(),
                wheels[3].getValue(), wheels[4].getValue());
        return Math.max(config.minMillseconds, Math.min(config.maxMillseconds, c.getTimeInMillis()));
    }

    private static Calendar calendar(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c;
    }

    public static class Builder {
        private OnDateSetListener callBack;
        private String cancelString = "Cancel";
        private String sureString = "OK";
        private String titleString = "";
        private String yearText = "", monthText = "", dayText = "", hourText = "", minuteText = "";
        private boolean cyclic = true;
        private long minMillseconds = 0;
        private long maxMillseconds = Long.MAX_VALUE / 2;
        private long currentMillseconds = System.currentTimeMillis();
        private int themeColor = 0xFFFFFFFF;
        private Type type = Type.ALL;
        private int wheelItemTextNormalColor = 0xFF999999;
        private int wheelItemTextSelectorColor = 0xFF333333;
        private int wheelItemTextSize = 12;

        public Builder setCallBack(OnDateSetListener callBack) {
            this.callBack = callBack;
            return this;
        }

        public Builder setCancelStringId(String cancelString) {
            this.cancelString = cancelString;
            return this;
        }

        public Builder setSureStringId(String sureString) {
            this.sureString = sureString;
            return this;
        }

        public Builder setTitleStringId(String titleString) {
            this.titleString = titleString;
            return this;
        }

        public Builder setYearText(String yearText) {
            this.yearText = yearText;
            return this;
        }

        public Builder setMonthText(String monthText) {
            this.monthText = monthText;
            return this;
        }

        public Builder setDayText(String dayText) {
            this.dayText = dayText;
            return this;
        }

        public Builder setHourText(String hourText) {
            this.hourText = hourText;
            return this;
        }

        public Builder setMinuteText(String minuteText) {
            this.minuteText = minuteText;
            return this;
        }

        public Builder setCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        public Builder setMinMillseconds(long minMillseconds) {
            this.minMillseconds = minMillseconds;
            return this;
        }

        public Builder setMaxMillseconds(long maxMillseconds) {
            this.maxMillseconds = maxMillseconds;
            return this;
        }

        public Builder setCurrentMillseconds(long currentMillseconds) {
            this.currentMillseconds = currentMillseconds;
            return this;
        }

        public Builder setThemeColor(int themeColor) {
            this.themeColor = themeColor;
            return this;
        }

        /**
         * Only Type.ALL (all five wheels) exists.
         */
        public Builder setType(Type type) {
            // The type is stored but never read, so this dialog shows all five wheels whatever
            // type is set. In the library, the type decides which wheels appear.
            this.type = type;
            return this;
        }

        /**
         * This colour is stored but never used, because the wheels here are plain NumberPickers;
         * only the labels take the selected colour. The library paints unselected wheel items in
         * this colour.
         */
        public Builder setWheelItemTextNormalColor(int color) {
            this.wheelItemTextNormalColor = color;
            return this;
        }

        public Builder setWheelItemTextSelectorColor(int color) {
            this.wheelItemTextSelectorColor = color;
            return this;
        }

        public Builder setWheelItemTextSize(int size) {
            this.wheelItemTextSize = size;
            return this;
        }

        public TimePickerDialog build() {
            TimePickerDialog dialog = new TimePickerDialog();
            dialog.config = this;
            return dialog;
        }
    }
}
