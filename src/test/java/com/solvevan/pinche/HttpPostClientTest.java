/*
 * Tests HttpPostClient against a JDK HttpServer started for each test on a free loopback port. The
 * handler records the content type and raw body of the last request and answers with the status
 * and reply fields, which a test may change between calls. form decodes a urlencoded body into an
 * ordered map, so the tests can compare exactly what was sent.
 */
package com.solvevan.pinche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvevan.pinche.net.HttpPostClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The HTTP client against a local server that shows the raw request. */
public class HttpPostClientTest extends AppTestBase {

	private HttpServer server;
	private String url;
	/** The last request seen: content type and body. */
	private volatile String contentType, body;
	private volatile int status = 200;
	private volatile String reply = "{\"type\":\"1\"}";

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port; url is then built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/znpc/phoneapp/x.do";
	}

	@After
	public void stopServer() {
		// Stops at once, without waiting for exchanges to finish.
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws java.io.IOException {
		contentType = ex.getRequestHeaders().getFirst("Content-Type");
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		// Reads the whole body before replying, so the fields hold the complete request when the
		// client returns.
		in.transferTo(buf);
		body = buf.toString(StandardCharsets.UTF_8);
		byte[] out = reply.getBytes(StandardCharsets.UTF_8);
		// Sends the status field with the exact reply length; the failure test uses status 500.
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private Map<String, String> form() throws Exception {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			// Limit -1 keeps a trailing empty value: "qq=" splits to "qq" and "", not to one
			// piece.
			String[] kv = pair.split("=", -1);
			m.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
		}
		return m;
	}

	@Test
	public void formPostsCarryUtf8AndEmptyNullsInBothForms() throws Exception {
		// The & inside the value arrives encoded, so the value survives the split on raw &; a null
		// value is sent empty.
		assertEquals(reply, HttpPostClient.sendReq(url, new String[] { "nickname", "sex", "qq" }, "张三&李四", "1", null));
		assertTrue(contentType, contentType.startsWith("application/x-www-form-urlencoded"));
		Map<String, String> expected = new LinkedHashMap<String, String>();
		expected.put("nickname", "张三&李四");
		expected.put("sex", "1");
		expected.put("qq", "");
		assertEquals(expected, form());

		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("startaddr", "北京站");
		params.put("planid", null);
		// The map form follows the same rule for null as the array form.
		HttpPostClient.sendReq(url, params);
		Map<String, String> seen = form();
		assertEquals("北京站", seen.get("startaddr"));
		assertEquals("", seen.get("planid"));
	}

	@Test
	public void multipartSendsEveryFileUnderItsFieldAndLeavesNullOut() throws Exception {
		File dir = Files.createTempDirectory("up").toFile();
		File a = new File(dir, "a.log");
		File b = new File(dir, "b.log");
		Files.write(a.toPath(), "第一份".getBytes(StandardCharsets.UTF_8));
		Files.write(b.toPath(), "second".getBytes(StandardCharsets.UTF_8));
		String res = HttpPostClient.sendReqFile(url, new String[] { "file", "file", "file" },
				new File[] { a, null, b }, new String[] { "userid", "cardNum" }, new String[] { "u1", null });
		assertEquals(reply, res);
		assertTrue(contentType, contentType.startsWith("multipart/form-data; boundary="));
		// The body's delimiters are "--" followed by the boundary taken from the header after '='.
		String boundary = "--" + contentType.substring(contentType.indexOf('=') + 1);
		String[] parts = body.split(boundary);
		// preamble, two text fields, two files, closing "--"
		assertEquals(body, 6, parts.length);
		assertTrue(parts[1], parts[1].contains("name=\"userid\"\r\n\r\nu1\r\n"));
		assertTrue(parts[2], parts[2].contains("name=\"cardNum\"\r\n\r\n\r\n"));
		assertTrue(parts[3], parts[3].contains("name=\"file\"; filename=\"a.log\"") && parts[3].endsWith("\r\n\r\n第一份\r\n"));
		assertTrue(parts[4], parts[4].contains("name=\"file\"; filename=\"b.log\"") && parts[4].endsWith("\r\n\r\nsecond\r\n"));
		assertEquals("--\r\n", parts[5]);
	}

	@Test
	public void failuresAnswerNull() throws Exception {
		status = 500;
		// A 500 status answers null.
		assertNull(HttpPostClient.sendReq(url, new String[] { "a" }, "1"));
		status = 200;
		reply = "<html>busy</html>";
		// A 200 reply that is not JSON still comes back raw from sendReq, but sendReqJson answers
		// null.
		assertEquals(reply, HttpPostClient.sendReq(url, new String[] { "a" }, "1"));
		assertNull(HttpPostClient.sendReqJson(url, new String[] { "a" }, "1"));
		int closed;
		// Binding port 0 and then closing the socket leaves a port that nothing listens on, so the
		// connection fails and null is returned.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		assertNull(HttpPostClient.sendReq("http://127.0.0.1:" + closed + "/znpc/x.do", new String[] { "a" }, "1"));
	}
}
