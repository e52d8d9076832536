/*
 * Serves every path on a loopback HttpServer that records the Cookie header of each request and
 * sets a session cookie only on /index.html. It then checks that HttpClientKeepCookiesUtils sends
 * that cookie with every later request, whether by post or get.
 */
package kd.bos.unittest.build;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class HttpClientKeepCookiesUtilsTest {

	private HttpServer server;
	private String url;
	private final List<String> cookies = new ArrayList<>();

	@Before
	public void startServer() throws IOException {
		// Port 0 picks a free port, which is read back from getAddress to build the URL.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// String.valueOf turns a missing header into the text null, which the first check
			// compares against.
			cookies.add(String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
			if (exchange.getRequestURI().getPath().equals("/index.html")) {
				exchange.getResponseHeaders().add("Set-Cookie", "KERPSESSIONID=ab12; Path=/");
			}
			byte[] body = "ok".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void theSessionCookieOfDoGetHtmlGoesWithLaterRequests() throws Exception {
		HttpClientKeepCookiesUtils client = new HttpClientKeepCookiesUtils();
		client.doPost(url + "before");
		assertEquals("ok", client.doGetHtml(url + "index.html", null));
		client.doPost(url + "after");
		client.get(url + "again", null);

		// Request 0 came before the cookie existed. Request 1 received the cookie and is not
		// checked. Requests 2 and 3, a post and a get, both send the cookie back without its Path
		// attribute.
		assertEquals("null", cookies.get(0));
		assertEquals("KERPSESSIONID=ab12", cookies.get(2));
		assertEquals("KERPSESSIONID=ab12", cookies.get(3));
	}
}
