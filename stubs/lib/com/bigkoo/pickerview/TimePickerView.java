/* Stand-in for the Android-PickerView library (com.bigkoo.pickerview, 3.x API), which no registry serves: only the members this app calls. */
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * A date picker dialog limited to the range given by {@link Builder#setRangDate}. Only year,
 * month and day are picked; the time of day keeps the value of the initial date.
 */
public class TimePickerView {

    /** Receives the chosen date when the user confirms. */
    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private final Builder builder;

    private TimePickerView(Builder builder) {
        this.builder = builder;
    }

    /** Shows the picker dialog. */
    public void show() {
        Context context = builder.context;
        final Calendar initial = Calendar.getInstance();
        if (builder.date != null) {
            initial.setTimeInMillis(builder.date.getTimeInMillis());
        }
        if (builder.startDate != null && initial.before(builder.startDate)) {
            initial.setTimeInMillis(builder.startDate.getTimeInMillis());
        }
        if (builder.endDate != null && initial.after(builder.endDate)) {
            initial.setTimeInMillis(builder.endDate.getTimeInMillis());
        }

        final DatePicker datePicker = new DatePicker(context);
        if (builder.startDate != null) {
            datePicker.setMinDate(builder.startDate.getTimeInMillis());
        }
        if (builder.endDate != null) {
            datePicker.setMaxDate(builder.endDate.getTimeInMillis());
        }
        datePicker.updateDate(initial.get(Calendar.YEAR), initial.get(Calendar.MONTH),
                initial.get(Calendar.DAY_OF_MONTH));

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(builder.titleText)
                .setView(datePicker)
                .setPositiveButton(builder.submitText != null ? builder.submitText : context.getString(android.R.string.ok),
                        (d, which) -> {
                            Calendar chosen = (Calendar) initial.clone();
                            chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                            if (builder.listener != null) {
                                builder.listener.onTimeSelect(chosen.getTime(), datePicker);
                            }
                        })
                .setNegativeButton(builder.cancelText != null ? builder.cancelText : context.getString(android.R.string.cancel), null)
                .create();
        dialog.setCanceledOnTouchOutside(builder.outSideCancelable);
        dialog.show();
    }

    /**
     * Builds a {@link TimePickerView}. Settings that only style the original wheels (field
     * types, sizes, labels, cyclic wheels, centred labels, dialog mode) are accepted and ignored.
     */
    public static class Builder {

        private final Context context;
        private final OnTimeSelectListener listener;
        private String cancelText;
        private String submitText;
        private String titleText;
        private boolean outSideCancelable = true;
        private Calendar date;
        private Calendar startDate;
        private Calendar endDate;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** Which wheels to show (year, month, day, hours, minutes, seconds); a date is always picked. */
        public Builder setType(boolean[] type) {
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setSubmitText(String submitText) {
            this.submitText = submitText;
            return this;
        }

        public Builder setContentSize(int contentSize) {
            return this;
        }

        public Builder setTitleSize(int titleSize) {
            return this;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        /** Whether touching outside the dialog closes it. */
        public Builder setOutSideCancelable(boolean cancelable) {
            this.outSideCancelable = cancelable;
            return this;
        }

        public Builder isCyclic(boolean cyclic) {
            return this;
        }

        /** The initially selected date. */
        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        /** The earliest and latest selectable dates; either may be null. */
        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            return this;
        }

        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        public Builder isDialog(boolean dialog) {
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
