/*
 * Shows a guide for the recent-contacts screen, which ContactsActivity starts for a result.
 * Tapping the guide container stores IS_RECENTLY_CONTACTS_GUIDED as true and returns RESULT_OK.
 * The title-bar back button and the system back key return RESULT_CANCELED without storing the
 * flag, so the guide appears again on the next visit.
 */
package com.mimevio.app.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raldavel.app.App;
import com.raldavel.data.Settings;
import com.raldavel.holder.ViewHolder;
import com.mimevio.app.R;

import javax.inject.Inject;

public class ContactsGuideActivity extends BaseActivity {

	@Inject
	Settings settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.get().inject(this);
		setContentView(R.layout.activity_contacts_guide);
		onCreate();
		onAttach();
	}

	private void onCreate() {
		ImageButton btnLeft = (ImageButton) ViewHolder.get(this, R.id.titlebar_left_button).getView();
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
		TextView tvTitle = (TextView) ViewHolder.get(this, R.id.titlebar_title_text).getView();
		tvTitle.setText("最近联系人");
	}

	private void onAttach() {
		View vGuideContainer = ViewHolder.get(this, R.id.rlChatGuideContainer).getView();
		vGuideContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This is the only place the flag that ContactsActivity checks before launching
				// the guide gets set.
				settings.setProperty("IS_RECENTLY_CONTACTS_GUIDED", true);
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
}
