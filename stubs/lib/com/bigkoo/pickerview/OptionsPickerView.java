/* Stand-in for the Android-PickerView library (com.bigkoo.pickerview, 3.x API), which no registry serves: only the members this app calls. */
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** A one-level option picker shown as a list dialog; the tapped row is reported as options1. */
public class OptionsPickerView {

    /** Receives the chosen indexes; this stand-in has one level, so options2 and options3 are 0. */
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final Context context;
    private final OnOptionsSelectListener listener;
    private List<String> items = new ArrayList<>();

    private OptionsPickerView(Builder builder) {
        this.context = builder.context;
        this.listener = builder.listener;
    }

    /** Sets the options to choose from. */
    public void setPicker(List<String> optionsItems) {
        items = optionsItems == null ? new ArrayList<String>() : optionsItems;
    }

    /** Shows the options; tapping one closes the dialog and reports its index. */
    public void show() {
        CharSequence[] labels = new CharSequence[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        final AlertDialog[] dialog = new AlertDialog[1];
        dialog[0] = new AlertDialog.Builder(context)
                .setItems(labels, (d, which) -> {
                    d.dismiss();
                    if (listener != null) {
                        listener.onOptionsSelect(which, 0, 0, dialog[0].getListView());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog[0].show();
    }

    /** Builds an {@link OptionsPickerView}. */
    public static class Builder {

        private final Context context;
        private final OnOptionsSelectListener listener;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
