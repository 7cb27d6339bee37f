/*
 * Robolectric tests that drive the category, ranking and search screens and compare what they show
 * with answers the test fetches itself from the same endpoints through BookServer.signed. Every
 * test starts from setUp, which calls reset and then login. Loading is asynchronous, so each check
 * waits in BookServer.idleUntil until the adapter or view reaches an expected state. Row clicks
 * are checked through the next intent that the application recorded. Failure cases call
 * BookServer.fail for an endpoint before the action that triggers it, and call failedWith
 * afterwards.
 */
package com.evrabex.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.evrabex.read.activity.BangDanActivity;
import com.evrabex.read.activity.BookDexActivity;
import com.evrabex.read.activity.BooklistAvtivity;
import com.evrabex.read.activity.SearchActivity;
import com.evrabex.read.activity.TypeActivity;
import com.evrabex.read.view.TagListView;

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

/** Categories; rankings; search. */
@RunWith(RobolectricTestRunner.class)
public class ListsAndSearchTest {
    @Rule
    public final TestRule drain = BookServer.drainRequests();
    /**
     * Toast text the list screens show when a page request brings back nothing; the tests wait for
     * it to know paging has reached its end.
     */
    private static final String NO_MORE = "没有更多数据啦!";

    @Before
    public void setUp() throws Exception {
        // reset runs before login, so the login and everything after it start from the same server
        // state in every test.
        BookServer.reset();
        BookServer.login();
    }

    /**
     * Robolectric removes the intent from its queue when it is read, so each call returns the next
     * unread start, or null if nothing was started.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The adapter may still be null until the first response binds it, so the null check has to
     * come before getItemCount; atLeast lets callers wait for a whole page, for example 10.
     */
    private static RecyclerView list(Activity activity, int id, int atLeast) throws Exception {
        RecyclerView list = activity.findViewById(id);
        BookServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= atLeast);
        return list;
    }

    /**
     * setup() runs create, start and resume, so the activity's first page request is already under
     * way when this returns.
     */
    private static BooklistAvtivity open(Intent intent) {
        return Robolectric.buildActivity(BooklistAvtivity.class, intent).setup().get();
    }

    @Test
    public void categoriesListBothTabsAndOpenAPagedBookList() throws Exception {
        TypeActivity types = Robolectric.buildActivity(TypeActivity.class).setup().get();
        // The expected rows for the default tab come from api/type with classid 14.
        JSONArray men = BookServer.signed("api/type", "classid", "14").getJSONArray("result");
        RecyclerView rows = list(types, R.id.rl_type, men.length());
        assertEquals(men.length(), rows.getAdapter().getItemCount());
        assertEquals(men.getJSONObject(0).getString("twoclassifctionName"), text(rows.getChildAt(0), R.id.tv_type));

        // The row's container carries the click. It must start BooklistAvtivity with the row's
        // twoclassifctionid and the type "type". That same intent is reused later to open the book
        // list.
        rows.getChildAt(0).findViewById(R.id.rl_type_item).performClick();
        Intent intent = nextStarted();
        assertEquals(BooklistAvtivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(men.getJSONObject(0).getString("twoclassifctionid"), intent.getStringExtra("id"));
        assertEquals("type", intent.getStringExtra("type"));

        ((TabHost) types.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Runs the fragment commit from the tab switch now, so the RecyclerView found next belongs
        // to the second tab.
        types.getSupportFragmentManager().executePendingTransactions();
        JSONArray women = BookServer.signed("api/type", "classid", "15").getJSONArray("result");
        RecyclerView womenRows = list(types, R.id.rl_type, 1);
        // The test waits on the text rather than asserting it once, because the first row may
        // still show the earlier tab's name until the classid 15 response binds.
        BookServer.idleUntil(() -> women.getJSONObject(0).getString("twoclassifctionName")
                .equals(text(womenRows.getChildAt(0), R.id.tv_type)));

        BooklistAvtivity books = open(intent);
        RecyclerView bookRows = list(books, R.id.rl_book, 10);
        JSONObject firstPage = BookServer.signed("api/type_gengduo", "twoclassid", intent.getStringExtra("id"),
                "pageNumber", "1", "pageSize", "10").getJSONObject("result");
        assertEquals(firstPage.getString("titleName"), text(books, R.id.tv_title));
        // Scrolling to position 9, the last of the 10 first-page rows, asks for page 2. The count
        // of 12 means page 2 holds 2 books. Scrolling to 11 then asks for page 3, which is empty
        // and brings up NO_MORE.
        bookRows.scrollToPosition(9);
        BookServer.idleUntil(() -> bookRows.getAdapter().getItemCount() == 12);
        bookRows.scrollToPosition(11);
        BookServer.idleUntil(() -> NO_MORE.equals(ShadowToast.getTextOfLatestToast()));

        bookRows.getChildAt(bookRows.getChildCount() - 1).findViewById(R.id.rl_book).performClick();
        assertEquals(BookDexActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * Overload for views looked up on the whole activity rather than inside a row.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void rankingsListAndOpenRankingBooksThroughItsOwnEndpoint() throws Exception {
        BangDanActivity rankings = Robolectric.buildActivity(BangDanActivity.class).setup().get();
        // pageSize 30 fetches every ranking in one answer, while the screen first shows only 10.
        JSONArray all = BookServer.signed("api/bangdan", "customfirstid", "6", "pageNumber", "1",
                "pageSize", "30").getJSONArray("result");
        RecyclerView rows = list(rankings, R.id.rl_book, 10);
        assertEquals(all.getJSONObject(0).getString("customName"), text(rows.getChildAt(0), R.id.tv_type));

        // Dragging from y 300 up to 100 is an upward swipe that loads the next page until the
        // count equals all.length(). The second drag finds nothing more, and the assertion after
        // it shows the count did not change.
        BookServer.drag(rows, 300, 100);
        BookServer.idleUntil(() -> rows.getAdapter().getItemCount() == all.length());
        BookServer.drag(rows, 300, 100);
        BookServer.idleUntil(() -> NO_MORE.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(all.length(), rows.getAdapter().getItemCount());
        rows.scrollToPosition(all.length() - 1);
        // settle() lets the scroll lay out its children before the last child is read.
        BookServer.settle();
        assertEquals(all.getJSONObject(all.length() - 1).getString("customName"),
                text(rows.getChildAt(rows.getChildCount() - 1), R.id.tv_type));
        rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.rl_type_item).performClick();
        assertEquals("bangdan", nextStarted().getStringExtra("type"));
        // Scrolls back so that child 0 is position 0 again before it is clicked.
        rows.scrollToPosition(0);
        BookServer.settle();

        rows.getChildAt(0).findViewById(R.id.rl_type_item).performClick();
        Intent intent = nextStarted();
        assertEquals(all.getJSONObject(0).getString("customid"), intent.getStringExtra("id"));
        assertEquals("bangdan", intent.getStringExtra("type"));

        BooklistAvtivity books = open(intent);
        RecyclerView bookRows = list(books, R.id.rl_book, 10);
        // Ranking books come from api/huanyihuan keyed by customid, not from api/type_gengduo.
        JSONObject ranking = BookServer.signed("api/huanyihuan", "customid", intent.getStringExtra("id"),
                "pageNumber", "1", "pageSize", "10").getJSONObject("result");
        assertEquals(ranking.getString("titleName"), text(books, R.id.tv_title));
        assertEquals(ranking.getJSONArray("booktext").getJSONObject(0).getString("bookName"),
                text(bookRows.getChildAt(0), R.id.tv_book_name));
    }

    @Test
    public void failedListsSaySoAndRankingsAskForTheFailedPageAgain() throws Exception {
        BookServer.fail("type");
        TypeActivity types = Robolectric.buildActivity(TypeActivity.class).setup().get();
        // The second tab sends its own request, so the failure is armed again before switching
        // tabs.
        BookServer.failedWith(BookServer.FAILED);
        BookServer.fail("type");
        ((TabHost) types.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        types.getSupportFragmentManager().executePendingTransactions();
        BookServer.failedWith(BookServer.FAILED);

        String category = BookServer.signed("api/type", "classid", "14").getJSONArray("result")
                .getJSONObject(0).getString("twoclassifctionid");
        // The intent is built by hand because the categories screen failed to load and has no row
        // to click.
        Intent intent = new Intent().putExtra("id", category).putExtra("type", "type");
        BookServer.fail("type_gengduo");
        open(intent);
        BookServer.failedWith(BookServer.FAILED);
        // A second open with no failure armed must load the full first page of 10.
        RecyclerView books = list(open(intent), R.id.rl_book, 10);
        // This failure hits the page-2 request that scrolling to position 9 triggers.
        BookServer.fail("type_gengduo");
        books.scrollToPosition(9);
        BookServer.failedWith(BookServer.FAILED);

        BookServer.fail("bangdan");
        BangDanActivity rankings = Robolectric.buildActivity(BangDanActivity.class).setup().get();
        BookServer.failedWith(BookServer.FAILED);
        RecyclerView rows = rankings.findViewById(R.id.rl_book);
        BookServer.drag(rows, 300, 100);
        // After the failed first load, a drag asks again and gets the first 10 rankings.
        BookServer.idleUntil(() -> rows.getAdapter().getItemCount() == 10);
        BookServer.fail("bangdan");
        BookServer.drag(rows, 300, 100);
        BookServer.failedWith(BookServer.FAILED);
        BookServer.drag(rows, 300, 100);
        // The count goes from 10 to 12 only after the page that failed at the earlier drag is
        // asked for again.
        BookServer.idleUntil(() -> rows.getAdapter().getItemCount() == 12);

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText query = search.findViewById(R.id.et_search);
        // Robolectric reports the EditText as the focused view, and the Enter key is then
        // dispatched to it to start the search.
        shadowOf(search).setCurrentFocus(query);
        query.setText("星");
        BookServer.fail("search");
        query.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        BookServer.failedWith(BookServer.FAILED);
    }

    @Test
    public void searchShowsTagsFindsBooksByNameAndKeepsScreenOnNoMatch() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        TagListView tags = search.findViewById(R.id.tagview);
        // Eight tags match the pageSize 8 used for api/book_goodlick just below.
        BookServer.idleUntil(() -> tags.getChildCount() == 8);
        JSONArray liked = BookServer.signed("api/book_goodlick", "type", "0", "pageNumber", "1",
                "pageSize", "8").getJSONArray("result");
        Button third = (Button) tags.getChildAt(2);
        assertEquals(liked.getJSONObject(2).getString("bookName"), third.getText());
        third.performClick();
        // Tag i maps to result i: the third tag's text is bookName at index 2, and its click
        // passes that entry's bookId as the int extra "id".
        assertEquals(liked.getJSONObject(2).getInt("bookId"), nextStarted().getIntExtra("id", 0));

        EditText query = search.findViewById(R.id.et_search);
        RecyclerView results = search.findViewById(R.id.ll_search);
        query.requestFocus();
        shadowOf(search).setCurrentFocus(query);
        // A query with no match must show NO_MORE, keep the tag view visible and leave the results
        // empty.
        query.setText("不存在的书");
        query.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        BookServer.idleUntil(() -> NO_MORE.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, tags.getVisibility());
        assertEquals(0, results.getAdapter().getItemCount());

        query.setText("星");
        query.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // "星" gives 3 results, and the tag view is then hidden.
        BookServer.idleUntil(() -> results.getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, tags.getVisibility());
        // A fixed 480 by 2000 measure and layout makes the RecyclerView create its row views, so
        // getChildAt(0) returns a row.
        results.measure(0, 0);
        results.layout(0, 0, 480, 2000);
        View first = results.getChildAt(0);
        assertTrue(text(first, R.id.tv_book_name).contains("星"));
        first.findViewById(R.id.rl_book).performClick();
        assertEquals(BookDexActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
