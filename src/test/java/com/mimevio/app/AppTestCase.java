package com.mimevio.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mimevio.app.models.GlobalConfigInfo;
import com.mimevio.app.services.IConfigService;
import com.mimevio.app.services.IDataService;
import com.mimevio.app.services.IUserInfoService;
import com.mimevio.backend.BackendServer;
import com.raldavel.app.App;
import com.raldavel.message.IMessageHandler;
import com.raldavel.service.IMessageService;
import com.raldavel.message.Message;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Base of the app's tests: the backend stand-in started and reset, and the main looper run while the
 * app's requests go to it on their own threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected BackendServer backend;

	@Before
	public void startBackend() {
		backend = BackendServer.start();
		backend.reset();
	}

	protected static <T> T service(Class<T> key) {
		return App.get().getService(key);
	}

	/** Runs the main looper (its clock too, by 10 ms a round) until the condition holds; fails after 10 s. */
	protected static void idleUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	/** Loads the global config from the backend, as the splash screen does. */
	protected static void loadConfig() throws Exception {
		final IConfigService configService = service(IConfigService.class);
		final boolean[] loaded = new boolean[1];
		service(IMessageService.class).addHandler("msg://app_configinfo_loaded", new IMessageHandler() {
			@Override
			public void process(Object sender, Message msg) {
				configService.setGlobalConfig((GlobalConfigInfo) sender);
				loaded[0] = true;
			}
		});
		service(IDataService.class).loadGlobalConfigInfo();
		idleUntil(() -> loaded[0]);
	}

	/** The text the backend serves at the URL. */
	protected static String read(String url) throws Exception {
		return new String(new URL(url).openStream().readAllBytes(), "UTF-8");
	}

	/** Stores a logged-in user of the backend's data, as a login does. */
	protected static void logIn(String userId, String token) {
		IUserInfoService user = service(IUserInfoService.class);
		user.setUserId(userId);
		user.setAccessToken(token);
		user.setLoginStatus(true);
	}
}
