/*
 * Adds the current user's identity, fixed client tags, the device token and a stored push client
 * id, when present, as extra parameters to the URL of most outgoing requests. Each overridden verb
 * builds the extended URL through getfullUrl and then passes it, with the caller's headers, params
 * or entity, to the parent unchanged. getWithoutParams is the exception. User and settings values
 * are read fresh on every call, so a login, logout or new client id applies from the next request.
 */
package com.mimevio.app.services;

import com.raldavel.app.App;
import com.raldavel.data.IDataMap;
import com.raldavel.data.Settings;
import com.raldavel.http.HttpSession;
import com.raldavel.service.HttpService;
import com.raldavel.util.HttpHelper;
import com.mimevio.app.utils.GlobalHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class YmtHttpService extends HttpService {

	public YmtHttpService(final String userAgent) {
		super(userAgent);
	}

	private IUserInfoService getUserInfoService(){
		return App.get().getService(IUserInfoService.class);
	}


	private Settings getSettings() {
		return App.get().getSettings();
	}


	// Appends the user, client and device parameters to the url
	private String getfullUrl(final String url){

		// A new map per call; UserId and ClientUserId both carry the user id and, like
		// AccessToken, are left out while that value is null.
		Map<String, String> params = new HashMap<String, String>();
		if(getUserInfoService().getUserId() != null)
			params.put("UserId", getUserInfoService().getUserId());
		if(getUserInfoService().getUserId() != null)
			params.put("ClientUserId", getUserInfoService().getUserId());
		if(getUserInfoService().getAccessToken() != null)
			params.put("AccessToken", getUserInfoService().getAccessToken());
		params.put("AppName", "MimevioApp");
		params.put("ClientType", "2");
		params.put("agent", "ymtapp");
		params.put("DeviceToken", GlobalHelper.getDeviceToken());


		String clientId = getSettings().getStringProperty("settings://getui_client_id", null );
		if(clientId != null)
			params.put("ClientId", clientId );

		return HttpHelper.getFullUrl(url, params);

	}

	@Override
	public HttpSession download(String url, File file) {
		final String fullUrl = getfullUrl(url);
		return super.download(fullUrl, file);
	}

	public HttpSession getWithoutParams(String url) {
		// Calling super.get skips this class's get override, so the URL goes out exactly as given,
		// with no added parameters, headers or params.
		return super.get(url, null, null);
	}

	@Override
	public HttpSession get(String url, Header[] headers,
			IDataMap<String, String> params) {
		final String fullUrl = getfullUrl(url);
		return super.get(fullUrl, headers, params);
	}


	@Override
	public HttpSession post(String url, Header[] headers,
			IDataMap<String, String> params) {
		final String fullUrl = getfullUrl(url);
		return super.post(fullUrl, headers, params);
	}
	

	@Override
	public HttpSession post(String url, Header[] headers, HttpEntity entity) {
		final String fullUrl = getfullUrl(url);
		return super.post(fullUrl, headers, entity);
	}

	@Override
	public HttpSession put(String url, Header[] headers,
			IDataMap<String, String> params) {
		final String fullUrl = getfullUrl(url);
		return super.put(fullUrl, headers, params);
	}

	@Override
	public HttpSession put(String url, Header[] headers, HttpEntity entity) {
		final String fullUrl = getfullUrl(url);
		return super.put(fullUrl, headers, entity);
	}

	@Override
	public HttpSession delete(String url, Header[] headers,
			IDataMap<String, String> params) {
		final String fullUrl = getfullUrl(url);
		return super.delete(fullUrl, headers, params);
	}

}
