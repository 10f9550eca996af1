/*
 * Splash screen that shows one image centred on a white full-screen background, then after
 * DELAY_MILLIS opens SPBaseFileBrowserActivity and closes itself.
 */
package com.sydanor.pdf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ShowLogoActivity extends Activity {

	private static final long DELAY_MILLIS = 2000;
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout mLinearLayout = new LinearLayout(this);
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		mLinearLayout.setLayoutParams(mLayoutParams);
		mLinearLayout.setBackgroundColor(Color.WHITE);

		ImageView mImageView = new ImageView(this);
		LinearLayout.LayoutParams mImageParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		mImageView.setLayoutParams(mImageParams);
		// FIT_CENTER scales the image to fit inside the view, keeps its aspect ratio and centres
		// it.
		mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mImageView.setImageResource(2130837533);
		mLinearLayout.addView(mImageView);

		setContentView(mLinearLayout);

		// The Handler is created on the main thread with the activity, so goMainActivity runs there
		// after 2000 ms, unless the activity is destroyed first (onDestroy).
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				goMainActivity();
			}
		}, DELAY_MILLIS);
	}

	private void goMainActivity() {
		Intent intent = new Intent(ShowLogoActivity.this, SPBaseFileBrowserActivity.class);
		startActivity(intent);
		// finish removes the splash from the back stack, so Back from the file browser does not
		// return here.
		finish();
	}

	@Override
	protected void onDestroy() {
		// A null token removes every pending callback and message of this Handler, including the
		// delayed launch.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
