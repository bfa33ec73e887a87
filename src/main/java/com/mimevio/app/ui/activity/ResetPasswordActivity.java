/*
 * Password reset screen that names its case ResetCase and sets the activity_register layout
 * through AbsCaseActivity hooks, sharing that layout with registration.
 */
package com.mimevio.app.ui.activity;

import com.mimevio.app.R;

public class ResetPasswordActivity extends AbsCaseActivity {

	@Override
	protected String getCaseName() {
		return "ResetCase";
	}

	@Override
	protected void onCreate() {
		setContentView(R.layout.activity_register);
	}

}
