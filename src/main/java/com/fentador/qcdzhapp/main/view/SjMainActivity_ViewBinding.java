/*
 * Connects SjMainActivity's three radio buttons to its fields and sends their clicks to
 * onViewClicked; unbind undoes both. The one-argument constructor searches the activity's decor
 * view. Each button must exist and be a RadioButton, or Utils throws with the quoted description.
 * Clicks pass through DebouncingOnClickListener.
 */
package com.fentador.qcdzhapp.main.view;

import android.view.View;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentador.qcdzhapp.R;

public class SjMainActivity_ViewBinding implements Unbinder {
	private SjMainActivity target;

	/**
	 * Kept so unbind can remove the click listeners after the target's fields are cleared.
	 */
	private View businessView;
	private View alreadyView;
	private View lawView;

	public SjMainActivity_ViewBinding(SjMainActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	public SjMainActivity_ViewBinding(final SjMainActivity target, View source) {
		this.target = target;

		View view;
		view = Utils.findRequiredView(source, R.id.rb_business, "field 'rbBusiness' and method 'onViewClicked'");
		target.rbBusiness = Utils.castView(view, R.id.rb_business, "field 'rbBusiness'", RadioButton.class);
		businessView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onViewClicked(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.rb_already, "field 'rbAlready' and method 'onViewClicked'");
		target.rbAlready = Utils.castView(view, R.id.rb_already, "field 'rbAlready'", RadioButton.class);
		alreadyView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onViewClicked(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.rb_law, "field 'rbLaw' and method 'onViewClicked'");
		target.rbLaw = Utils.castView(view, R.id.rb_law, "field 'rbLaw'", RadioButton.class);
		lawView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onViewClicked(v);
			}
		});
	}

	@Override
	public void unbind() {
		SjMainActivity target = this.target;
		// target is nulled on the first call, so a second unbind throws instead of running twice.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.rbBusiness = null;
		target.rbAlready = null;
		target.rbLaw = null;

		businessView.setOnClickListener(null);
		businessView = null;
		alreadyView.setOnClickListener(null);
		alreadyView = null;
		lawView.setOnClickListener(null);
		lawView = null;
	}
}
