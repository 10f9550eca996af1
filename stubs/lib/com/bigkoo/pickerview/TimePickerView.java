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

    private final Builder b;

    private TimePickerView(Builder builder) {
        this.b = builder;
    }

    /** Shows the picker dialog. */
    public void show() {
        Context context = b.context;
        final Calendar initial = Calendar.getInstance();
        if (b.date != null) {
            initial.setTimeInMillis(b.date.getTimeInMillis());
        }
        if (b.startDate != null && initial.before(b.startDate)) {
            initial.setTimeInMillis(b.startDate.getTimeInMillis());
        }
        if (b.endDate != null && initial.after(b.endDate)) {
            initial.setTimeInMillis(b.endDate.getTimeInMillis());
        }

        final DatePicker datePicker = new DatePicker(context);
        if (b.startDate != null) {
            datePicker.setMinDate(b.startDate.getTimeInMillis());
        }
        if (b.endDate != null) {
            datePicker.setMaxDate(b.endDate.getTimeInMillis());
        }
        datePicker.updateDate(initial.get(Calendar.YEAR), initial.get(Calendar.MONTH),
                initial.get(Calendar.DAY_OF_MONTH));

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(b.titleText)
                .setView(datePicker)
                .setPositiveButton(b.submitText != null ? b.submitText : context.getString(android.R.string.ok),
                        (d, which) -> {
                            Calendar chosen = (Calendar) initial.clone();
                            chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                            if (b.listener != null) {
                                b.listener.onTimeSelect(chosen.getTime(), datePicker);
                            }
                        })
                .setNegativeButton(b.cancelText != null ? b.cancelText : context.getString(android.R.string.cancel), null)
                .create();
        dialog.setCanceledOnTouchOutside(b.outSideCancelable);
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
