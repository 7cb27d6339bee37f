package com.evrabex.read;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evrabex.read.bean.Config;
import com.evrabex.read.util.Md5;
import com.evrabex.read.util.SharUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Test helper: starts stubs/book_server.py when it is not running, calls it, and runs the main
 * looper until the app's answers have arrived.
 */
public final class BookServer {
    static final String ROOT = "http://localhost:18765/";
    private static Process process;

    private BookServer() {
    }

    /** Starts the server if needed and clears its users. */
    public static synchronized void reset() throws Exception {
        if (!up()) {
            process = new ProcessBuilder("python3", "stubs/book_server.py")
                    .redirectOutput(new File("target/book_server.log")).redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            for (int i = 0; i < 200 && !up(); i++) {
                Thread.sleep(50);
            }
        }
        post("test/reset");
    }

    private static boolean up() {
        try {
            return request("GET", "ping", null).optBoolean("ok");
        } catch (Exception e) {
            return false;
        }
    }

    /** POSTs fields (name, value, name, value, …) to path and gives the JSON answer. */
    public static JSONObject post(String path, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        return request("POST", path, body.toString());
    }

    /** The app's own signed call for the stored user, as the screens make it. */
    public static JSONObject signed(String path, String... fields) throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("userid", SharUtils.getUserId(Config.mContext, Config.HTTP_USER_ID));
        for (int i = 0; i < fields.length; i += 2) {
            map.put(fields[i], fields[i + 1]);
        }
        map.put("sign", Md5.getMd5(map));
        String[] flat = new String[map.size() * 2];
        int i = 0;
        for (Map.Entry<String, String> e : map.entrySet()) {
            flat[i++] = e.getKey();
            flat[i++] = e.getValue();
        }
        return post(path, flat);
    }

    public static JSONObject state(String userid) throws Exception {
        return request("GET", "test/state?userid=" + userid, null);
    }

    private static JSONObject request(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ROOT + path).openConnection();
        c.setRequestMethod(method);
        c.setConnectTimeout(2000);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            return new JSONObject(bytes.toString("UTF-8"));
        }
    }

    /** Runs the main looper until done holds (then once more), for at most about ten seconds. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the app's answer did not arrive");
    }

    /** Lets the requests in flight finish (for checks that something did not happen). */
    public static void settle() throws Exception {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
