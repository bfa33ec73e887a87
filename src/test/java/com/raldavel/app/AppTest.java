/*
 * Exercises the app-wide services that App provides. JSON requests through IJsonService answer on
 * the main looper, and a failed request answers with null. App.inject fills annotated fields,
 * inherited ones included. Settings values persist by store name. Messages sent from any thread
 * reach every handler of their topic on the main thread. HttpHelper.getFullUrl URL-encodes query
 * parameters. The tests reach services through AppTestCase helpers and mostly need no particular
 * order, but the JSON test calls loadConfig and logIn before its request.
 */
package com.raldavel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.res.Resources;
import android.os.Looper;
import android.os.PowerManager;

import com.mimevio.app.AppTestCase;
import com.mimevio.app.services.IConfigService;
import com.mimevio.app.services.IUserInfoService;
import com.mimevio.backend.BackendServer;
import com.raldavel.data.Settings;
import com.raldavel.event.IEventHandler;
import com.raldavel.message.IMessageHandler;
import com.raldavel.message.Message;
import com.raldavel.service.IAsyncTaskService;
import com.raldavel.service.IJsonService;
import com.raldavel.service.IJsonService.JsonEventArgs;
import com.raldavel.service.IMessageService;
import com.raldavel.service.IUITaskService;
import com.raldavel.util.HttpHelper;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class AppTest extends AppTestCase {

	@Test
	public void jsonRequestCarriesTheAppParametersAndAnswersOnTheMainThread() throws Exception {
		loadConfig();
		logIn("u1001", "tok-alice");
		final List<String> answers = new ArrayList<String>();
		IEventHandler<JsonEventArgs> handler = new IEventHandler<JsonEventArgs>() {
			@Override
			public void process(Object sender, JsonEventArgs args) {
				// The assertion runs inside the callback, so a response delivered on any other
				// thread fails there.
				assertSame(Looper.getMainLooper(), Looper.myLooper());
				answers.add(args.getResponse());
			}
		};
		// the backend answers ProfileInfo only to the UserId and AccessToken YmtHttpService adds
		service(IJsonService.class).get(service(IConfigService.class).getProfileInfoUrl(), null, handler);
		// The handler is asynchronous, so the test waits on the answer count before reading the
		// list; the second request waits for a count of 2 the same way.
		idleUntil(() -> answers.size() == 1);
		// The response is passed as the assertion message, so a failure prints the body.
		assertTrue(answers.get(0), answers.get(0).contains("\"Code\":200") && answers.get(0).contains("alice"));
		// a request that fails still reaches its handler, with no response
		service(IJsonService.class).get(BackendServer.HOST + "/uploads/none", null, handler);
		idleUntil(() -> answers.size() == 2);
		assertNull(answers.get(1));
	}

	/**
	 * These fields sit in a superclass to check that inject walks up the class chain and not only
	 * Target's own fields.
	 */
	static class Base {
		@Inject
		IMessageService messageService;
		@Inject
		Settings settings;
	}

	static class Target extends Base {
		@Inject
		IUITaskService uiTask;
		@Inject
		NotificationManager notifier;
		@Inject
		PowerManager powerManager;
		@Inject
		Resources resources;
		@Inject
		Map<String, String> unknown = Collections.emptyMap();
		IJsonService notInjected;
	}

	@Test
	public void injectFillsInheritedServiceSettingsAndSystemFields() {
		Target target = new Target();
		App.get().inject(target);
		assertSame(service(IMessageService.class), target.messageService);
		assertSame(App.get().getSettings(), target.settings);
		assertSame(service(IUITaskService.class), target.uiTask);
		// System services are only checked for presence, not identity.
		assertNotNull(target.notifier);
		assertNotNull(target.powerManager);
		assertSame(App.get().getResources(), target.resources);
		assertSame(Collections.emptyMap(), target.unknown);
		assertNull(target.notInjected);
	}

	@Test
	public void settingsKeepTypedValuesByStoreName() {
		Settings settings = App.get().getSettings();
		settings.setProperty("b", true);
		settings.setProperty("i", 7);
		settings.setProperty("s", "x");
		// A second Settings on the same store name sees values written through the first, so the
		// values live in the store and not in the object.
		Settings again = new Settings(App.get(), App.SETTINGS_NAME);
		assertTrue(again.getBooleanProperty("b", false));
		assertEquals(7, again.getIntProperty("i", 0));
		assertEquals("x", again.getStringProperty("s", null));
		assertEquals("d", again.getStringProperty("absent", "d"));
		// Writing null clears the key, and the other instance then falls back to its default "d".
		settings.setProperty("s", (String) null);
		assertEquals("d", again.getStringProperty("s", "d"));
		// a logout empties the user's store only
		logIn("u1001", "tok-alice");
		service(IUserInfoService.class).removeAll();
		assertNull(service(IUserInfoService.class).getUserId());
		assertFalse(service(IUserInfoService.class).isLogin());
		// The int written earlier survives removeAll on the user info service.
		assertEquals(7, settings.getIntProperty("i", 0));
	}

	@Test
	public void messagesFromAnyThreadReachTheTopicHandlersOnTheMainThread() throws Exception {
		final IMessageService messages = service(IMessageService.class);
		// Synchronized because the list is shared with handlers, and their thread is exactly what
		// is under test.
		final List<String> got = Collections.synchronizedList(new ArrayList<String>());
		for (final String name : new String[] { "a", "b" }) {
			messages.addHandler("msg://t", new IMessageHandler() {
				@Override
				public void process(Object sender, Message msg) {
					// Each entry is label + sender + data + onMainThread; for handler "a", sender
					// "s" and data 1 that gives "as1true".
					got.add(name + sender + msg.getData() + (Looper.myLooper() == Looper.getMainLooper()));
				}
			});
		}
		messages.addHandler("msg://other", new IMessageHandler() {
			@Override
			public void process(Object sender, Message msg) {
				got.add("other");
			}
		});
		// A one-element array lets the anonymous Runnable set a flag that the test thread can
		// read.
		final boolean[] sent = new boolean[1];
		service(IAsyncTaskService.class).run(new Runnable() {
			@Override
			public void run() {
				messages.send("s", "msg://t", 1);
				sent[0] = true;
			}
		});
		idleUntil(() -> sent[0]);
		// After the worker has sent, draining the main looper runs the deliveries it posted there.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("as1true", "bs1true"), got);
		// sent on the main thread, at once; no data gives null
		messages.removeAllHandlers("msg://other");
		messages.send("m", "msg://t");
		messages.send("m", "msg://other");
		// Sender "m" with null data concatenates to "amnulltrue". No looper draining was needed,
		// and nothing came from the removed topic.
		assertEquals(Arrays.asList("as1true", "bs1true", "amnulltrue", "bmnulltrue"), got);
	}

	@Test
	public void getFullUrlEncodesTheParameters() {
		Map<String, String> params = new LinkedHashMap<String, String>();
		// A space, '&', '=', '/' and a non-ASCII character all have to be escaped; the null value
		// checks what an absent value turns into.
		params.put("q", "a b&c=d/中");
		params.put("n", null);
		// The space becomes '+', the reserved characters become %26, %3D and %2F, and the CJK
		// character becomes its three UTF-8 bytes. A null value yields "n=". LinkedHashMap keeps q
		// before n.
		assertEquals("http://h/p?q=a+b%26c%3Dd%2F%E4%B8%AD&n=", HttpHelper.getFullUrl("http://h/p", params));
		// An existing query is extended with '&' instead of a second '?'.
		assertEquals("http://h/p?x=1&q=a+b%26c%3Dd%2F%E4%B8%AD&n=", HttpHelper.getFullUrl("http://h/p?x=1", params));
		// A trailing '?' gets no extra separator.
		assertEquals("http://h/p?q=a+b%26c%3Dd%2F%E4%B8%AD&n=", HttpHelper.getFullUrl("http://h/p?", params));
		// An empty map returns the URL unchanged, with no '?'.
		assertEquals("http://h/p", HttpHelper.getFullUrl("http://h/p", new LinkedHashMap<String, String>()));
	}
}
