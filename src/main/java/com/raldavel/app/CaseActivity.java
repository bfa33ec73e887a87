package com.raldavel.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * An activity that hosts the top-level case registered under getCaseName(). The case is attached
 * after the subclass has set its content view in onCreate(), and gets Back and activity results.
 */
public abstract class CaseActivity extends FragmentActivity {

	private ICase<?> hostedCase;

	protected abstract String getCaseName();

	/**
	 * Sets the content view; runs before the case is attached.
	 */
	protected void onCreate() {
	}

	public ICase<?> getCase() {
		return hostedCase;
	}

	/**
	 * The fragments of a previous instance (after a rotation) are not restored: the case outlives
	 * the activity and shows its fragments again when attached.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(null);
		hostedCase = App.get().getCase(getCaseName());
		onCreate();
		((Case<CaseActivity>) hostedCase).attach(this);
	}

	@Override
	public void onBackPressed() {
		if (!hostedCase.onBack()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		hostedCase.onReqBack(requestCode, resultCode, data);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onDestroy() {
		super.onDestroy();
		((Case<CaseActivity>) hostedCase).detach(this);
	}
}
