/*
 * Exercises the contacts list, the chat screen and push handling against the in-process test
 * backend. Helpers log in u1001, post messages as other users straight to the backend's HTTP API
 * and open ConversationActivity with the extras ContactsActivity would pass. They also feed Getui
 * pass-through broadcasts into the app. Tests then idle the main looper until the UI, the local
 * talk database read by stored, or the backend reaches the expected state. The payload's type and
 * user id decide whether a push changes counts, refreshes a chat or posts a notification.
 */
package com.mimevio.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mimevio.app.AppTestCase;
import com.mimevio.app.R;
import com.mimevio.app.models.Contact;
import com.mimevio.app.models.Conversation;
import com.mimevio.app.services.IQtyService;
import com.mimevio.app.services.IUserInfoService;
import com.mimevio.app.services.talk.ITalkDatabaseService;
import com.mimevio.backend.BackendServer;
import com.raldavel.app.App;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

public class ChatTest extends AppTestCase {

	/** Calls the backend's API as the given user, as that user's app would; returns the reply. */
	static String call(String path, String userId, String token, String json) throws Exception {
		// The user id and token travel in the query string and the JSON goes in the body;
		// setDoOutput(true) makes HttpURLConnection send a POST.
		HttpURLConnection c = (HttpURLConnection) new URL(BackendServer.HOST + path + "?UserId=" + userId
				+ "&AccessToken=" + token).openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(json.getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		// The \A delimiter matches only at the start of input, so next() returns the whole reply
		// as one token. An empty reply would make it throw.
		String reply = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return reply;
	}

	static void sendAs(String userId, String token, String toId, String text) throws Exception {
		// The JSON is concatenated with no escaping, so the text must not contain quotes or
		// backslashes. A reply without "Code":200 fails the test.
		assertTrue(call("/api/talk/sendmessage", userId, token, "{\"FromUserId\":\"" + userId + "\",\"ToUserId\":\""
				+ toId + "\",\"Message\":\"" + text + "\"}").contains("\"Code\":200"));
	}

	/** Alice logged in as LoginActivity leaves her: id, token and name (ProfileInfo). */
	static void logInAlice() throws Exception {
		loadConfig();
		logIn("u1001", "tok-alice");
		service(IUserInfoService.class).setUserName("alice");
	}

	static List<Conversation> stored(String contactId) {
		// Reads up to 1000 rows from offset 0, enough for the at most 104 messages any test
		// stores. The tests treat index 0 as the newest message.
		return service(ITalkDatabaseService.class).getConversation(contactId, 0, 1000);
	}

	/** An intent for the chat with this contact, with the extras ContactsActivity gives. */
	static Intent chatWith(String contactId, String contactName) {
		return new Intent(App.get(), ConversationActivity.class).putExtra("extra://contact_id", contactId)
				.putExtra("extra://contact_name", contactName).putExtra("extra://contact_url", "");
	}

	/** The chat with lily_shop, opened as ContactsActivity opens it. */
	static ConversationActivity openChatWithLily() throws Exception {
		ConversationActivity conv = Robolectric.buildActivity(ConversationActivity.class, chatWith("u2001", "lily_shop"))
				.setup().get();
		// The chat counts as ready once loading is over and at least one message is shown; the
		// seeded history with u2001 makes the count non-zero.
		idleUntil(() -> !conv.loading && conv.nativeDataSource.getItemCount() > 0);
		return conv;
	}

	/** The row of the chat list whose view of this id shows this text, once laid out. */
	static View row(ListView lv, String text) {
		return row(lv, R.id.tvContent, text);
	}

	/**
	 * Only the children currently laid out are searched, so a row scrolled off screen is not found
	 * and null is returned.
	 */
	static View row(ListView lv, int id, String text) {
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView tv = lv.getChildAt(i).findViewById(id);
			if (tv != null && text.equals(tv.getText().toString()))
				return lv.getChildAt(i);
		}
		return null;
	}

	static void send(ConversationActivity conv, String text) {
		((EditText) conv.findViewById(R.id.etChatContent)).setText(text);
		conv.findViewById(R.id.tvSendBtn).performClick();
	}

	/** Delivers a broadcast to GetuiReceiver as the Getui service does. */
	static void receive(Intent intent) {
		// The action and package aim the broadcast at the app's push receiver. Idling afterwards
		// lets the receiver's main-thread work complete before the caller asserts.
		intent.setAction("com.igexin.sdk.action.mimevioPushAppId").setPackage(App.get().getPackageName());
		App.get().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A pass-through payload (server.md section 7); with a Talk from lily_shop to alice for type 3. */
	static void push(int type, String userId, String text) throws Exception {
		push(type, userId, text, "u2001", "lily_shop");
	}

	/** The same with a Talk from another sender; the URL ends with the text. */
	static void push(int type, String userId, String text, String fromId, String fromName) throws Exception {
		// Fixed counts 1 to 5 fill PushQty. The Talk's session id is "u1001_" plus the sender and
		// its ToUserId stays u1001 whatever UserId says. The current time makes each pushed talk
		// the newest.
		String json = "{\"UserId\":\"" + userId + "\",\"Title\":\"" + text + "\",\"Type\":" + type
				+ ",\"strURL\":\"" + BackendServer.HOST + "/forMimevioApp/hot?t=" + text + "\",\"shareStr\":\"share\""
				+ ",\"PushQty\":{\"CommentQty\":1,\"OrderQty\":2,\"TalkQty\":3,\"ActivityRoomQty\":4,\"CartQty\":5}"
				+ ",\"Talk\":{\"UserSessionId\":\"u1001_" + fromId + "\",\"FromUserId\":\"" + fromId
				+ "\",\"FromUserLoginId\":\"" + fromName + "\""
				+ ",\"FromUserLogoUrl\":\"\",\"ToUserId\":\"u1001\",\"LastMessage\":\"" + text + "\",\"UnReadMessageCount\":1"
				+ ",\"LongLastPostTime\":" + System.currentTimeMillis() + "}}";
		// Action 10001 carries the payload bytes of a pass-through message, while 10002 in a test
		// below carries the client id.
		receive(new Intent().putExtra("action", 10001).putExtra("payload", json.getBytes("UTF-8")));
	}

	static ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) App.get().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	static Intent tapIntent(Notification n) {
		// The notification's tap target is a PendingIntent; its shadow hands back the Intent it
		// wraps.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	@Test
	public void listsSessionsOpensOneAndSendsAMessage() throws Exception {
		logInAlice();
		sendAs("u1002", "tok-bob", "u1001", "Hi alice");

		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		ListView lvContacts = contacts.findViewById(R.id.lvContacts);
		// Two sessions: the fresh one from u1002 and the seeded session with u2001, which sits at
		// position 1.
		idleUntil(() -> lvContacts.getAdapter().getCount() == 2);
		Contact lily = (Contact) lvContacts.getAdapter().getItem(1);
		assertEquals("lily_shop", lily.getContactName());
		assertEquals("Please pay within two days.", lily.getContent());
		assertEquals(1, lily.getUnReadNum());

		// Drains the guide started for result, so the following getNextStartedActivity returns the
		// chat launched by the click.
		shadowOf(contacts).getNextStartedActivityForResult(); // the one-time guide
		shadowOf(lvContacts).performItemClick(1);
		Intent intent = shadowOf(contacts).getNextStartedActivity();
		// Opening a session clears its unread count in the local database before the chat screen
		// is even built.
		assertEquals(0, service(ITalkDatabaseService.class).getAllContacts().get(1).getUnReadNum());

		ConversationActivity conv = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
		idleUntil(() -> stored("u2001").size() == 3);
		ListView lv = conv.findViewById(R.id.lvChatList);
		idleUntil(() -> row(lv, "Please pay within two days.") != null);
		assertTrue(row(lv, R.id.tvOrderId, "Order no. T1001") != null); // the card of m2's order

		send(conv, "When will it ship?");
		// Item 0 is the newest message. A sent message shows SENDING at once and turns NORMAL
		// after the backend accepts it.
		Conversation sent = conv.nativeDataSource.getItem(0);
		assertEquals(Conversation.STATE_SENDING, sent.getState());
		idleUntil(() -> sent.getState() == Conversation.STATE_NORMAL);
		// The backend already holds one earlier message from u1001 to u2001, so the new one is at
		// index 1.
		assertEquals("When will it ship?", backend.messages("u1001", "u2001").get(1));
		assertEquals("When will it ship?", stored("u2001").get(0).getContent());
		assertEquals(Conversation.STATE_NORMAL, stored("u2001").get(0).getState());
	}

	@Test
	public void newConversationPushFetchesTheMessageIntoTheOpenChat() throws Exception {
		logInAlice();
		ConversationActivity conv = openChatWithLily();
		sendAs("u2001", "tok-lily", "u1001", "It ships tomorrow");

		push(3, "u1001", "It ships tomorrow");
		// The push itself only signals; the open chat fetches the message from the backend, which
		// is why sendAs posts it there first.
		idleUntil(() -> "It ships tomorrow".equals(conv.nativeDataSource.getItem(0).getContent()));
		assertEquals("It ships tomorrow", stored("u2001").get(0).getContent());
		Contact lily = service(ITalkDatabaseService.class).getAllContacts().get(0);
		assertEquals("It ships tomorrow", lily.getContent());
		// With the chat open, the contact's unread count stays at 0 and no notification is posted.
		assertEquals(0, lily.getUnReadNum());
		assertEquals(0, notifications().size());
	}

	@Test
	public void newIntentForAnotherContactDropsThePendingOrder() throws Exception {
		logInAlice();
		Intent toLily = chatWith("u2001", "lily_shop")
				.putExtra(ConversationActivity.EXTRA_CONTACT_SERIAL_ORDER, "{\"OrderId\":\"T1001\"}");
		ActivityController<ConversationActivity> chat = Robolectric.buildActivity(ConversationActivity.class, toLily).setup();
		// Switches the open screen to u1002; the order attached by the first intent must not
		// follow the new contact.
		chat.newIntent(chatWith("u1002", "bob"));
		ConversationActivity conv = chat.get();
		assertEquals(1, ((ListView) conv.findViewById(R.id.lvChatList)).getHeaderViewsCount());
		send(conv, "Hello bob");
		idleUntil(() -> stored("u1002").size() == 1 && stored("u1002").get(0).getState() == Conversation.STATE_NORMAL);
		// A null attachment on the message to u1002 shows that the pending order was dropped with
		// the switch.
		assertNull(stored("u1002").get(0).getAttach());
	}

	@Test
	public void countPushesOnlyForTheLoggedInUserAndClientIdStored() throws Exception {
		// A client-id broadcast is stored in settings even though nobody is logged in.
		receive(new Intent().putExtra("action", 10002).putExtra("clientid", "cid-42"));
		assertEquals("cid-42", App.get().getSettings().getStringProperty("settings://getui_client_id", null));

		IQtyService qty = service(IQtyService.class);
		// With no user logged in, a count push leaves the order count at 0.
		push(2, "u1001", "order");
		assertEquals(0, qty.getOrderQty());
		logInAlice();
		// The push names u1002 while u1001 is logged in, so it is ignored.
		push(7, "u1002", "cart");
		assertEquals(0, qty.getCartQty());
		// A type 1 push copies the order and cart counts from PushQty, 2 and 5. The live count
		// stays 0 until a type 5 push brings ActivityRoomQty, 4.
		push(1, "u1001", "comment");
		assertEquals(2, qty.getOrderQty());
		assertEquals(5, qty.getCartQty());
		assertEquals(6, qty.getSelfTotal());
		assertEquals(0, qty.getMyLiveQty());
		push(5, "u1001", "liked");
		assertEquals(4, qty.getMyLiveQty());
		// None of the count pushes above posts a notification.
		assertEquals(0, notifications().size());
	}

	@Test
	public void notificationsFollowTypeUserAndSwitch() throws Exception {
		logInAlice();
		ActivityController<ContactsActivity> contacts = Robolectric.buildActivity(ContactsActivity.class).setup();
		ListView lv = contacts.get().findViewById(R.id.lvContacts);
		idleUntil(() -> lv.getAdapter().getCount() == 1);
		sendAs("u2001", "tok-lily", "u1001", "Are you there?");
		// While the contacts screen is alive, a chat push updates the stored contact instead of
		// notifying.
		push(3, "u1001", "Are you there?");
		assertEquals(0, notifications().size());
		assertEquals("Are you there?", service(ITalkDatabaseService.class).getAllContacts().get(0).getContent());

		// Once the contacts screen is destroyed, chat pushes notify. Each sender gets one
		// notification whose id is the hashCode of the sender's name.
		contacts.pause().stop().destroy();
		push(3, "u1001", "Hello again");
		push(3, "u1001", "Hi from bob", "u1002", "bob");
		Intent tap = tapIntent(notifications().getNotification("lily_shop".hashCode()));
		assertEquals(ConversationActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("u2001", tap.getStringExtra("extra://contact_id"));
		assertEquals("u1002", tapIntent(notifications().getNotification("bob".hashCode())).getStringExtra("extra://contact_id"));
		((NotificationManager) App.get().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// A chat push addressed to another user posts nothing.
		push(3, "u1002", "not yours");
		assertEquals(0, notifications().size());

		// A type 6 push opens SplashActivity when tapped and is keyed by the hash of its title.
		push(6, "u1001", "Sale");
		assertEquals(SplashActivity.class.getName(),
				tapIntent(notifications().getNotification("Sale".hashCode())).getComponent().getClassName());
		// Two type 9 pushes keep separate notifications because their titles differ, and each
		// opens its own URL in GeneralWebActivity.
		push(9, "u1001", "Picks");
		push(9, "u1001", "Deals");
		tap = tapIntent(notifications().getNotification("Picks".hashCode()));
		assertEquals(GeneralWebActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(BackendServer.HOST + "/forMimevioApp/hot?t=Picks", tap.getStringExtra("extra://web_url"));
		assertEquals(BackendServer.HOST + "/forMimevioApp/hot?t=Deals",
				tapIntent(notifications().getNotification("Deals".hashCode())).getStringExtra("extra://web_url"));

		((NotificationManager) App.get().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// With the push switch off, types 3, 6 and 8 stay silent, but the type 9 push below still
		// posts.
		App.get().getSettings().setProperty("settings://is_push_notificationS", false);
		push(3, "u1001", "muted chat");
		push(6, "u1001", "muted sale");
		push(8, "u1001", "muted alarm");
		assertEquals(0, notifications().size());
		push(9, "u1001", "Picks");
		assertEquals(1, notifications().size());
	}

	@Test
	public void failedMessageIsResent() throws Exception {
		logInAlice();
		ConversationActivity conv = openChatWithLily();
		ListView lv = conv.findViewById(R.id.lvChatList);
		// A token the backend rejects makes the send fail without reaching the backend's message
		// list.
		service(IUserInfoService.class).setAccessToken("tok-expired");
		send(conv, "Still there?");
		idleUntil(() -> conv.nativeDataSource.getItem(0).getState() == Conversation.STATE_FAIL);
		idleUntil(() -> row(lv, "Still there?") != null);
		View failed = row(lv, "Still there?");
		assertEquals(View.VISIBLE, failed.findViewById(R.id.ivChatStatusFailTip).getVisibility());
		assertEquals(Conversation.STATE_FAIL, stored("u2001").get(0).getState());
		assertEquals(1, backend.messages("u1001", "u2001").size());

		service(IUserInfoService.class).setAccessToken("tok-alice");
		// Tapping the content of the failed row resends the same item rather than adding a new
		// one.
		failed.findViewById(R.id.tvContent).performClick();
		Conversation resent = conv.nativeDataSource.getItem(0);
		assertEquals(Conversation.STATE_SENDING, resent.getState());
		idleUntil(() -> resent.getState() == Conversation.STATE_NORMAL);
		assertEquals("Still there?", backend.messages("u1001", "u2001").get(1));
		// The resend updates the stored row in place: the three earlier rows plus this one make 4.
		assertEquals(4, stored("u2001").size());
		assertEquals(Conversation.STATE_NORMAL, stored("u2001").get(0).getState());
	}

	@Test
	public void historyIsPagedByTimeAsTheListScrollsUp() throws Exception {
		logInAlice();
		// Posts 101 messages, "n0" to "n100", as u2001.
		for (int i = 0; i <= 100; i++)
			sendAs("u2001", "tok-lily", "u1001", "n" + i);
		ConversationActivity conv = openChatWithLily();
		// the server's newest 100 are stored, the newest page of them shown
		assertEquals(100, stored("u2001").size());
		assertEquals(15, conv.nativeDataSource.getItemCount());
		assertEquals("n100", conv.nativeDataSource.getItem(0).getContent());

		// pages of 15 from the local store, then the server's messages before the eldest stored one
		ListView lv = conv.findViewById(R.id.lvChatList);
		// Each scroll step waits for the next count. Local pages of 15 reach 90, then the last 10
		// stored rows give 100. The backend then adds the 4 older messages, "n0" and three seeded
		// ones, for 104.
		for (int count : new int[] { 30, 45, 60, 75, 90, 100, 104 }) {
			// Eight drags per step bring the list's top into view so that the next page is
			// requested.
			for (int i = 0; i < 8; i++)
				dragDown(lv);
			idleUntil(() -> conv.nativeDataSource.getItemCount() == count);
		}
		assertEquals(104, stored("u2001").size());
		assertEquals("n1", conv.nativeDataSource.getItem(99).getContent());
		assertEquals("n0", conv.nativeDataSource.getItem(100).getContent());
		assertEquals("Is the handbag in stock?", conv.nativeDataSource.getItem(103).getContent());
	}

	@Test
	public void contactsGuideOnceAndHidingAContact() throws Exception {
		logInAlice();
		sendAs("u1002", "tok-bob", "u1001", "Hi alice");
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		// The first opening of the contacts screen starts the guide for result; tapping its
		// container closes it.
		Intent guide = shadowOf(contacts).getNextStartedActivityForResult().intent;
		ContactsGuideActivity guideActivity = Robolectric.buildActivity(ContactsGuideActivity.class, guide).setup().get();
		guideActivity.findViewById(R.id.rlChatGuideContainer).performClick();
		assertTrue(guideActivity.isFinishing());

		ListView lv = contacts.findViewById(R.id.lvContacts);
		idleUntil(() -> lv.getAdapter().getCount() == 2);
		// With an expired token, hiding fails: a toast names the contact and the list keeps both
		// rows.
		service(IUserInfoService.class).setAccessToken("tok-expired");
		hide(lv, 1);
		idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Could not hide the conversation with lily_shop",
				((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		assertEquals(2, lv.getAdapter().getCount());

		service(IUserInfoService.class).setAccessToken("tok-alice");
		hide(lv, 1);
		idleUntil(() -> lv.getAdapter().getCount() == 1);
		assertEquals("bob", ((Contact) lv.getAdapter().getItem(0)).getContactName());
		// After a successful hide, the backend's session list no longer contains u2001.
		String sessions = call("/api/talk/getmessagesessionlistbyids", "u1001", "tok-alice", "{}");
		assertFalse(sessions.contains("u2001"));

		ContactsActivity again = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		// A second contacts screen starts no guide, so the guide is shown only once.
		assertNull(shadowOf(again).getNextStartedActivityForResult());
	}

	/** A finger drags the list down by 400 px, then rests and lifts: the list scrolls up and goes idle. */
	static void dragDown(ListView lv) {
		// All events share the down time t. The moves are 50 ms and 50 px apart, ending at y 420 =
		// 20 + 8 × 50. The lift at t + 2000 comes at that same spot.
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 20, 0));
		for (int i = 1; i <= 8; i++)
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, 50, 20 + 50 * i, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 50, 420, 0));
	}

	/** Long-press on a contact, then the dialog's only item, "hide". */
	static void hide(ListView lv, int position) {
		// Calls the long-click listener directly, with the position also passed as the row id.
		// Child index equals adapter position only while the list's first row is on screen.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
	}
}
