package com.mimevio.app.ui.activity;

import android.os.Bundle;

import com.raldavel.app.App;
import com.raldavel.app.CaseActivity;
import com.mimevio.app.jsbridge.YmtSdkContext;

/**
 * Base of the activities that host a named case: injects them before the case is attached and
 * keeps the JS bridge pointed at the activity in front.
 */
public abstract class AbsCaseActivity extends CaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Injected before CaseActivity runs the onCreate() hook and attaches the case.
		App.get().inject(this);
		YmtSdkContext.getInstance().setActivity(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		YmtSdkContext.getInstance().setActivity(this);
	}
}
