package com.mimevio.app.cases.register;

import android.content.Intent;

import com.raldavel.app.Case;
import com.raldavel.app.CaseActivity;
import com.raldavel.holder.FragmentManagerHolder;
import com.raldavel.outlet.card.FragmentCardOutlet;
import com.mimevio.app.R;

public class RegisterCase extends Case<CaseActivity> {

	FragmentCardOutlet registerOutlet;

	public RegisterCase(String name) {
		super(name);

		registerOutlet = new FragmentCardOutlet(R.id.flRegisterContainer);
	}

	@Override
	public void onCreate() {

		this.addOutlet("outlet://register-container", registerOutlet);
		this.addCase(new RegisterPhoneCase(this));
		this.addCase(new InvalidateCase(this));
		this.addCase(new RegisterUserInfoCase(this));
	}

	@Override
	public void onAttach(CaseActivity target) {

		registerOutlet.attach(FragmentManagerHolder.get(this));
		((RegisterPhoneCase) getCase(RegisterPhoneCase.class.getName())).run();
	}

	@Override
	public boolean onBack() {
		// With no active child case, back is reported as not handled.
		return getActiveCase() != null ? getActiveCase().onBack() : false;
	}
	
	@Override 
	public void onReqBack(int requestCode, int resultCode, Intent data) { 
		// Activity results, such as the avatar picker's, are forwarded to whichever child case is
		// active.
		getActiveCase().onReqBack(requestCode, resultCode, data); 
	}
}
