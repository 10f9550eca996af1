/*
 * Keypad taps build up one digit buffer that the six boxes mirror, and every change to the buffer
 * is followed by showPin so the two stay in step. When the sixth digit arrives, the buffer is
 * emptied and the digits go to the listener's inputOver. The close key also empties it before
 * calling cancel, while the forgotten-PIN link only forwards the tap. The whole view tree is built
 * in code in the constructor, and with no listener set all three events are dropped silently.
 */
package com.fentador.qcdzhapp.weigt;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Entry of a 6-digit certificate PIN: a title bar with a close button, six boxes that show a dot
 * per digit, a forgotten-PIN link and a digit keypad. It has its own keypad because it is shown
 * in a popup that does not take focus, where the soft keyboard cannot open.
 */
public class PassWordInputEdit extends LinearLayout {

    /**
     * Changing this changes the number of boxes and the length at which input is reported, but the
     * keypad's twelve keys stay fixed.
     */
    private static final int PIN_LENGTH = 6;

    /**
     * Holds only digits, never more than PIN_LENGTH of them; the boxes show its length, not its
     * content.
     */
    private final StringBuilder pin = new StringBuilder();
    private final TextView[] boxes = new TextView[PIN_LENGTH];
    /**
     * Null until setListener; every use checks it first.
     */
    private InputListener listener;

    public PassWordInputEdit(Context context) {
        this(context, null);
    }

    public PassWordInputEdit(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The addView order sets the top-to-bottom order. boxRow fills the boxes array that showPin
     * reads, and it runs before any key can be tapped.
     */
    public PassWordInputEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        addView(titleBar());
        addView(boxRow());
        addView(forgotLink());
        addView(keypad());
    }

    public void setListener(InputListener listener) {
        this.listener = listener;
    }

    private void append(char digit) {
        // Extra digits are ignored, though the buffer never stays full, because reaching six
        // empties it below.
        if (pin.length() >= PIN_LENGTH) {
            return;
        }
        pin.append(digit);
        showPin();
        // Example: after taps on 1 to 6, the sixth tap makes the length 6, value becomes "123456",
        // the buffer is emptied and the listener receives "123456".
        if (pin.length() == PIN_LENGTH) {
            String value = pin.toString();
            // Cleared before reporting, so a popup that is shown again starts empty.
            pin.setLength(0);
            if (listener != null) {
                listener.inputOver(value);
            }
            // Runs after inputOver returns, so during that call the boxes still hold six dots
            // although the buffer is already empty.
            showPin();
        }
    }

    /**
     * Has no effect on an empty buffer, so repeated taps on delete just stop at zero.
     */
    private void deleteLast() {
        if (pin.length() > 0) {
            pin.deleteCharAt(pin.length() - 1);
            showPin();
        }
    }

    private void showPin() {
        for (int i = 0; i < PIN_LENGTH; i++) {
            // Box i gets a dot when at least i+1 digits are held; with "123", boxes 0 to 2 show
            // dots and boxes 3 to 5 are cleared.
            boxes[i].setText(i < pin.length() ? "●" : "");
        }
    }

    private View titleBar() {
        FrameLayout bar = new FrameLayout(getContext());
        TextView title = new TextView(getContext());
        title.setText("请输入证书密码");
        title.setTextColor(Color.parseColor("#333333"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        // The title is centred in the full bar and the close button is laid over the start edge of
        // the same frame, so the title does not shift to make room for it.
        bar.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView close = new TextView(getContext());
        close.setText("×");
        close.setTextColor(Color.parseColor("#999999"));
        close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        close.setGravity(Gravity.CENTER);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Typed digits are discarded before cancel is reported, so the next entry starts
                // empty.
                pin.setLength(0);
                showPin();
                if (listener != null) {
                    listener.cancel();
                }
            }
        });
        // A 48 dp wide, full-height tap target, larger than the glyph itself.
        bar.addView(close, new FrameLayout.LayoutParams(dp(48), ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.START | Gravity.CENTER_VERTICAL));
        bar.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(50)));
        return bar;
    }

    private View boxRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        for (int i = 0; i < PIN_LENGTH; i++) {
            TextView box = new TextView(getContext());
            box.setGravity(Gravity.CENTER);
            box.setTextColor(Color.parseColor("#333333"));
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            GradientDrawable border = new GradientDrawable();
            border.setColor(Color.WHITE);
            border.setStroke(dp(1), Color.parseColor("#CCCCCC"));
            box.setBackground(border);
            // Each box is 44 dp square with 3 dp on each side, so the row needs 6 × 50 = 300 dp.
            LayoutParams lp = new LayoutParams(dp(44), dp(44));
            lp.leftMargin = lp.rightMargin = dp(3);
            row.addView(box, lp);
            boxes[i] = box;
        }
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(12);
        row.setLayoutParams(lp);
        return row;
    }

    private View forgotLink() {
        TextView link = new TextView(getContext());
        // The listener decides what forgetting means; XinAnUtil deletes the certificates.
        link.setText("忘记密码？");
        link.setTextColor(Color.parseColor("#1E88E5"));
        link.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        link.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        link.setPadding(dp(20), 0, dp(20), 0);
        link.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.msgClick();
                }
            }
        });
        link.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44)));
        return link;
    }

    private View keypad() {
        LinearLayout pad = new LinearLayout(getContext());
        pad.setOrientation(VERTICAL);
        // The gray background shows through 1 px gaps between the keys as grid lines.
        pad.setBackgroundColor(Color.parseColor("#E0E0E0"));
        pad.setPadding(0, 1, 0, 0);
        // Key index is r * 3 + c; for example, r = 3, c = 2 gives index 11, the delete key, and
        // index 9 is the blank filler.
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "删除"};
        for (int r = 0; r < 4; r++) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            for (int c = 0; c < 3; c++) {
                final String key = keys[r * 3 + c];
                TextView tv = new TextView(getContext());
                tv.setText(key);
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(Color.parseColor("#333333"));
                // Only the delete label has more than one character, so it gets the smaller text.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, key.length() > 1 ? 16 : 22);
                if (key.length() == 0) {
                    // The blank key is only a filler.
                    tv.setBackgroundColor(Color.parseColor("#F2F2F2"));
                } else {
                    tv.setBackground(keyBackground());
                    tv.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The action is chosen by comparing the label text, so the label and
                            // this check must be changed together.
                            if ("删除".equals(key)) {
                                deleteLast();
                            } else {
                                append(key.charAt(0));
                            }
                        }
                    });
                }
                // Width 0 with weight 1 splits each row into three equal keys; the 1-pixel margins
                // are raw pixels, not dp.
                LayoutParams lp = new LayoutParams(0, dp(54), 1);
                if (c > 0) {
                    lp.leftMargin = 1;
                }
                row.addView(tv, lp);
            }
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (r > 0) {
                // Together with the pad's 1-pixel top padding, this leaves a grid line above every
                // row.
                lp.topMargin = 1;
            }
            pad.addView(row, lp);
        }
        pad.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return pad;
    }

    /**
     * A new drawable is made for each key, because one drawable shared by several views would
     * share its pressed state. The empty state set matches any state, so it is added after the
     * pressed state, which would otherwise never be chosen.
     */
    private static StateListDrawable keyBackground() {
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor("#DDDDDD")));
        bg.addState(new int[]{}, new ColorDrawable(Color.WHITE));
        return bg;
    }

    /**
     * Converts dp to whole pixels by rounding; at density 2.0, dp(44) gives 88.
     */
    private int dp(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics()));
    }

    /**
     * All three callbacks are called from click handlers, so they run on the main thread.
     */
    public interface InputListener {
        /**
         * The forgotten-PIN link was tapped.
         */
        void msgClick();

        /**
         * The close button was tapped. What was typed is discarded.
         */
        void cancel();

        /**
         * All six digits were entered; pin holds them.
         */
        void inputOver(String pin);
    }
}
