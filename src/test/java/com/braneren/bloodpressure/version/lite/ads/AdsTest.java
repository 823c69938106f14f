/*
 * Runs the main screen's ad flow against a local AdServer. serve starts it on a loopback port with
 * a chosen ad order, click target and webview flag; the first call picks a free port and publishes
 * the server's URL in the bloodpressure.adserver property, and later calls reuse that port so the
 * URL stays valid. Tests start the app, wait for the ad request, then check
 * MainActivity.adDisplayOrder, the ad views and the requests the server recorded, with
 * orderAfterResume pausing and resuming the activity to trigger a new request. stopServer runs
 * after each test and clearSetting restores the property for other test classes.
 */
package com.braneren.bloodpressure.version.lite.ads;

import static com.braneren.bloodpressure.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.braneren.bloodpressure.BloodPressure;
import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.main.MainActivity;
import com.braneren.ui.InternalWebview;
import com.sun.net.httpserver.HttpServer;

import adserver.AdServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Locale;
import java.util.Map;

//The main screen's ads against the stand-in ad server (stubs/adserver), started on a free loopback port.
//AdDownloader reads the setting bloodpressure.adserver once, when it loads: this class gets its own sandbox
//(its own instrumentation config), so it loads here after the setting is made; each test serves on that port.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) //BitmapFactory decodes the banner for real
@Config(instrumentedPackages = "com.braneren.bloodpressure.version.lite.ads.download")
public class AdsTest
{
	/**
	 * The page a banner tap must open, in the webview or the browser.
	 */
	private static final String TARGET = "https://example.com/offer";
	private static final String[] ADMOB = { "admob" };
	/**
	 * Static so the port chosen by the first test is kept for every later one; while it is 0 the
	 * server binds to any free port.
	 */
	private static int port;
	/**
	 * Whatever is serving now, an AdServer or the plain HttpServer of the fallback test; server
	 * keeps the AdServer for its recorded requests.
	 */
	private AutoCloseable running;
	private AdServer server;

	private void serve(String order, boolean webview) throws Exception
	{
		// Any earlier server is closed first so the same port can be bound again.
		stopServer();
		running = server = new AdServer(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), order, TARGET, webview, "custom_ad");
		if (port == 0)
		{
			port = server.port();
			System.setProperty("bloodpressure.adserver", server.requestUrl());
		}
	}

	@After
	public void stopServer() throws Exception
	{
		if (running != null)
			running.close();
		running = null;
	}

	/**
	 * Read when the class loads, before serve changes it, so clearSetting can put back the value
	 * other test classes use.
	 */
	private static final String OTHER_TESTS_SERVER = System.getProperty("bloodpressure.adserver");

	@AfterClass
	public static void clearSetting()
	{
		System.setProperty("bloodpressure.adserver", OTHER_TESTS_SERVER);
	}

	//The user leaves the main screen and comes back; returns the ad order of the answer
	private static String[] orderAfterResume(MainActivity main)
	{
		// The old array is kept so the wait can tell by identity when a new answer has replaced
		// it, even if the contents are equal.
		String[] before = main.adDisplayOrder;
		Instrumentation instrumentation = ActivityThread.currentActivityThread().getInstrumentation();
		// Each resume makes the main screen post a new ad request.
		instrumentation.callActivityOnPause(main);
		instrumentation.callActivityOnResume(main);
		waitUntil(() -> main.adDisplayOrder != before);
		return main.adDisplayOrder;
	}

	private static boolean shown(MainActivity main, int id)
	{
		// isShown is false if the view or any of its ancestors is not visible.
		return main.findViewById(id).isShown();
	}

	@Test
	public void mainScreenPostsItsAdRequestOnEachResume() throws Exception
	{
		serve("admob", true);
		MainActivity main = startToMainScreen(MainActivity.class);
		// One request after start; with an admob-only order the ad container stays gone.
		waitUntil(() -> server.requests().size() == 1 && main.findViewById(R.id.ad_container).getVisibility() == View.GONE);
		Map<String, String> request = server.requests().get(0);
		// The request carries screen density, locale, market and version; "mdpi" follows from
		// Robolectric's default density.
		assertEquals("mdpi", request.get("dpi"));
		assertEquals(Locale.getDefault().toString(), request.get("language"));
		assertEquals("google", request.get("market"));
		assertEquals("1", request.get("version"));
		assertFalse(shown(main, R.id.adCustomView));

		assertArrayEquals(ADMOB, orderAfterResume(main));
		// The resume added exactly one more request.
		assertEquals(2, server.requests().size());

		stopServer(); //no server: nothing breaks, no banner
		assertArrayEquals(ADMOB, orderAfterResume(main));
		assertFalse(shown(main, R.id.ad_container));
	}

	@Test
	public void customBannerShowsTheServedImage() throws Exception
	{
		serve("braneren,admob", true);
		MainActivity main = startToMainScreen(MainActivity.class);
		waitUntil(() -> shown(main, R.id.adCustomView));
		Bitmap banner = ((BitmapDrawable) ((BannerView) main.findViewById(R.id.adCustomView)).getDrawable()).getBitmap();
		assertEquals(320, banner.getWidth());
		assertEquals(50, banner.getHeight());
		// Exact pixel values at two points of the 320 by 50 image show the served image itself was
		// decoded and shown.
		assertEquals(0xFFE53935, banner.getPixel(10, 25));
		assertEquals(0xFF1E88E5, banner.getPixel(200, 25));

		orderAfterResume(main); //back on the main screen: the new order starts from its first ad
		assertTrue(shown(main, R.id.adCustomView));
	}

	@Test
	public void tapOnBannerOpensTheTargetInWebviewOrBrowser() throws Exception
	{
		serve("braneren,admob", true);
		MainActivity main = startToMainScreen(MainActivity.class);
		waitUntil(() -> shown(main, R.id.adCustomView));
		tap(main, R.id.adCustomView);
		InternalWebview page = nextScreen(main, InternalWebview.class);
		WebView webView = (WebView) page.findViewById(R.id.ads_webview);
		// The shadow WebView records the last URL it was asked to load.
		assertEquals(TARGET, shadowOf(webView).getLastLoadedUrl());
		assertTrue(page.findViewById(R.id.webview_progress).isShown());
		// The progress view stays until the page finishes; calling the client's onPageFinished by
		// hand hides it.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, TARGET);
		assertFalse(page.findViewById(R.id.webview_progress).isShown());

		// Same order with webview false: the banner tap should now leave the app with an
		// ACTION_VIEW intent.
		serve("braneren,admob", false);
		// A fresh launch gives a new main screen that makes its own request to the new server.
		MainActivity again = nextScreen(Robolectric.buildActivity(BloodPressure.class).setup().get(), MainActivity.class);
		waitUntil(() -> shown(again, R.id.adCustomView));
		tap(again, R.id.adCustomView);
		Intent browser = shadowOf(again).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse(TARGET), browser.getData());
	}

	@Test
	public void orderFallsBackToAdmobWhenTheAnswerHasNoneOrIsNotJson() throws Exception
	{
		serve("braneren,admob", true);
		MainActivity main = startToMainScreen(MainActivity.class);
		// Two ads in the order means the first answer has arrived.
		waitUntil(() -> main.adDisplayOrder.length == 2);

		// An answer with an empty order falls back to ADMOB.
		serve("", true);
		assertArrayEquals(ADMOB, orderAfterResume(main));

		serve("braneren,admob", true);
		assertArrayEquals(new String[] { "braneren", "admob" }, orderAfterResume(main));

		stopServer(); //a server that answers a web page
		// Bound on the same port, since the app's server URL was fixed when AdDownloader loaded.
		HttpServer html = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		html.createContext("/", exchange ->
		{
			byte[] page = "<html><body>Service unavailable</body></html>".getBytes();
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		html.start();
		// Assigned to running so stopServer stops it after the test.
		running = () -> html.stop(0);
		assertArrayEquals(ADMOB, orderAfterResume(main));
		// A non-JSON answer falls back to ADMOB and shows no banner.
		assertFalse(shown(main, R.id.ad_container));
	}
}
