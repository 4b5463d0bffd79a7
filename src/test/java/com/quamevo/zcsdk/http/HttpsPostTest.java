/*
 * Posts through xUtils HttpUtils with the SDK's ZCSSLSocketFactory. The first post goes over HTTPS
 * to a local PlatformServer with a self-signed certificate, and the second goes to a port with
 * nothing listening. The test checks that both the success and the failure callbacks run on the
 * main thread. Outcome records which callback ran, and post blocks by polling it while idling the
 * main looper so that posted callbacks can run.
 */
package com.quamevo.zcsdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.entity.InputStreamUploadEntity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import stubs.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class HttpsPostTest {

    /** Records the outcome and whether it arrived on the main thread. */
    static class Outcome extends RequestCallBack<String> {
        /**
         * Set by a callback and polled by the test thread; the wait ends once result or failure is
         * set.
         */
        volatile String result, failure;
        /**
         * Stays -1 until onFailure stores the exception code.
         */
        volatile int code = -1;
        volatile boolean onMain;

        @Override
        public void onSuccess(ResponseInfo<String> info) {
            onMain = Looper.myLooper() == Looper.getMainLooper();
            result = info.result;
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            onMain = Looper.myLooper() == Looper.getMainLooper();
            code = error.getExceptionCode();
            // String.valueOf turns a null message into "null", so failure is non-null once
            // onFailure has run, and await can stop.
            failure = String.valueOf(msg);
        }

        void await() throws InterruptedException {
            // Waits up to 1500 rounds of 10 ms, about 15 seconds, idling the main looper each
            // round.
            for (int i = 0; i < 1500 && result == null && failure == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    private static Outcome post(String url, String body) throws InterruptedException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        RequestParams params = new RequestParams();
        // The body is sent as a raw stream of known length, not as form parameters.
        params.setBodyEntity(new InputStreamUploadEntity(new ByteArrayInputStream(bytes), bytes.length));
        HttpUtils http = new HttpUtils();
        // Lets the client complete the TLS handshake with the local server's certificate through
        // the SDK's socket factory.
        http.configSSLSocketFactory(ZCSSLSocketFactory.getSocketFactory());
        Outcome outcome = new Outcome();
        http.send(HttpRequest.HttpMethod.POST, url, params, outcome);
        outcome.await();
        return outcome;
    }

    @Test
    public void postReachesSelfSignedServerAndRefusedConnectionFails() throws Exception {
        // Port 0 lets the server pick a free port, which getPort() reads back.
        PlatformServer server = new PlatformServer(0, "10001", "key").start();
        try {
            // Signature checking is off, so the fixed "sig=x" in the body is accepted.
            server.setCheckSignature(false);
            // The body is the base64 of a form string; the server is expected to record a code for
            // the mobile number, which getLastCode then shows.
            String body = Base64.getEncoder().encodeToString(
                    "sig=x&mobileNumber=13800000000&sys=1|device|a|b|c|10001|d".getBytes(StandardCharsets.UTF_8));
            Outcome ok = post("https://127.0.0.1:" + server.getPort() + "/seccode/send", body);
            assertTrue(ok.onMain);
            assertEquals(0, new JSONObject(ok.result).getInt("code"));
            assertNotNull(server.getLastCode("13800000000"));
        } finally {
            server.stop();
        }

        int closedPort;
        // Binding port 0 and closing the socket at once yields a port that is very likely free, so
        // the second post is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        Outcome refused = post("https://127.0.0.1:" + closedPort + "/seccode/send", "{}");
        assertTrue(refused.onMain);
        // A refused connection has no HTTP status, so the exception code stays 0.
        assertEquals(0, refused.code);
        assertNotNull(refused.failure);
    }
}
