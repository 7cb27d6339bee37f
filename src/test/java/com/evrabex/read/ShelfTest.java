/*
 * Robolectric tests of MainActivity's first tab, where a header shows the last-read book and a
 * grid lists the other shelved books followed by an "添加书籍" placeholder whose book id is 0.
 * openShelf builds the activity, keeps the controller for later lifecycle calls, and waits for
 * either cells or a toast. The cell and cellView helpers read items and bound views through the
 * grid's adapter. Shelf contents are seeded through BookServer.shelve, and the server's shelf is
 * checked through BookServer.state.
 */
package com.evrabex.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evrabex.read.activity.BookDexActivity;
import com.evrabex.read.activity.MainActivity;
import com.evrabex.read.activity.SearchActivity;
import com.evrabex.read.bean.Book;
import com.evrabex.read.db.BookList;
import com.evrabex.read.view.PullToRefreshScrollView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The shelf tab, MainActivity's first tab. */
@RunWith(RobolectricTestRunner.class)
public class ShelfTest {
    @Rule
    public final TestRule drain = BookServer.drainRequests();
    private String userid;
    /**
     * Kept so a test can pause and resume the same activity to make it reload.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        BookServer.reset();
        userid = BookServer.login();
    }

    private void openShelf() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        grid = main.findViewById(R.id.gv_my);
        // An empty shelf produces a toast and no cells, so either outcome ends the wait.
        BookServer.idleUntil(() -> grid.getAdapter().getCount() > 0 || ShadowToast.shownToastCount() > 0);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private Book cell(int position) {
        return (Book) grid.getAdapter().getItem(position);
    }

    /**
     * The adapter is asked for a view without a recycled one, so a cell can be clicked even if the
     * grid has not laid it out.
     */
    private View cellView(int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void shelfListsBooksUnderLastReadHeaderAndItsControlsWork() throws Exception {
        // Book 3, the first one shelved, fills the header. The grid holds book 7 plus the
        // placeholder, giving 2 cells.
        BookServer.shelve(3, 7);
        openShelf();

        assertEquals("九天仙途", text(R.id.tv_book_name));
        assertEquals("读至 0.00%", text(R.id.tv_book_reading));
        ListAdapter cells = grid.getAdapter();
        assertEquals(2, cells.getCount());
        assertEquals(7, cell(0).getBook_id());
        assertEquals("添加书籍", ((TextView) cellView(1).findViewById(R.id.tv_book_name)).getText());
        assertTrue(grid.getLayoutParams().height > 0);

        main.findViewById(R.id.rl_open_book).performClick();
        // The intent is only started after the chapter list request answers, so the test peeks
        // without taking it out of the queue.
        BookServer.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent read = nextStarted();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        BookList book = (BookList) read.getSerializableExtra("bookList");
        assertEquals(3, book.getId());
        assertEquals("九天仙途", book.getBookname());
        assertEquals(0, book.getCharsetId());
        // Book 3 has 3 chapters; charsetId 0 and "int" 0 open it from the start.
        assertEquals(3, book.getCharsetList().size());
        assertEquals(0, read.getIntExtra("int", -1));

        // The placeholder's click switches MainActivity to the "书城" tab. Pending fragment
        // transactions are run first so the tab change shows.
        cellView(1).findViewById(R.id.iv_book).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        assertEquals("书城", ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag());

        main.findViewById(R.id.ll_search).performClick();
        assertEquals(SearchActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void longPressShowsDeleteWhichRemovesOnlyWhenServerSaysZero() throws Exception {
        BookServer.shelve(3, 7, 9);
        openShelf();
        View cell = cellView(0);
        View delete = cell.findViewById(R.id.iv_dele);
        assertEquals(View.GONE, delete.getVisibility());

        cell.findViewById(R.id.iv_book).performLongClick();
        assertEquals(View.VISIBLE, delete.getVisibility());
        // While the delete mark is shown, a click only hides it and starts no activity.
        cell.findViewById(R.id.iv_book).performClick();
        assertEquals(View.GONE, delete.getVisibility());
        assertEquals(null, nextStarted());

        // Book 9 is removed on the server first, so deleting it from the grid is reported as
        // failed and its cell stays.
        BookServer.signed("api/add_book", "type", "1", "bookid", "9");
        View gone = cellView(1);
        gone.findViewById(R.id.iv_book).performLongClick();
        gone.findViewById(R.id.iv_dele).performClick();
        BookServer.idleUntil(() -> "删除失败!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, grid.getAdapter().getCount());

        cell.findViewById(R.id.iv_book).performLongClick();
        delete.performClick();
        BookServer.idleUntil(() -> "删除成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(9, cell(0).getBook_id());
        // Deleting book 7 removes it from the grid and from the server's shelf. Book 9 still shows
        // locally even though the server has already dropped it.
        assertEquals("[3]", BookServer.state(userid).getJSONArray("shelf").toString());

        cellView(0).findViewById(R.id.iv_book).performClick();
        Intent detail = nextStarted();
        assertEquals(BookDexActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(9, detail.getIntExtra("id", 0));
    }

    @Test
    public void deleteMarkShowsOnlyOnTheLongPressedBookAfterTheGridRebinds() throws Exception {
        BookServer.shelve(3, 1, 8, 9);
        openShelf();
        View star = grid.getChildAt(0);
        View soldier = grid.getChildAt(1);
        star.findViewById(R.id.iv_book).performLongClick();
        soldier.findViewById(R.id.iv_book).performLongClick();
        star.findViewById(R.id.iv_dele).performClick();
        // After a delete rebinds the grid, no cell keeps a delete mark, including the second cell
        // that was long-pressed.
        BookServer.idleUntil(() -> grid.getAdapter().getCount() == 3 && grid.getChildCount() == 3);
        for (int i = 0; i < 3; i++) {
            assertEquals(View.GONE, grid.getChildAt(i).findViewById(R.id.iv_dele).getVisibility());
        }

        grid.getChildAt(1).findViewById(R.id.iv_book).performLongClick();
        // The mark on child 1 was just shown, but the click goes to child 0's delete, which
        // removes book 8.
        grid.getChildAt(0).findViewById(R.id.iv_dele).performClick();
        BookServer.idleUntil(() -> grid.getAdapter().getCount() == 2 && grid.getChildCount() == 2);
        View add = grid.getChildAt(1);
        assertEquals("添加书籍", ((TextView) add.findViewById(R.id.tv_book_name)).getText());
        assertEquals(View.GONE, add.findViewById(R.id.iv_dele).getVisibility());
        // The placeholder ignores long presses, and its hidden delete changes nothing, leaving the
        // shelf at [3,9].
        assertFalse(add.findViewById(R.id.iv_book).performLongClick());
        add.findViewById(R.id.iv_dele).performClick();
        BookServer.settle();
        assertEquals("[3,9]", BookServer.state(userid).getJSONArray("shelf").toString());
    }

    @Test
    public void pullUpAppendsNextPageBeforePlaceholderAndPullDownReloads() throws Exception {
        // With 12 books, book 1 fills the header. The first page shows 9 books plus the
        // placeholder, 10 cells in all.
        BookServer.shelve(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12);
        openShelf();
        PullToRefreshScrollView sv = main.findViewById(R.id.my_sv);
        sv.getRefreshableView().scrollTo(0, 100000);
        assertEquals(10, grid.getAdapter().getCount());

        // Scrolling to the bottom and dragging up loads the next page. Books 11 and 12 go in
        // before the placeholder, making 12 cells with book 12 at index 10.
        BookServer.drag(sv, 300, 50);
        BookServer.idleUntil(() -> grid.getAdapter().getCount() == 12);
        assertEquals(12, cell(10).getBook_id());
        assertEquals(0, cell(11).getBook_id());

        ShadowToast.reset();
        sv.getRefreshableView().scrollTo(0, 100000);
        BookServer.drag(sv, 300, 50);
        BookServer.idleUntil(() -> "没有更多数据啦!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, cell(grid.getAdapter().getCount() - 1).getBook_id());

        // Pause and resume reload the first page, going back to 10 cells.
        controller.pause().resume();
        BookServer.idleUntil(() -> grid.getAdapter().getCount() == 10);
        sv.getRefreshableView().scrollTo(0, 100000);
        BookServer.drag(sv, 300, 50);
        BookServer.idleUntil(() -> grid.getAdapter().getCount() == 12);

        sv.getRefreshableView().scrollTo(0, 0);
        // Dragging down from the top reloads the first page, again 9 books plus the placeholder at
        // index 9.
        BookServer.drag(sv, 50, 300);
        BookServer.idleUntil(() -> grid.getAdapter().getCount() == 10);
        assertEquals(0, cell(9).getBook_id());
    }

    @Test
    public void failedShelfRequestsSaySoAndTheNextPullAsksAgain() throws Exception {
        BookServer.shelve(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12);
        BookServer.fail("book_city");
        openShelf();
        BookServer.failedWith(BookServer.FAILED);
        PullToRefreshScrollView sv = main.findViewById(R.id.my_sv);
        BookServer.drag(sv, 300, 50);
        // After the failed first load, one pull asks again and fills the first 10 cells.
        BookServer.idleUntil(() -> grid.getAdapter().getCount() == 10);

        BookServer.failedPull("book_city", sv, true);
        BookServer.drag(sv, 300, 50);
        BookServer.idleUntil(() -> grid.getAdapter().getCount() == 12);

        BookServer.failedPull("book_zuijinyuedu", sv, false);
        assertEquals(11, grid.getAdapter().getCount());

        BookServer.fail("mu_lu");
        main.findViewById(R.id.rl_open_book).performClick();
        BookServer.failedWith(BookServer.FAILED);
        // When the chapter list request fails, opening the header book starts nothing.
        assertEquals(null, nextStarted());
    }

    @Test
    public void headerShowsReadingProgressOfLastReadBook() throws Exception {
        BookServer.shelve(3, 7);
        // Reading chapter 2 of book 3 makes it the place shown in the header: 2 of 3 chapters
        // gives 66.67%.
        BookServer.signed("api/chapter", "bookid", "3", "chapterid", "2", "isPay", "0");
        openShelf();
        assertEquals("读至 66.67%", text(R.id.tv_book_reading));
        assertTrue(text(R.id.tv_book_zhangjie).startsWith("第二章"));
    }

    @Test
    public void emptyShelfShowsToast() throws Exception {
        // With nothing shelved, the shelf shows the toast, has no cells and leaves no dialog
        // showing.
        openShelf();
        assertEquals("没有更多数据啦!", ShadowToast.getTextOfLatestToast());
        assertFalse(grid.getAdapter().getCount() > 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
