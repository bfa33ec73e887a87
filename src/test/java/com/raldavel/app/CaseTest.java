/*
 * Checks the case framework through real activities driven by Robolectric. Each case activity
 * exposes a root ICase that attaches to the activity, and its sub-cases attach to fragments in the
 * activity's containers. Tab clicks, Back presses and activity results are routed to the cases. A
 * case outlives its activity across recreation and destruction and reattaches to the next one.
 * Hidden tabs keep their fragment and view. The helpers at the end open activities and find the
 * tab bar and the current card by layout position, so they depend on the layout structure.
 */
package com.raldavel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.mimevio.app.AppTestCase;
import com.mimevio.app.OutletNames;
import com.mimevio.app.R;
import com.mimevio.app.ReqCodes;
import com.mimevio.app.cases.home.FlashSalesCase;
import com.mimevio.app.cases.home.GlobalSalesCase;
import com.mimevio.app.cases.register.InvalidateCase;
import com.mimevio.app.cases.register.RegisterPhoneCase;
import com.mimevio.app.cases.reset.ResetPhoneCase;
import com.mimevio.app.ui.activity.HomeActivity;
import com.mimevio.app.ui.activity.RegisterActivity;
import com.mimevio.app.ui.activity.ResetPasswordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class CaseTest extends AppTestCase {

	@Test
	public void caseActivitiesHandTheirScreenBackAndResultsToTheirCases() throws Exception {
		// The home screen's tabs need the config loaded before the activity opens.
		loadConfig();
		HomeActivity home = open(HomeActivity.class).get();
		ICase<?> homeCase = home.getCase();
		assertSame(home, homeCase.getAttachedObject());
		// The tab bar holds four tabs, and the first one starts selected.
		assertEquals(4, tabBar(home).getChildCount());
		assertTrue(tab(home, 0).isSelected());
		tab(home, 1).performClick();
		// getCase looks a sibling up by class name; the tab click made GlobalSalesCase the active
		// case.
		assertSame(homeCase.getCase(GlobalSalesCase.class.getName()), homeCase.getActiveCase());
		assertTrue(tab(home, 1).isSelected() && !tab(home, 0).isSelected());
		// a cancelled login comes back to HomeCase, which shows the first tab
		home.onActivityResult(ReqCodes.LOGIN_FOR_HOME, Activity.RESULT_CANCELED, null);
		assertSame(homeCase.getCase(FlashSalesCase.class.getName()), homeCase.getActiveCase());
		assertTrue(tab(home, 0).isSelected());
		// Back goes to HomeCase, which asks first
		home.onBackPressed();
		// The exit dialog is shown through the main looper, so it is drained before the latest
		// dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(home.getString(R.string.global_exit_tip),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		// The activity stays open because HomeCase only asked, and nothing has answered the
		// dialog.
		assertFalse(home.isFinishing());

		RegisterActivity register = open(RegisterActivity.class).get();
		ICase<?> phone = register.getCase().getActiveCase();
		assertTrue(phone instanceof RegisterPhoneCase);
		// The phone step's attached object is the Fragment shown in flRegisterContainer.
		Fragment phoneCard = (Fragment) phone.getAttachedObject();
		assertSame(phoneCard, card(register));
		// a step finds its sibling through RegisterCase; the next card replaces it
		phone.getCase(InvalidateCase.class.getName()).run();
		ICase<?> code = register.getCase().getActiveCase();
		assertTrue(code instanceof InvalidateCase);
		// The code step now owns the card in the container.
		assertSame(card(register), code.getAttachedObject());
		// The replaced step is detached and its fragment removed, not merely hidden.
		assertNull(phone.getAttachedObject());
		assertFalse(phoneCard.isAdded());
		register.onBackPressed();
		// Back from the code step finishes the activity rather than returning to the phone step.
		assertTrue(register.isFinishing());

		// the phone step leaves Back to the activity
		ResetPasswordActivity reset = open(ResetPasswordActivity.class).get();
		assertTrue(reset.getCase().getActiveCase() instanceof ResetPhoneCase);
		assertSame(card(reset), reset.getCase().getActiveCase().getAttachedObject());
		reset.onBackPressed();
		assertTrue(reset.isFinishing());
	}

	@Test
	public void caseOutlivesItsActivityAndShowsAgainOnTheNext() throws Exception {
		// The controller is kept so the test can recreate and destroy this activity.
		ActivityController<RegisterActivity> first = open(RegisterActivity.class);
		ICase<?> registerCase = first.get().getCase();
		// The cast to Case reaches isActive and getOutlet, which ICase does not offer here.
		Case<?> phone = (Case<?>) registerCase.getCase(RegisterPhoneCase.class.getName());
		assertSame(registerCase.getActiveCase(), phone);
		assertTrue(phone.isActive());
		assertTrue(phone.getOutlet(OutletNames.REGISTER_MAIN_CONTAINER) instanceof com.raldavel.outlet.card.FragmentCardOutlet);
		// An outlet name the case has no container for resolves to null.
		assertNull(phone.getOutlet(OutletNames.HOME_CONTAINER));
		ICase<?> code = registerCase.getCase(InvalidateCase.class.getName());
		code.run();
		// Running the code step deactivates the phone step.
		assertFalse(phone.isActive());

		// a rotation: the same case is attached to the new activity and starts at the phone step
		first.recreate();
		// Recreation hands the same root case to the new activity instance.
		assertSame(registerCase, first.get().getCase());
		assertSame(first.get(), registerCase.getAttachedObject());
		assertSame(phone, registerCase.getActiveCase());
		assertSame(card(first.get()), phone.getAttachedObject());
		// The code step stays detached; only the phone step gets a card again.
		assertNull(code.getAttachedObject());

		first.pause().stop().destroy();
		// Destroying the activity detaches both the root case and its active step.
		assertNull(registerCase.getAttachedObject());
		assertNull(phone.getAttachedObject());
		RegisterActivity second = open(RegisterActivity.class).get();
		assertSame(registerCase, second.getCase());
		// A fresh activity of the same class gets the same case back and attaches the phone step
		// to its card.
		assertSame(card(second), phone.getAttachedObject());
	}

	@Test
	public void hiddenTabKeepsItsFragmentAndCase() throws Exception {
		loadConfig();
		HomeActivity home = open(HomeActivity.class).get();
		Case<?> flash = (Case<?>) home.getCase().getCase(FlashSalesCase.class.getName());
		Case<?> global = (Case<?>) home.getCase().getCase(GlobalSalesCase.class.getName());
		Fragment flashTab = (Fragment) flash.getAttachedObject();
		View flashPage = flashTab.getView();
		// The global tab's case has nothing attached until its tab is first shown.
		assertFalse(global.isAttached());

		tab(home, 1).performClick();
		Fragment globalTab = (Fragment) global.getAttachedObject();
		// Switching tabs hides the previous fragment while keeping it added.
		assertTrue(flashTab.isAdded() && flashTab.isHidden() && !globalTab.isHidden());
		assertSame(flashTab, flash.getAttachedObject());
		assertTrue(global.isActive() && !flash.isActive());

		tab(home, 0).performClick();
		assertSame(flashTab, flash.getAttachedObject());
		// The identical View shows that the page was not rebuilt when the tab came back.
		assertSame(flashPage, flashTab.getView());
		assertTrue(!flashTab.isHidden() && globalTab.isHidden());
		assertSame(globalTab, global.getAttachedObject());
		assertTrue(flash.isActive() && !global.isActive());
	}

	private static <A extends Activity> ActivityController<A> open(Class<A> activity) {
		// setup drives the activity through create, start and resume; the Intent names the class
		// explicitly.
		return Robolectric.buildActivity(activity, new Intent(App.get(), activity)).setup();
	}

	private static ViewGroup tabBar(HomeActivity home) {
		// The tab bar is child 1 of the first child of flHomeContainer; a change to that layout
		// breaks this lookup.
		ViewGroup root = (ViewGroup) ((ViewGroup) home.findViewById(R.id.flHomeContainer)).getChildAt(0);
		return (ViewGroup) root.getChildAt(1);
	}

	private static View tab(HomeActivity home, int index) {
		return tabBar(home).getChildAt(index);
	}

	private static Fragment card(FragmentActivity activity) {
		// Both RegisterActivity and ResetPasswordActivity show their step cards in
		// flRegisterContainer.
		return activity.getSupportFragmentManager().findFragmentById(R.id.flRegisterContainer);
	}
}
