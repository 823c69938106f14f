/*
 * Fetches ads over HTTP with Apache HttpClient. requestAd posts a text body to the configured
 * server and wraps the UTF-8 reply in a CustomAd. On any failure, including a non-200 status, it
 * falls back to an argument-less CustomAd. downloadEntityFromFeed issues a plain GET and hands the
 * response entity back for the caller to read. Both build a fresh client from getHttpClient, so
 * each request gets its own 2-second connect and read limits.
 */
package com.braneren.bloodpressure.version.lite.ads.download;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class AdDownloader
{
	/**
	 * Read once when the class loads, so setting the property afterwards has no effect on later
	 * requests.
	 */
	private static final String SERVER_URL = System.getProperty("bloodpressure.adserver", "http://adserver.example/bp");
	private static final int CONNECTION_TIMEOUT = 2000;
	private static final int SOCKET_TIMEOUT = 2000;

	public static CustomAd requestAd(String request)
	{
		try {
			HttpPost httpPost = getHttpPost(request, SERVER_URL);
			DefaultHttpClient httpClient = getHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpPost);

			// For a non-200 code statusCodeIsCorrect throws rather than returning false, so that
			// case reaches the catch below and yields the empty ad.
			if(statusCodeIsCorrect(httpResponse)) {
				String responseString = getResponseString(httpResponse);
				return new CustomAd(responseString);
			}
		} catch(Exception e) {
		}
		return new CustomAd();
	}

	private static String getResponseString(HttpResponse httpResponse) throws ParseException, IOException
	{
		HttpEntity entity = httpResponse.getEntity();
		String response = EntityUtils.toString(entity, "UTF-8");
		// Consuming the entity releases the connection's resources once the body has been copied
		// into the string.
		entity.consumeContent();
		return response;
	}

	private static boolean statusCodeIsCorrect(HttpResponse httpResponse) throws Exception
	{
		StatusLine statusLine = httpResponse.getStatusLine();
		int httpResponseCode = statusLine.getStatusCode();
		if(httpResponseCode != HttpStatus.SC_OK)
			throw new Exception("Incorrect status code! [" + httpResponseCode + "]");
		return true;
	}

	private static HttpPost getHttpPost(String request, String urlAddress)
	{
		HttpPost post = new HttpPost(urlAddress);
		post.addHeader("Content-Encoding", "UTF-8");
		post.addHeader("Content-Type", "text/plain");

		// If the UTF-8 charset were unsupported, the exception is dropped and the post is sent
		// with no body at all.
		try {
			StringEntity requestEntity = new StringEntity(request, "UTF-8");
			post.setEntity(requestEntity);
		} catch (UnsupportedEncodingException e) {
		}
		return post;
	}

	private static DefaultHttpClient getHttpClient()
	{
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);

		return new DefaultHttpClient(params);
	}
	
	public static HttpEntity downloadEntityFromFeed(String targetUrl) throws Exception
	{
		HttpClient httpClient = getHttpClient();

		HttpGet httpGet = new HttpGet(targetUrl);
		HttpResponse httpResponse = httpClient.execute(httpGet);

		StatusLine statusLine = httpResponse.getStatusLine();
		int httpResponseCode = statusLine.getStatusCode();
		// Unlike requestAd, a bad status here propagates to the caller as an HttpException instead
		// of being swallowed.
		if(httpResponseCode != HttpStatus.SC_OK)
			throw new HttpException("Incorrect server answer: "+httpResponseCode);
		
		// The entity is returned unread, and its content stream stays open until the caller reads
		// and closes it.
		return httpResponse.getEntity();
	}
}
