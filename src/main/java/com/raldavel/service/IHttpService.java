package com.raldavel.service;

import com.raldavel.data.IDataMap;
import com.raldavel.http.HttpSession;

import java.io.File;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * Every method returns an unstarted session: add handlers to its state-changed event, then start
 * it. Headers and params may be null.
 */
public interface IHttpService extends IService {

	/**
	 * The params go out as the query string.
	 */
	HttpSession get(String url, Header[] headers, IDataMap<String, String> params);

	/**
	 * The params go out form-encoded in the body.
	 */
	HttpSession post(String url, Header[] headers, IDataMap<String, String> params);

	HttpSession post(String url, Header[] headers, HttpEntity entity);

	HttpSession put(String url, Header[] headers, IDataMap<String, String> params);

	HttpSession put(String url, Header[] headers, HttpEntity entity);

	/**
	 * The params go out as the query string.
	 */
	HttpSession delete(String url, Header[] headers, IDataMap<String, String> params);

	/**
	 * Writes the response body to the file.
	 */
	HttpSession download(String url, File file);
}
