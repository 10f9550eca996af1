/*
 * Wires the views of SilentLiveStartActivity's layout into the activity's fields and sends clicks
 * on five views to its single onViewClicked method, which tells them apart by the clicked view.
 * Each lookup uses Butter Knife's required-view helpers, which throw with the quoted description
 * when an id is missing or has the wrong type. The views that get a listener are also kept here,
 * so unbind can remove those listeners after it nulls the activity's fields. The one-argument
 * constructor binds against the window's decor view, so it must run after the activity's content
 * view is set.
 */
package com.fentador.qcdzhapp.silentlive.view;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.weigt.CustomButton;

public class SilentLiveStartActivity_ViewBinding implements Unbinder {
    /**
     * Non-null while bound; unbind treats null here as a sign that it has already run.
     */
    private SilentLiveStartActivity target;

    /**
     * Kept only so unbind can clear the click listeners. iv_back has no field on the activity, so
     * ivBackView is the only reference to it.
     */
    private View tvStartView;
    private View tvEndView;
    private View btnStartView;
    private View btnMsgView;
    private View ivBackView;

    @UiThread
    public SilentLiveStartActivity_ViewBinding(SilentLiveStartActivity target) {
        // The decor view covers the whole window, so every id in the content layout can be found
        // from it once setContentView has run.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SilentLiveStartActivity_ViewBinding(final SilentLiveStartActivity target, View source) {
        this.target = target;

        // Reused for each clickable view: the view is found once, cast into the activity's field,
        // kept here, then given its listener.
        View view;
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvCerNo = Utils.findRequiredViewAsType(source, R.id.tv_cerNo, "field 'tvCerNo'", TextView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        // The description names both the field and the method, so a missing tv_start reports both
        // in the exception.
        view = Utils.findRequiredView(source, R.id.tv_start, "field 'tvStart' and method 'onViewClicked'");
        target.tvStart = Utils.castView(view, R.id.tv_start, "field 'tvStart'", TextView.class);
        tvStartView = view;
        // Butter Knife's debouncing drops a second tap that comes before the main thread's next
        // turn, so a fast double tap calls onViewClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_end, "field 'tvEnd' and method 'onViewClicked'");
        target.tvEnd = Utils.castView(view, R.id.tv_end, "field 'tvEnd'", TextView.class);
        tvEndView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditText.class);
        view = Utils.findRequiredView(source, R.id.btn_start, "field 'btnStart' and method 'onViewClicked'");
        target.btnStart = Utils.castView(view, R.id.btn_start, "field 'btnStart'", Button.class);
        btnStartView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_msg, "field 'btnMsg' and method 'onViewClicked'");
        target.btnMsg = Utils.castView(view, R.id.btn_msg, "field 'btnMsg'", CustomButton.class);
        btnMsgView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.checkbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkbox'", CheckBox.class);
        target.etVer = Utils.findRequiredViewAsType(source, R.id.et_ver, "field 'etVer'", EditText.class);
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", ScrollView.class);
        // iv_back is looked up only for its click, so no field on the activity is set for it.
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
        ivBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        // Copied to a local before target is cleared, so the activity's fields can still be nulled
        // below.
        SilentLiveStartActivity view = target;
        if (view == null) {
            // A second unbind fails fast here instead of reaching the views that were already
            // nulled.
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;

        view.tvTitle = null;
        view.tvCerNo = null;
        view.tvName = null;
        view.tvStart = null;
        view.tvEnd = null;
        view.etPhone = null;
        view.btnStart = null;
        view.btnMsg = null;
        view.checkbox = null;
        view.etVer = null;
        view.scrollView = null;

        // Each listener captures target, so removing it before the held view is dropped stops the
        // detached views from keeping the activity reachable.
        tvStartView.setOnClickListener(null);
        tvStartView = null;
        tvEndView.setOnClickListener(null);
        tvEndView = null;
        btnStartView.setOnClickListener(null);
        btnStartView = null;
        btnMsgView.setOnClickListener(null);
        btnMsgView = null;
        ivBackView.setOnClickListener(null);
        ivBackView = null;
    }
}
