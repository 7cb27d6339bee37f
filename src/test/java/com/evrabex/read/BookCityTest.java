/*
 * Checks the book city tab of MainActivity and the channel screen BookCityItemFragment, built as
 * an activity with "type" 2 or 3, against the local stub server. Each test makes the same signed
 * calls the screens make: app_city for section rows, tuijian_book for the banner and huanyihuan
 * for a row's next page. It then compares those answers with the inflated row views, banner
 * children and started intents. A scroll followed by BookServer.drag acts as a pull-up that loads
 * more sections or a pull-down that reloads the first page. Failure tests queue an HTTP 500 with
 * BookServer.fail before the request goes out, then wait for the failure toast.
 */
package com.evrabex.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrabex.read.activity.BangDanActivity;
import com.evrabex.read.activity.BookDexActivity;
import com.evrabex.read.activity.MainActivity;
import com.evrabex.read.activity.SearchActivity;
import com.evrabex.read.activity.TypeActivity;
import com.evrabex.read.fragment.BookCityItemFragment;
import com.evrabex.read.view.PullToRefreshScrollView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The book city tab; the 男频 / 女频 channel pages. */
@RunWith(RobolectricTestRunner.class)
public class BookCityTest {
    /**
     * Ends each test by cancelling the app's requests and draining them, so no answer reaches the
     * next test.
     */
    @Rule
    public final TestRule drain = BookServer.drainRequests();
    /**
     * Set by showBookCity and read inside idleUntil conditions, so they are fields rather than
     * locals.
     */
    private MainActivity main;
    private ListView rows;

    @Before
    public void setUp() throws Exception {
        BookServer.reset();
        // Registers a guest and stores its id and key, so the app's requests and the signed calls
        // below act for the same user.
        BookServer.login();
    }

    private void openBookCity() throws Exception {
        showBookCity();
        // Both adapters are checked because sections and banner come from separate requests that
        // may answer in either order.
        BookServer.idleUntil(() -> rows.getAdapter().getCount() > 0
                && ((ViewPager) main.findViewById(R.id.my_vp)).getAdapter().getCount() > 0);
    }

    /**
     * Builds the screen without waiting, so a test can queue failures before the first requests go
     * out.
     */
    private void showBookCity() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.setTab(1);
        // Runs the pending fragment commit so my_lv exists when it is looked up.
        main.getSupportFragmentManager().executePendingTransactions();
        rows = main.findViewById(R.id.my_lv);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Eight books per page, one for each slot of a row.
     */
    private static JSONArray page(String customid, int page) throws Exception {
        return BookServer.signed("api/huanyihuan", "customid", customid, "pageNumber", "" + page,
                "pageSize", "8").getJSONObject("result").getJSONArray("booktext");
    }

    @Test
    public void bookCityShowsSectionsAndBannerAndEachControlOpensItsScreen() throws Exception {
        openBookCity();
        JSONArray sections = BookServer.signed("api/app_city", "customfirstid", "1",
                "pageNumber", "1", "pageSize", "10").getJSONArray("result");
        // One list row per section in the first page of ten.
        assertEquals(sections.length(), rows.getAdapter().getCount());
        assertTrue(rows.getLayoutParams().height > 0);

        JSONObject first = sections.getJSONObject(0);
        JSONArray books = first.getJSONArray("booktext");
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals(first.getString("customName"), text(row, R.id.type_name));
        assertEquals(books.getJSONObject(0).getString("bookName"), text(row, R.id.tv_book_name_one));
        // Index 7 is the eighth book, shown in the row's "eight" author field.
        assertEquals(books.getJSONObject(7).getString("authorName"), text(row, R.id.tv_book_author_eight));
        // ll_tow is the second slot, so it opens the book at index 1.
        row.findViewById(R.id.ll_tow).performClick();
        Intent detail = nextStarted();
        assertEquals(BookDexActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(books.getJSONObject(1).getInt("bookId"), detail.getIntExtra("id", 0));

        JSONObject second = sections.getJSONObject(1);
        View seven = rows.getAdapter().getView(1, null, rows);
        // The second section has bookType "7" and uses another row layout: its fifth book lands in
        // tv_book_name_one_type and the row has no eighth slot.
        assertEquals("7", second.getString("bookType"));
        assertEquals(second.getJSONArray("booktext").getJSONObject(4).getString("bookName"),
                text(seven, R.id.tv_book_name_one_type));
        assertNull(seven.findViewById(R.id.tv_book_name_eight));

        ViewPager banner = main.findViewById(R.id.my_vp);
        // The tab's banner uses classify "00"; the channels use "0" + (type - 1), that is "01" for
        // type 2 and "02" for type 3.
        JSONObject firstBanner = BookServer.signed("api/tuijian_book", "type", "1", "classify", "00",
                "pageNumber", "1", "pageSize", "6").getJSONArray("result").getJSONObject(0);
        View image = banner.getChildAt(0);
        image.performClick();
        assertEquals(firstBanner.getInt("bookId"), nextStarted().getIntExtra("id", 0));

        // Parallel arrays: controls[i] must start screens[i]. The first two start the channel with
        // type i + 2, so ll_man gives 2 and ll_women gives 3.
        int[] controls = {R.id.ll_man, R.id.ll_women, R.id.ll_type, R.id.ll_bangdan, R.id.ll_search};
        Class<?>[] screens = {BookCityItemFragment.class, BookCityItemFragment.class, TypeActivity.class,
                BangDanActivity.class, SearchActivity.class};
        for (int i = 0; i < controls.length; i++) {
            main.findViewById(controls[i]).performClick();
            Intent next = nextStarted();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            if (i < 2) {
                assertEquals(i + 2, next.getIntExtra("type", 0));
            }
        }

        PullToRefreshScrollView sv = main.findViewById(R.id.my_sv);
        // Scrolls the inner view to its bottom first, so the upward drag from y 300 to 50 counts
        // as a pull-up.
        sv.getRefreshableView().scrollTo(0, 100000);
        BookServer.drag(sv, 300, 50);
        // 12 rows means the ten already shown plus the two the pull loads.
        BookServer.idleUntil(() -> rows.getAdapter().getCount() == 12);
    }

    @Test
    public void huanyihuanBringsEachNextPageAndKeepsRowPastTheEnd() throws Exception {
        openBookCity();
        View row = rows.getAdapter().getView(0, null, rows);
        String customid = BookServer.signed("api/app_city", "customfirstid", "1", "pageNumber", "1",
                "pageSize", "10").getJSONArray("result").getJSONObject(0).getString("customid");
        JSONObject next = page(customid, 2).getJSONObject(0);

        // Only the next huanyihuan call fails, so the first click shows the failure toast and the
        // second brings page 2.
        BookServer.fail("huanyihuan");
        row.findViewById(R.id.ll_huanyihuan).performClick();
        // failedWith also checks that the loading dialog closed and clears the recorded toasts.
        BookServer.failedWith(BookServer.FAILED);
        row.findViewById(R.id.ll_huanyihuan).performClick();
        // Waits until slot one shows page 2's first book, which shows the failed click did not use
        // up page 2.
        BookServer.idleUntil(() -> next.getString("bookName").equals(text(row, R.id.tv_book_name_one)));
        row.findViewById(R.id.ll_one).performClick();
        assertEquals(next.getInt("bookId"), nextStarted().getIntExtra("id", 0));

        // A third click asks past the last page: the toast appears and slot one keeps page 2's
        // book.
        row.findViewById(R.id.ll_huanyihuan).performClick();
        BookServer.idleUntil(() -> "没有更多数据啦!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(next.getString("bookName"), text(row, R.id.tv_book_name_one));
    }

    @Test
    public void huanyihuanRefusesShortPageOnSevenRow() throws Exception {
        openBookCity();
        // Row 1 is the bookType "7" section; its next page is refused and slot one keeps its book.
        View seven = rows.getAdapter().getView(1, null, rows);
        String before = text(seven, R.id.tv_book_name_one);
        seven.findViewById(R.id.ll_huanyihuan).performClick();
        BookServer.idleUntil(() -> "没有更多数据啦!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, text(seven, R.id.tv_book_name_one));
    }

    /** After a failed first page: a pull-up still works; a failed next page is asked for again. */
    private static void failedPagesEndThePullAndAreAskedForAgain(PullToRefreshScrollView sv, ListView list,
                                                                 int all) throws Exception {
        // The caller queued the first page's failure, so this first waits for that toast.
        BookServer.failedWith(BookServer.FAILED);
        // With the list still empty, a pull-up must load sections.
        BookServer.drag(sv, 300, 50);
        BookServer.idleUntil(() -> list.getAdapter().getCount() > 0);
        sv.getRefreshableView().scrollTo(0, 0);
        // A pull-down from the top reloads just the first page of ten.
        BookServer.drag(sv, 50, 300);
        BookServer.idleUntil(() -> list.getAdapter().getCount() == 10);

        // Queues a failing app_city call and makes a pull-up that hits it; failedPull scrolls to
        // the bottom itself.
        BookServer.failedPull("app_city", sv, true);
        BookServer.drag(sv, 300, 50);
        // The next pull-up asks for the same page again, so all sections arrive: 12 on the tab, 13
        // on channel 2.
        BookServer.idleUntil(() -> list.getAdapter().getCount() == all);
    }

    @Test
    public void failedSectionPagesSaySoOnTheTabAndTheChannel() throws Exception {
        // Queued before the screen is built, so its very first section request fails.
        BookServer.fail("app_city");
        showBookCity();
        failedPagesEndThePullAndAreAskedForAgain(main.findViewById(R.id.my_sv), rows, 12);

        BookServer.fail("app_city");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookCityItemFragment.class).putExtra("type", 2);
        // The channel screen repeats the same failure steps with type 2.
        BookCityItemFragment channel = Robolectric.buildActivity(BookCityItemFragment.class, intent).setup().get();
        failedPagesEndThePullAndAreAskedForAgain(channel.findViewById(R.id.my_sv), channel.findViewById(R.id.my_lv), 13);
    }

    @Test
    public void channelPagesShowTheirTitleSectionsAndBannerAndClose() throws Exception {
        String[] titles = {"男频", "女频"};
        for (int type = 2; type <= 3; type++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookCityItemFragment.class)
                    .putExtra("type", type);
            BookCityItemFragment channel = Robolectric.buildActivity(BookCityItemFragment.class, intent)
                    .setup().get();
            ListView list = channel.findViewById(R.id.my_lv);
            ViewPager banner = channel.findViewById(R.id.my_vp);
            BookServer.idleUntil(() -> list.getAdapter().getCount() > 0 && banner.getAdapter().getCount() > 0);

            // titles[type - 2] maps type 2 and type 3 to the two channel titles.
            assertEquals(titles[type - 2], ((TextView) channel.findViewById(R.id.tv_title)).getText());
            JSONArray sections = BookServer.signed("api/app_city", "customfirstid", "" + type,
                    "pageNumber", "1", "pageSize", "10").getJSONArray("result");
            assertEquals(sections.length(), list.getAdapter().getCount());
            assertEquals(sections.getJSONObject(0).getString("customName"),
                    text(list.getAdapter().getView(0, null, list), R.id.type_name));
            assertEquals(BookServer.signed("api/tuijian_book", "type", "1", "classify", "0" + (type - 1),
                    "pageNumber", "1", "pageSize", "6").getJSONArray("result").length(),
                    banner.getAdapter().getCount());
            if (type == 2) {
                // pageSize 30 in one call gives the channel's total section count, the size the
                // list must reach after a pull-up.
                int all = BookServer.signed("api/app_city", "customfirstid", "2", "pageNumber", "1",
                        "pageSize", "30").getJSONArray("result").length();
                PullToRefreshScrollView sv = channel.findViewById(R.id.my_sv);
                // Two rounds: after the pull-down brings the list back to ten rows, a second
                // pull-up must load the rest again, which checks that the refresh also resets
                // paging.
                for (int pull = 0; pull < 2; pull++) {
                    assertEquals(10, list.getAdapter().getCount());
                    sv.getRefreshableView().scrollTo(0, 100000);
                    BookServer.drag(sv, 300, 50);
                    BookServer.idleUntil(() -> list.getAdapter().getCount() == all);
                    sv.getRefreshableView().scrollTo(0, 0);
                    BookServer.drag(sv, 50, 300);
                    BookServer.idleUntil(() -> list.getAdapter().getCount() == 10);
                }
            }

            // Clicking the title bar must finish the channel screen.
            channel.findViewById(R.id.rl_title).performClick();
            assertTrue(channel.isFinishing());
        }
    }
}
