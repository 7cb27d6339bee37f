/*
 * Opens BookDexActivity and ActivityMuLu for the stub server's books and checks what they show,
 * which intents their controls start and what ends up on the server shelf. Expected values come
 * from the same signed calls the screens make, through BookServer.signed, or are fixed values of
 * the stub data. Failure tests queue HTTP 500 answers before the screen is built and wait for the
 * failure toasts. settle is used where the point is that no request or change happens.
 */
package com.evrabex.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrabex.read.activity.ActivityMuLu;
import com.evrabex.read.activity.BookDexActivity;
import com.evrabex.read.db.BookList;
import com.ms.square.android.expandabletextview.ExpandableTextView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The book detail; the chapter directory. */
@RunWith(RobolectricTestRunner.class)
public class DetailAndDirectoryTest {
    @Rule
    public final TestRule drain = BookServer.drainRequests();
    /**
     * Toast for adding a book the detail screen already counts as shelved.
     */
    private static final String ALREADY = "书架已存在本书，请不要重复添加!";
    /**
     * The registered guest's id, used to read its shelf back from the server.
     */
    private String userid;

    @Before
    public void setUp() throws Exception {
        BookServer.reset();
        userid = BookServer.login();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Waits for both the book's name and the eighth guess-you-like slot, since they come from
     * different requests. It then settles so that later answers land before the test looks.
     */
    private static BookDexActivity detail(int id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDexActivity.class).putExtra("id", id);
        BookDexActivity detail = Robolectric.buildActivity(BookDexActivity.class, intent).setup().get();
        View root = detail.getWindow().getDecorView();
        BookServer.idleUntil(() -> text(root, R.id.tv_book_name).length() > 0
                && text(root, R.id.tv_book_name_eight).length() > 0);
        BookServer.settle();
        return detail;
    }

    /**
     * Eight books per page, one for each slot from ll_one to ll_eight.
     */
    private static JSONArray liked(int page) throws Exception {
        return BookServer.signed("api/book_goodlick", "type", "1", "pageNumber", "" + page, "pageSize", "8")
                .getJSONArray("result");
    }

    @Test
    public void detailShowsServerValuesAndItsControlsWork() throws Exception {
        // Records chapter 2 of book 4 for this user, so the read button below opens at chapter 2.
        BookServer.signed("api/chapter", "bookid", "4", "chapterid", "2", "isPay", "0");
        BookDexActivity detail = detail(4);
        View root = detail.getWindow().getDecorView();
        JSONObject book = BookServer.signed("api/book_spirt", "bookid", "4").getJSONObject("result");
        assertEquals(book.getString("bookName"), text(root, R.id.tv_title));
        assertEquals(book.getString("authorName"), text(root, R.id.tv_author));
        assertEquals("40万字", text(root, R.id.tv_sum));
        assertEquals("共4章", text(root, R.id.tv_book_mulu));
        assertEquals("第四章 暗流", text(root, R.id.tv_book_zuixin));
        String intro = ((ExpandableTextView) detail.findViewById(R.id.expand_text_view)).getText().toString();
        assertEquals("\u3000\u3000" + book.getString("description").replace("\r\n", "\r\n\u3000\u3000"), intro);
        assertEquals(liked(1).getJSONObject(7).getString("bookName"), text(root, R.id.tv_book_name_eight));

        detail.findViewById(R.id.btn_read).performClick();
        // The read button starts the reader only after a request answers. peekNextStartedActivity
        // does not consume the intent, so nextStarted below still gets it.
        BookServer.idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent read = nextStarted();
        BookList reading = (BookList) read.getSerializableExtra("bookList");
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        // The reader opens at chapter 2, the one recorded above, with the full list of four
        // chapter names.
        assertEquals(2, reading.getCharsetId());
        assertEquals("第二章 北镇抚司", reading.getCharset());
        assertEquals(4, reading.getCharsetList().size());
        assertEquals(1, read.getIntExtra("int", 0));

        detail.findViewById(R.id.rl_zuixin).performClick();
        // The latest-chapter row opens the reader at chapter 4.
        assertEquals(4, ((BookList) nextStarted().getSerializableExtra("bookList")).getCharsetId());

        detail.findViewById(R.id.rl_mulu).performClick();
        Intent directory = nextStarted();
        assertEquals(ActivityMuLu.class.getName(), directory.getComponent().getClassName());
        assertEquals(4, directory.getIntExtra("id", 0));
        assertEquals(1, directory.getIntExtra("int", 0));

        detail.findViewById(R.id.btn_add).performClick();
        // The first add goes to the server, and the button text then changes.
        BookServer.idleUntil(() -> "添加成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已添加", text(root, R.id.btn_add));
        detail.findViewById(R.id.btn_add).performClick();
        // Checked without idling, so the second click is refused before any request.
        assertEquals(ALREADY, ShadowToast.getTextOfLatestToast());
        BookServer.settle();
        // The shelf holds book 4 exactly once.
        assertEquals("[4]", BookServer.state(userid).getJSONArray("shelf").toString());

        detail.findViewById(R.id.ll_three).performClick();
        // ll_three is the third slot, index 2 of page 1, and opening another book finishes this
        // detail screen.
        assertEquals(liked(1).getJSONObject(2).getInt("bookId"), nextStarted().getIntExtra("id", 0));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void guessYouLikeChangesPagesAndKeepsSlotsOnShortPage() throws Exception {
        BookDexActivity detail = detail(4);
        View root = detail.getWindow().getDecorView();
        String second = liked(2).getJSONObject(0).getString("bookName");
        detail.findViewById(R.id.ll_huanyihuan).performClick();
        BookServer.idleUntil(() -> second.equals(text(root, R.id.tv_book_name_one)));

        detail.findViewById(R.id.ll_huanyihuan).performClick();
        BookServer.idleUntil(() -> "没有更多数据啦!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(second, text(root, R.id.tv_book_name_one));
        detail.findViewById(R.id.ll_eight).performClick();
        // Page 2 fills all eight slots, since ll_eight opens its index 7.
        assertEquals(liked(2).getJSONObject(7).getInt("bookId"), nextStarted().getIntExtra("id", 0));
    }

    @Test
    public void failedRequestsSaySoAndLeaveTheSlotsAndPagesAsTheyWere() throws Exception {
        BookServer.fail("book_spirt");
        BookServer.fail("book_goodlick");
        BookServer.fail("mu_lu");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDexActivity.class).putExtra("id", 4);
        ActivityController<BookDexActivity> controller = Robolectric.buildActivity(BookDexActivity.class, intent).setup();
        BookDexActivity detail = controller.get();
        // One toast for each of the three failed calls; failedWith then checks that the dialog
        // closed and clears the toasts.
        BookServer.idleUntil(() -> ShadowToast.shownToastCount() == 3);
        BookServer.failedWith(BookServer.FAILED);
        // With nothing loaded, a slot click does not finish the screen.
        detail.findViewById(R.id.ll_one).performClick();
        assertFalse(detail.isFinishing());

        // Pausing and resuming makes the screen request guess-you-like again, and this time the
        // answer fills slot eight.
        controller.pause().resume();
        View root = detail.getWindow().getDecorView();
        BookServer.idleUntil(() -> text(root, R.id.tv_book_name_eight).length() > 0);
        BookServer.settle();
        // A failed huanyihuan leaves the page where it was, so the next click still brings page 2.
        BookServer.fail("book_goodlick");
        detail.findViewById(R.id.ll_huanyihuan).performClick();
        BookServer.failedWith(BookServer.FAILED);
        String second = liked(2).getJSONObject(0).getString("bookName");
        detail.findViewById(R.id.ll_huanyihuan).performClick();
        BookServer.idleUntil(() -> second.equals(text(root, R.id.tv_book_name_one)));

        // A failed add shows its own toast; a failed book_zuijinyuedu call after the read click
        // shows the shared toast and starts no reader.
        BookServer.fail("add_book");
        detail.findViewById(R.id.btn_add).performClick();
        BookServer.failedWith("添加失败!");
        BookServer.fail("book_zuijinyuedu");
        detail.findViewById(R.id.btn_read).performClick();
        BookServer.failedWith(BookServer.FAILED);
        assertEquals(null, nextStarted());

        BookServer.fail("mu_lu");
        // The directory on its own also reports a failed mu_lu.
        Robolectric.buildActivity(ActivityMuLu.class, new Intent().putExtra("id", 4)).setup();
        BookServer.failedWith(BookServer.FAILED);
    }

    @Test
    public void directoryScrollsToTheLastReadChapter() throws Exception {
        // Records chapter 2, which is position 1 in the directory.
        BookServer.signed("api/chapter", "bookid", "4", "chapterid", "2", "isPay", "0");
        ActivityController<ActivityMuLu> controller = Robolectric.buildActivity(ActivityMuLu.class,
                new Intent().putExtra("id", 4)).create();
        RecyclerView rows = controller.get().findViewById(R.id.rl_book);
        // Set after create and before layout: a list 60 px tall shows only part of the chapters,
        // so the scroll position can be seen.
        rows.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 60));
        controller.start().resume().visible();
        LinearLayoutManager manager = (LinearLayoutManager) rows.getLayoutManager();
        // Waits for stackFromEnd to be set, then expects chapter 2 (position 1) as the first
        // visible row.
        BookServer.idleUntil(manager::getStackFromEnd);
        assertEquals(1, manager.findFirstVisibleItemPosition());
    }

    @Test
    public void bookAlreadyOnShelfIsRefusedWithoutRequest() throws Exception {
        // Shelves book 5 on the server before opening, so the screen starts with the button marked
        // as added.
        BookServer.shelve(5);
        BookDexActivity detail = detail(5);
        assertEquals("已添加", text(detail.getWindow().getDecorView(), R.id.btn_add));
        // This server call with type 1 leaves the shelf empty, as the last check shows. The click
        // is still refused and the shelf stays empty, so the screen made no add request.
        BookServer.signed("api/add_book", "type", "1", "bookid", "5");
        detail.findViewById(R.id.btn_add).performClick();
        BookServer.settle();
        assertEquals(ALREADY, ShadowToast.getTextOfLatestToast());
        assertEquals("[]", BookServer.state(userid).getJSONArray("shelf").toString());
    }

    @Test
    public void directoryListsChaptersInBothOrdersMarksPaidAndOpensTheReader() throws Exception {
        BookList reading = new BookList();
        reading.setId(4);
        // A reader already open for book 4, so the test can check that picking a chapter in the
        // directory finishes it.
        ReadActivity open = Robolectric.buildActivity(ReadActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ReadActivity.class).putExtra("bookList", reading)).setup().get();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMuLu.class)
                .putExtra("id", 4).putExtra("int", 1);
        ActivityMuLu directory = Robolectric.buildActivity(ActivityMuLu.class, intent).setup().get();
        RecyclerView rows = directory.findViewById(R.id.rl_book);
        // Waits until the four chapter rows are laid out as children.
        BookServer.idleUntil(() -> rows.getChildCount() == 4);
        View root = directory.getWindow().getDecorView();
        assertEquals("4", text(root, R.id.tv_book_zhangjie));
        assertEquals("第一章 夜雨命案", text(rows.getChildAt(0), R.id.tv_name));
        // Chapter 2 has no paid mark and chapter 3 shows one.
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.iv_pay).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(2).findViewById(R.id.iv_pay).getVisibility());

        TextView order = directory.findViewById(R.id.btn_right);
        // The first click reverses the list, so chapter 4 becomes row 0.
        order.performClick();
        BookServer.settle();
        assertEquals("倒序", order.getText());
        assertEquals("第四章 暗流", text(rows.getChildAt(0), R.id.tv_name));

        // In reversed order row 2 is chapter 2; the chapter list passed on is reversed too, so its
        // index 3 is chapter 1.
        rows.getChildAt(2).findViewById(R.id.rl_book_mulu).performClick();
        Intent read = nextStarted();
        BookList book = (BookList) read.getSerializableExtra("bookList");
        assertEquals(2, book.getCharsetId());
        assertEquals(4, book.getId());
        assertEquals("第一章 夜雨命案", book.getCharsetList().get(3));
        assertEquals(1, read.getIntExtra("int", 0));
        // Picking a chapter finishes both the earlier reader and the directory.
        assertTrue(open.isFinishing());
        assertTrue(directory.isFinishing());

        // A second click restores the first order.
        order.performClick();
        BookServer.settle();
        assertEquals("正序", order.getText());
        assertEquals("第一章 夜雨命案", text(rows.getChildAt(0), R.id.tv_name));
    }
}
