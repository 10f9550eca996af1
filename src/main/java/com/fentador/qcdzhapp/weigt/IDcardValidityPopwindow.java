/*
 * A full-width popup for picking the start and end dates of an ID card's validity, with a checkbox
 * that marks the end as long-term. Showing it first adds a half-transparent mask view to the
 * window manager on the parent's window token, and dismissing removes that mask, so the two
 * overrides keep mask and popup paired. Tapping a date opens a picker through CommonUtil and
 * writes the result into the label. Submit needs both labels non-empty before it hands them to the
 * OnClick callback, and cancel reports first and then closes.
 */
package com.fentador.qcdzhapp.weigt;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.silentlive.callback.TimeCallback;
import com.fentador.qcdzhapp.utils.CommonUtil;
import com.fentador.qcdzhapp.utils.ToastUtil;

public class IDcardValidityPopwindow extends PopupWindow implements View.OnClickListener {
    private CheckBox checkbox;
    private TextView tvStart;
    private TextView tvEnd;
    private Button btnCancel;
    private Button btnSubmit;
    private Context mContext;
    private OnClick onClick;
    private WindowManager wm;
    private View maskView;

    public IDcardValidityPopwindow(Context context) {
        super(context);
        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.mContext = context;
        init();
    }

    public void setOnClick(OnClick onClick) {
        this.onClick = onClick;
    }

    private void init() {
        View view = View.inflate(mContext, R.layout.pop_date, null);
        setContentView(view);
        checkbox = view.findViewById(R.id.checkbox);
        tvStart = view.findViewById(R.id.tv_start);
        tvEnd = view.findViewById(R.id.tv_end);
        btnCancel = view.findViewById(R.id.btn_cancel);
        btnSubmit = view.findViewById(R.id.btn_submit);
        tvStart.setOnClickListener(this);
        tvEnd.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        // Checking fills the end label with fixed long-term text, which also counts as a chosen
        // end date for the submit check; unchecking clears it.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked)
                    tvEnd.setText("长期");
                else
                    tvEnd.setText("");
            }
        });
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(R.style.anim_popup);
        // Outside touches do not close the popup; it closes through its buttons or through the
        // back key handled on the mask.
        setOutsideTouchable(false);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The mask is added before the popup is shown, so the popup, added after it, lies on top
        // and the dim covers what is behind.
        addMaskView(parent.getWindowToken());
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void dismiss() {
        // Removing the mask here means every way of closing, including the buttons and the back
        // key, also takes the dim away.
        removeMaskView();
        super.dismiss();
    }

    private void addMaskView(IBinder windowToken) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.format = PixelFormat.TRANSLUCENT;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        // A panel window must carry the token of the window it attaches to, which is taken here
        // from the parent view.
        params.token = windowToken;
        // 相当于 dialog 的入场和出场效果
        params.windowAnimations = android.R.style.Animation_Toast;
        maskView = new View(mContext);
        // 设置 半透明的黑色
        maskView.setBackgroundColor(0x7f000000);
        maskView.setFitsSystemWindows(false);
        maskView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //拦截返回事件
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        // Each show adds a new mask, so dismiss must run between shows to keep one mask attached
        // and to keep maskView pointing at it.
        wm.addView(maskView, params);
    }

    private void removeMaskView() {
        if (maskView != null) {
            // 立即移除 不是 是个 动画 消失
            wm.removeViewImmediate(maskView);
            maskView = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_start:
                CommonUtil.getInstance().timeChoose(mContext, false, true, new TimeCallback() {
                    @Override
                    public void getTime(String time) {
                        tvStart.setText(time);
                    }
                });
                break;
            case R.id.tv_end:
                CommonUtil.getInstance().timeChoose(mContext, true, true, new TimeCallback() {
                    @Override
                    public void getTime(String time) {
                        // Unchecking first fires the checkbox listener, which clears the end
                        // label, and only then is the picked date written; in the other order the
                        // date would be wiped.
                        checkbox.setChecked(false);
                        tvEnd.setText(time);
                    }
                });
                break;
            case R.id.btn_cancel:
                if (onClick != null)
                    onClick.cancel();
                dismiss();
                break;
            case R.id.btn_submit:
                String start = tvStart.getText().toString().trim();
                String end = tvEnd.getText().toString().trim();
                // When a date is missing the popup stays open after the toast, and success is not
                // called.
                if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) {
                    ToastUtil.getInstance().showMsg("请选择证件有效期后再进行下一步操作");
                    return;
                }
                if (onClick != null)
                    onClick.success(start, end);
                dismiss();
                break;
            default:
                // Any other clicked view reports a failure with a fixed message and closes the
                // popup.
                if (onClick != null)
                    onClick.fail("未知错误");
                dismiss();
                break;
        }
    }

    public interface OnClick {
        void fail(String why);

        void success(String startTime, String endTime);

        void cancel();
    }
}
