package com.fentador.qcdzhapp.weigt;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * A bottom sheet of choices (such as 拍照 and 图库选择) with a 取消 row under them. The tapped
 * item's text goes to OnClick.selector. Callers dismiss the popup themselves in the callbacks.
 */
public class SelectorPop extends PopupWindow {

    private final Context mContext;
    private OnClick click;
    // Set once selector or cancel has been reported for the current show, so closing the popup
    // afterwards does not report cancel a second time.
    private boolean reported;

    public SelectorPop(Context context, List<String> items) {
        super(context);
        this.mContext = context;
        setContentView(buildContent(items));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so Back closes the popup instead of reaching the activity. A focusable popup
        // also closes on a touch outside it, whatever setOutsideTouchable says. Either way the
        // dismiss listener below reports cancel.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(android.R.style.Animation_InputMethod);
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                report(null);
            }
        });
    }

    public void setClick(OnClick click) {
        this.click = click;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The popup may be shown again after a choice, so each show reports afresh.
        reported = false;
        super.showAtLocation(parent, gravity, x, y);
    }

    /**
     * Reports item through selector, or cancel when item is null, at most once per show.
     */
    private void report(String item) {
        if (reported) {
            return;
        }
        reported = true;
        if (click == null) {
            // Nobody listens, so the popup just closes.
            dismiss();
            return;
        }
        if (item == null) {
            click.cancel();
        } else {
            click.selector(item);
        }
    }

    private View buildContent(List<String> items) {
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.parseColor("#F2F2F2"));
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (i > 0) {
                    View line = new View(mContext);
                    line.setBackgroundColor(Color.parseColor("#E0E0E0"));
                    root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                }
                final String item = items.get(i);
                root.addView(row(item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        report(item);
                    }
                }));
            }
        }
        View cancel = row("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report(null);
            }
        });
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cancel.getLayoutParams();
        // A gray gap sets the cancel row apart from the choices.
        lp.topMargin = dp(8);
        root.addView(cancel);
        return root;
    }

    private TextView row(String text, View.OnClickListener listener) {
        TextView tv = new TextView(mContext);
        tv.setText(text);
        tv.setTextColor(Color.parseColor("#333333"));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setGravity(Gravity.CENTER);
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor("#E5E5E5")));
        bg.addState(new int[]{}, new ColorDrawable(Color.WHITE));
        tv.setBackground(bg);
        tv.setClickable(true);
        tv.setOnClickListener(listener);
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(50)));
        return tv;
    }

    private int dp(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                mContext.getResources().getDisplayMetrics()));
    }

    public interface OnClick {
        /**
         * The cancel row was tapped, or the popup was closed by Back or an outside touch.
         */
        void cancel();

        /**
         * item is the text of the tapped choice, as given to the constructor.
         */
        void selector(String item);
    }
}
