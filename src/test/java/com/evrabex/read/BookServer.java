package com.evrabex.read;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.android.volley.RequestQueue;
import com.evrabex.read.bean.Config;
import com.evrabex.read.util.CommonUtil;
import com.evrabex.read.util.HttpUtilsVolley;
import com.evrabex.read.util.Md5;
import com.evrabex.read.util.SharUtils;
import com.evrabex.read.view.PullToRefreshScrollView;

import org.json.JSONObject;
import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Test helper: starts stubs/book_server.py when it is not running, calls it, and runs the main
 * looper until the app's answers have arrived.
 */
public final class BookServer {
    static final String ROOT = "http://localhost:18765/";
    /** The toast of a screen whose request failed. */
    static final String FAILED = "加载失败!";
    private static Process process;

    private BookServer() {
    }

    /**
     * The rule every test class holds: when a test ends, it cancels the app's requests and runs the
     * main looper until the queue has finished them all, so that no answer lands in the next test.
     */
    public static TestRule drainRequests() {
        return (base, description) -> new Statement() {
            @Override
            public void evaluate() throws Throwable {
                try {
                    base.evaluate();
                } finally {
                    drain();
                }
            }
        };
    }

    private static void drain() throws Exception {
        Field queueField = HttpUtilsVolley.class.getDeclaredField("mQueue");
        queueField.setAccessible(true);
        RequestQueue queue = (RequestQueue) queueField.get(null);
        queue.cancelAll(request -> true);
        Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        current.setAccessible(true);
        Set<?> inFlight = (Set<?>) current.get(queue);
        idleUntil(() -> {
            synchronized (inFlight) {
                return inFlight.isEmpty();
            }
        });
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

    /** Registers a guest user on the server and stores its id and key as AppActvity does. */
    public static String login() throws Exception {
        Config.mContext = RuntimeEnvironment.getApplication();
        JSONObject user = post("api/user_tuichu", "appid", "androidapp", "openid",
                CommonUtil.getDeviceId(Config.mContext));
        SharUtils.setUserId(Config.mContext, Config.HTTP_USER_ID, user.getString("userid"));
        SharUtils.setUserId(Config.mContext, Config.HTTP_USER_KEY, user.getString("sign"));
        return user.getString("userid");
    }

    /** Puts each book on the stored user's shelf, in order. */
    public static void shelve(int... bookIds) throws Exception {
        for (int id : bookIds) {
            signed("api/add_book", "type", "0", "bookid", "" + id);
        }
    }

    /** Makes the server answer the next call to api/name with an HTTP 500. */
    public static void fail(String name) throws Exception {
        post("test/fail", "name", name);
    }

    /** Waits for the toast that tells of a failed request and checks that the loading dialog closed. */
    public static void failedWith(String toast) throws Exception {
        idleUntil(() -> ShadowToast.showedToast(toast));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ShadowToast.reset();
    }

    /** A pull on sv, up from its bottom or down from its top, whose call to api/name fails. */
    public static void failedPull(String name, PullToRefreshScrollView sv, boolean up) throws Exception {
        fail(name);
        sv.getRefreshableView().scrollTo(0, up ? 100000 : 0);
        drag(sv, up ? 300 : 50, up ? 50 : 300);
        failedWith(FAILED);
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

    /** A finger drag on view from y to y, in steps, as the touch system delivers it. */
    public static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            float y = fromY + (toY - fromY) * i / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    /** Lets the requests in flight finish (for checks that something did not happen). */
    public static void settle() throws Exception {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
