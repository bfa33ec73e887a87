/*
 * Root of the password reset flow: it owns the card outlet that each of its three step cases adds
 * a plug to, and creates those cases in step order. On attach it binds the outlet to the fragment
 * manager before showing the phone step. Back presses and request results go to whichever step is
 * active.
 */
package com.mimevio.app.cases.reset;

import android.content.Intent;

import com.raldavel.app.Case;
import com.raldavel.app.CaseActivity;
import com.raldavel.holder.FragmentManagerHolder;
import com.raldavel.outlet.card.FragmentCardOutlet;
import com.mimevio.app.R;

public class ResetCase extends Case<CaseActivity> {
    FragmentCardOutlet resetOutlet = new FragmentCardOutlet(R.id.flRegisterContainer);

    @Override
    public void onCreate() {
        addOutlet("outlet://reset-container", resetOutlet);
        addCase(new ResetPhoneCase(this));
        addCase(new InvalidateResetCase(this));
        addCase(new ResetSuccessCase(this));
    }

    public ResetCase(String name) {
        super(name);
    }

    @Override
    public void onAttach(CaseActivity target) {
        resetOutlet.attach(FragmentManagerHolder.get(this));
        getCase(ResetPhoneCase.class.getName()).run();
    }

    @Override
    public boolean onBack() {
        return getActiveCase() != null ? getActiveCase().onBack() : false;
    }
    
    public void onReqBack(int requestCode, int resultCode, Intent data) {
        getActiveCase().onReqBack(requestCode, resultCode, data);
    }

}
