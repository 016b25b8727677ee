/*
 * Tests ServerHttp's URL signing, its host rewriting and its GET path under Robolectric. The tests
 * share static state: Project.SERVER_IP, the ServerHttp instance from getInstance, and the user
 * set on Global.curr. tearDown empties SERVER_IP, calls ServerHttp.destroy() and stops any local
 * server after each test. The GET test runs a JDK HttpServer on a loopback port and points
 * SERVER_IP at it, so the app's request is rewritten to that server. It then pumps the main looper
 * until the callback fires.
 */
package com.solvara.diaoyu.network;

import android.net.Uri;

import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.config.Project;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.MessageDigest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServerHttpTest {
    private HttpServer server;

    @After
    public void tearDown() {
        // The empty SERVER_IP is the state in which replaceHostToIp returns a URL unchanged, as
        // the second test's first assertion expects. JUnit runs the tests in no fixed order, so
        // the reset must happen after each one.
        Project.SERVER_IP = "";
        ServerHttp.destroy();
        if (server != null) {
            // stop(0) closes at once without waiting for open exchanges. The field is null in
            // tests that start no server.
            server.stop(0);
        }
    }

    /**
     * BigInteger drops leading zero bytes, so %032x pads back to 32 hex digits. For example, a
     * digest whose first byte is 0x0f still prints as "0f…" and not as "f…".
     */
    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, d));
    }

    @Test
    public void encryptUrlSignsTheUserTheTimeAndTheDevice() throws Exception {
        ServerHttp http = ServerHttp.getInstance(RuntimeEnvironment.getApplication());
        Uri anonymous = Uri.parse(http.encryptUrl("https://www.angler.example/api/ad.html"));
        // With no user set, the signed URL carries "0" as md5uid.
        assertEquals("0", anonymous.getQueryParameter("md5uid"));

        User user = new User();
        user.uid = 17;
        // After uid 17 is set on Global.curr, md5uid and md5id both carry the plain "17". The
        // URL's own cateid parameter is kept.
        Global.curr.setUser(user);
        Uri signed = Uri.parse(http.encryptUrl("https://www.angler.example/api/feed.html?cateid=11"));
        assertEquals("11", signed.getQueryParameter("cateid"));
        assertEquals("17", signed.getQueryParameter("md5uid"));
        assertEquals("17", signed.getQueryParameter("md5id"));
        long timestamp = Long.parseLong(signed.getQueryParameter("timestamp"));
        // The timestamp is in seconds, with a 5-second margin between signing and checking.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - timestamp) < 5);
        // The sign is the MD5 of the uid, the timestamp, the salt literal and the device_id,
        // joined in that order. For uid 17 and timestamp T it is md5("17" + T + salt + device_id).
        assertEquals(md5("17" + timestamp + "YOUR_SIGN_SALT" + signed.getQueryParameter("device_id")),
                signed.getQueryParameter("sign"));
        assertEquals("android", signed.getQueryParameter("app_from"));
        assertEquals("0", signed.getQueryParameter("mall_from"));
    }

    @Test
    public void everyBackendHostGoesToTheServerOnceItIsKnown() throws Exception {
        // replaceHostToIp is private, so the test reaches it through reflection.
        Method replace = ServerHttp.class.getDeclaredMethod("replaceHostToIp", String.class);
        replace.setAccessible(true);
        ServerHttp http = ServerHttp.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("https://www.angler.example/api/ad.html", replace.invoke(http, "https://www.angler.example/api/ad.html"));

        Project.SERVER_IP = "http://10.0.2.2:8081";
        assertEquals("http://10.0.2.2:8081/api/ad.html", replace.invoke(http, "https://www.anglerhub.example/api/ad.html"));
        assertEquals("http://10.0.2.2:8081/api/feed/category.html?a=https://m.x/api/",
                replace.invoke(http, "https://api.lottery-host.example/api/feed/category.html?a=https://m.x/api/"));
        assertEquals("http://10.0.2.2:8081/api/upload.html", replace.invoke(http, "https://www.fishapp.example/api/upload.html"));
        // HTTP DNS lookups keep their own host even when SERVER_IP is set.
        assertEquals(Project.HTTP_DNS + "/d?dn=www.anglerhub.example", replace.invoke(http, Project.HTTP_DNS + "/d?dn=www.anglerhub.example"));
    }

    @Test
    public void getReachesTheServerEncodedAndAnswersTheCallback() throws Exception {
        final String[] query = new String[1];
        // Port 0 lets the OS choose a free port, which is read back below for SERVER_IP.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // URI.getQuery() decodes percent escapes. So the unencoded keyword checked at the
                // end shows that the request arrived as a valid encoded URI.
                query[0] = exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getQuery();
                byte[] body = "{\"retisok\":1}".getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        Project.SERVER_IP = "http://127.0.0.1:" + server.getAddress().getPort();

        final JSONObject[] answer = new JSONObject[1];
        ServerHttp.getInstance(RuntimeEnvironment.getApplication()).sendGet(
                "https://www.fishing-forum.example/api/search.html?keyword=鲫鱼 饵", new ServerCallback() {
                    @Override
                    public void success(JSONObject result) {
                        answer[0] = result;
                    }
                });
        // Polls for at most 100 × 50 ms = 5 s. On each pass it idles the main looper, so that a
        // callback posted there can run.
        for (int i = 0; i < 100 && answer[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertNotNull(answer[0]);
        assertEquals(1, answer[0].getInt("retisok"));
        // The URL's own keyword comes first, and the signing parameters, starting with md5uid, are
        // appended after it.
        assertTrue(query[0], query[0].startsWith("/api/search.html?keyword=鲫鱼 饵&md5uid="));
    }
}
