/*
 * Checks the share text that ShareService builds, both from a product page opened in
 * GeneralWebActivity and through direct calls to shareSubject and generalShare. Every assertion
 * reads the fields shareContent, shareUrl and shareTitle, which the service keeps from its latest
 * share. Each check therefore sees only the call just made.
 */
package com.mimevio.app.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.mimevio.app.AppTestCase;
import com.mimevio.app.R;
import com.mimevio.app.ui.activity.GeneralWebActivity;
import com.raldavel.app.App;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ShareServiceTest extends AppTestCase {

	@Test
	public void productScreenSharesWithPriceText() throws Exception {
		loadConfig();
		Bundle extras = new Bundle();
		extras.putString(GeneralWebActivity.GENERAL_WEB_URL, service(IConfigService.class).getWebAppHost()
				+ "/forMimevioApp/product/pid?ProductId=p501");
		// Screen type 1 marks a product page, whose share button uses the price template instead
		// of plain text.
		extras.putInt(GeneralWebActivity.GENERAL_SCREEN_TYPE, 1);
		extras.putString(GeneralWebActivity.SHARE_TITLE, "Handbag");
		extras.putString(GeneralWebActivity.SHARE_URL, "http://s.example/p501");
		extras.putString(GeneralWebActivity.SHARE_PRICE, "120");
		GeneralWebActivity web = Robolectric.buildActivity(GeneralWebActivity.class, new Intent().putExtras(extras))
				.setup().get();
		web.findViewById(R.id.titlebar_right_share_rl).performClick();
		// The share runs through work posted to the main looper; idling lets it finish and show
		// the success toast asserted below.
		shadowOf(Looper.getMainLooper()).idle();
		// The service comes from the AppTestCase registry and is cast to the concrete class to
		// reach its share fields.
		ShareService share = (ShareService) service(IShareService.class);
		// The price string "120" comes out with two decimals, as 120.00, inside the template.
		assertEquals("我在Mimevio发现了Handbag，只要￥120.00，快来看看！", share.shareContent);
		assertEquals("http://s.example/p501", share.shareUrl);
		assertEquals(web.getString(R.string.share_succ_tip),
				((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
	}

	@Test
	public void shareTextRules() throws Exception {
		loadConfig();
		ShareService share = (ShareService) service(IShareService.class);
		// no price: the price is left out; a price that is no number: the plain title
		share.shareSubject(App.get(), "Scarf", null, "u", null);
		assertEquals("我在Mimevio发现了Scarf，只要￥，快来看看！", share.shareContent);
		share.shareSubject(App.get(), "Scarf", null, "u", "n/a");
		assertEquals("Scarf", share.shareContent);
		// a page's general share uses its own tip and title, no template
		share.generalShare(App.get(), "Scarf", "Look at this", null, "u");
		assertEquals("Look at this", share.shareContent);
		assertEquals("Scarf", share.shareTitle);
	}
}
