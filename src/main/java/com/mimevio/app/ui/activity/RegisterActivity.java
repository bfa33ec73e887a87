/*
 * Registration screen whose own code only names its case, RegisterCase, and sets the
 * activity_register layout through AbsCaseActivity hooks.
 */
package com.mimevio.app.ui.activity;

import com.mimevio.app.R;

public class RegisterActivity extends AbsCaseActivity {

	@Override
	protected String getCaseName() {
		return "RegisterCase";
	}

	@Override
	protected void onCreate() {
		setContentView(R.layout.activity_register);
	}
}
