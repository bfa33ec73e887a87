package com.mimevio.app.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.raldavel.app.App;
import com.mimevio.app.jsbridge.YmtSdkContext;
import com.mimevio.app.services.IConfigService;

import javax.inject.Inject;

/**
 * Base of the app's plain activities: injects them and keeps the JS bridge pointed at the
 * activity in front.
 */
public class BaseActivity extends FragmentActivity {

	@Inject
	protected IConfigService configService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.get().inject(this);
		YmtSdkContext.getInstance().setActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back to this activity makes it the bridge's activity again.
		YmtSdkContext.getInstance().setActivity(this);
	}
}
