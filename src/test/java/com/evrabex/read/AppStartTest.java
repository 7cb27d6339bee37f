/*
 * Checks the start screen AppActvity against the local stub server. It covers the user id and key
 * the screen stores through SharUtils, the server's record of that user, the MeSever service it
 * starts and its launch of MainActivity. Each test builds the screen and pumps the main looper
 * until the screen finishes, or uses settle when the point is that nothing happens.
 */
package com.evrabex.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.evrabex.read.activity.AppActvity;
import com.evrabex.read.activity.MainActivity;
import com.evrabex.read.bean.Config;
import com.evrabex.read.fragment.BookFragment;
import com.evrabex.read.fragment.Bookcityfragment;
import com.evrabex.read.fragment.MeFragment;
import com.evrabex.read.util.MeSever;
import com.evrabex.read.util.SharUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** The start screen registers the device's user, fetches its key and opens MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * When each test ends, this cancels the app's queued requests and waits for them, so a late
     * answer cannot reach the next test's activity.
     */
    @Rule
    public final TestRule drain = BookServer.drainRequests();
    private ShadowApplication app;

    @Before
    public void setUp() throws Exception {
        // Clears the server's users before every test, so a registration from one test is never
        // seen by the next.
        BookServer.reset();
        app = shadowOf(RuntimeEnvironment.getApplication());
    }

    /**
     * Reads what the app stored under key; the failure tests expect "0" where the screen stored
     * nothing.
     */
    private String stored(String key) {
        return SharUtils.getUserId(RuntimeEnvironment.getApplication(), key);
    }

    @Test
    public void freshInstallRegistersFetchesKeyStartsPushAndOpensMain() throws Exception {
        AppActvity start = Robolectric.buildActivity(AppActvity.class).setup().get();
        // Pumps the main looper until the screen finishes; the checks below read what it stored on
        // the way.
        BookServer.idleUntil(() -> start.isFinishing());

        JSONObject user = BookServer.state(stored(Config.HTTP_USER_ID));
        assertTrue(user.optBoolean("ok"));
        assertEquals(user.getString("key"), stored(Config.HTTP_USER_KEY));
        // getNextStartedService and getNextStartedActivity each consume their queue, so the
        // service and the activity are each checked once.
        assertEquals(MeSever.class.getName(), app.getNextStartedService().getComponent().getClassName());
        Intent next = app.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(shownTab(main) instanceof Bookcityfragment);
        main.setTab(1);
        assertTrue(shownTab(main) instanceof BookFragment);
        main.setTab(2);
        assertTrue(shownTab(main) instanceof MeFragment);
    }

    private static Fragment shownTab(MainActivity main) {
        // Fragment commits are queued, so without running them findFragmentById would still return
        // the previous tab.
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    @Test
    public void secondStartReusesStoredUserAndGoesStraightToKey() throws Exception {
        // Registers a second device straight on the server and stores only its user id, so the
        // screen finds an id but no key. The assertions show the screen keeps that id and stores
        // the registration's sign as the key.
        JSONObject other = BookServer.post("api/user_tuichu", "appid", "androidapp", "openid", "another-device");
        SharUtils.setUserId(RuntimeEnvironment.getApplication(), Config.HTTP_USER_ID, other.getString("userid"));

        AppActvity start = Robolectric.buildActivity(AppActvity.class).setup().get();
        BookServer.idleUntil(() -> start.isFinishing());

        assertEquals(other.getString("userid"), stored(Config.HTTP_USER_ID));
        assertEquals(other.getString("sign"), stored(Config.HTTP_USER_KEY));
        assertEquals(MainActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedRegistrationOrKeySaysSoAndCloses() throws Exception {
        // The next user_tuichu call answers HTTP 500, so the first start stores no user id; the
        // second start then fails at the key call instead.
        BookServer.fail("user_tuichu");
        AppActvity start = Robolectric.buildActivity(AppActvity.class).setup().get();
        BookServer.idleUntil(start::isFinishing);
        assertEquals("0", stored(Config.HTTP_USER_ID));

        BookServer.fail("key");
        AppActvity again = Robolectric.buildActivity(AppActvity.class).setup().get();
        BookServer.idleUntil(again::isFinishing);
        // One failure toast per start, the latest being the shared failure text, and neither start
        // opens MainActivity.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(BookServer.FAILED, ShadowToast.getTextOfLatestToast());
        assertEquals("0", stored(Config.HTTP_USER_KEY));
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void answerWithOtherStatusStoresNothingAndStays() throws Exception {
        SharUtils.setUserId(RuntimeEnvironment.getApplication(), Config.HTTP_USER_ID, "99999");

        AppActvity start = Robolectric.buildActivity(AppActvity.class).setup().get();
        // settle is used instead of idleUntil because the test checks that nothing happens, so it
        // only lets the requests finish.
        BookServer.settle();

        assertNotEquals(true, start.isFinishing());
        assertEquals("0", stored(Config.HTTP_USER_KEY));
        assertNull(app.getNextStartedActivity());
    }
}
