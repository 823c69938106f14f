// Plain stand-in for the lite edition's ad server (an outside service, not rebuilt here).
// It answers the app's POSTed ad request (JSON: dpi, language, market, version) with the one ad
// it is configured with, in the JSON keys order, image, url, webview, tracking, and serves the
// banner image: a PNG it draws at the size of the requested dpi.
// Start: java stubs/adserver/AdServer.java PORT [ORDER [URL [WEBVIEW [TRACKING]]]]
// and point the app at it with the setting bloodpressure.adserver=http://127.0.0.1:PORT/bp
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class AdServer implements AutoCloseable
{
	public static final String REQUEST_PATH = "/bp";
	public static final String IMAGE_PATH = "/banner.png";

	//a key and its value (a string or a bare number/boolean) in a flat JSON object
	private static final Pattern FIELD = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([-\\w.+]+))");

	private final HttpServer server;
	private final String[] order;
	private final String targetUrl;
	private final boolean webview;
	private final String tracking;
	private final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
	private boolean log;

	//order: ad ids joined by commas ("" leaves the key out of the answer)
	public AdServer(InetSocketAddress address, String order, String targetUrl, boolean webview, String tracking) throws IOException
	{
		this.order = order.isEmpty() ? new String[0] : order.split(",");
		this.targetUrl = targetUrl;
		this.webview = webview;
		this.tracking = tracking;
		server = HttpServer.create(address, 0);
		server.createContext(REQUEST_PATH, this::answerRequest);
		server.createContext(IMAGE_PATH, this::serveBanner);
		server.start();
	}

	public static void main(String[] args) throws IOException
	{
		if (args.length < 1)
		{
			System.err.println("usage: java stubs/adserver/AdServer.java PORT [ORDER [URL [WEBVIEW [TRACKING]]]]");
			System.exit(2);
		}
		InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0]));
		AdServer adServer = new AdServer(address, arg(args, 1, "braneren,admob"), arg(args, 2, "https://example.com/"),
				Boolean.parseBoolean(arg(args, 3, "true")), arg(args, 4, "custom_ad"));
		adServer.log = true;
		System.out.println("Ad server stand-in: bloodpressure.adserver=" + adServer.requestUrl());
	}

	private static String arg(String[] args, int index, String defaultValue)
	{
		return args.length > index ? args[index] : defaultValue;
	}

	public int port()
	{
		return server.getAddress().getPort();
	}

	public String requestUrl()
	{
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + port() + REQUEST_PATH;
	}

	//the requests received so far, each as its fields
	public List<Map<String, String>> requests()
	{
		return requests;
	}

	@Override
	public void close()
	{
		server.stop(0);
	}

	private void answerRequest(HttpExchange exchange) throws IOException
	{
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
		if (!"POST".equals(exchange.getRequestMethod()) || !body.startsWith("{") || !body.endsWith("}"))
		{
			send(exchange, 400, "text/plain", "POST an ad request: a JSON object with dpi, language, market, version".getBytes(StandardCharsets.UTF_8));
			return;
		}
		Map<String, String> request = new LinkedHashMap<>();
		Matcher field = FIELD.matcher(body);
		while (field.find())
			request.put(unescape(field.group(1)), field.group(2) != null ? unescape(field.group(2)) : field.group(3));
		requests.add(request);
		if (log)
			System.out.println("request: " + request);

		String host = exchange.getRequestHeaders().getFirst("Host");
		if (host == null)
			host = server.getAddress().getAddress().getHostAddress() + ":" + port();
		String dpi = request.getOrDefault("dpi", "mdpi");

		StringBuilder ad = new StringBuilder("{");
		if (order.length > 0)
		{
			ad.append("\"order\":[");
			for (int i = 0; i < order.length; i++)
				ad.append(i > 0 ? "," : "").append(quote(order[i].trim()));
			ad.append("],");
		}
		ad.append("\"image\":").append(quote("http://" + host + IMAGE_PATH + "?dpi=" + dpi));
		ad.append(",\"url\":").append(quote(targetUrl));
		ad.append(",\"webview\":").append(webview);
		ad.append(",\"tracking\":").append(quote(tracking)).append("}");
		send(exchange, 200, "application/json", ad.toString().getBytes(StandardCharsets.UTF_8));
	}

	//the banner: 320x50 dp at the requested density, a red mark on the left of a blue band
	private void serveBanner(HttpExchange exchange) throws IOException
	{
		String query = exchange.getRequestURI().getQuery();
		String dpi = query != null && query.startsWith("dpi=") ? query.substring(4) : "mdpi";
		double scale = switch (dpi)
		{
			case "ldpi" -> 0.75;
			case "hdpi" -> 1.5;
			case "xhdpi" -> 2;
			default -> 1;
		};
		int width = (int) Math.round(320 * scale);
		int height = (int) Math.round(50 * scale);
		BufferedImage banner = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				banner.setRGB(x, y, x < height ? 0xE53935 : 0x1E88E5);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(banner, "png", png);
		send(exchange, 200, "image/png", png.toByteArray());
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException
	{
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}

	private static String quote(String value)
	{
		return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static String unescape(String value)
	{
		return value.replaceAll("\\\\(.)", "$1");
	}
}
