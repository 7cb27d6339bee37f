/*
 * Robolectric tests of ReadActivity on book 2, opened from its chapter directory or directly
 * through the read helper. The read helper sends a BookList with id 2 and a chapter as the
 * "bookList" extra, and it waits until either a title or a PayDialog appears. Expected chapter
 * text is fetched separately with isPay 0. Config.HTTP_IS_PAY is a shared static flag that the pay
 * dialog's checkbox changes and the tests also set directly, so setUp puts it back to "0" for each
 * test. Balances and purchases are checked through BookServer.state for the logged-in userid.
 */
package com.evrabex.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evrabex.read.activity.ActivityMuLu;
import com.evrabex.read.activity.MainActivity;
import com.evrabex.read.activity.PayActivity;
import com.evrabex.read.bean.Config;
import com.evrabex.read.db.BookList;
import com.evrabex.read.dialog.PayDialog;
import com.evrabex.read.dialog.TishiDialog;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The reader. Book 2 has five chapters; 4 (price 8) and 5 are paid. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    @Rule
    public final TestRule drain = BookServer.drainRequests();
    private String userid;

    @Before
    public void setUp() throws Exception {
        BookServer.reset();
        userid = BookServer.login();
        // The flag is static and is changed inside tests, for example to "1" after a purchase, so
        // without this reset one test's value would leak into the next.
        Config.HTTP_IS_PAY = "0";
    }

    /**
     * A paid chapter opened without the right flag or balance shows a PayDialog and never gets a
     * title, so either outcome ends the wait. isAdd is passed as the "int" extra.
     */
    private static ReadActivity read(int chapterid, int isAdd) throws Exception {
        BookList book = new BookList();
        book.setId(2);
        book.setCharsetId(chapterid);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class)
                .putExtra("bookList", book).putExtra("int", isAdd);
        ReadActivity reader = Robolectric.buildActivity(ReadActivity.class, intent).setup().get();
        BookServer.idleUntil(() -> title(reader).length() > 0 || ShadowDialog.getLatestDialog() instanceof PayDialog);
        return reader;
    }

    private static String title(ReadActivity reader) {
        return ((TextView) reader.findViewById(R.id.tv_title)).getText().toString();
    }

    private static void tap(ReadActivity reader, int id, String expectedTitle) throws Exception {
        reader.findViewById(id).performClick();
        // The chapter loads asynchronously, so the tap counts as done only once the title changes.
        BookServer.idleUntil(() -> expectedTitle.equals(title(reader)));
    }

    private static String content(int chapterid) throws Exception {
        return BookServer.signed("api/chapter", "bookid", "2", "chapterid", "" + chapterid, "isPay", "0")
                .getJSONObject("result").getString("content");
    }

    @Test
    public void readsFromDirectoryKeepsPlaceBuysWithFlagAndOffersShelf() throws Exception {
        // Book 7 is shelved first, so the final shelf of [7,2] shows that book 2 was appended
        // after it.
        BookServer.shelve(7);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMuLu.class)
                .putExtra("id", 2).putExtra("int", 1);
        ActivityMuLu directory = Robolectric.buildActivity(ActivityMuLu.class, intent).setup().get();
        RecyclerView rows = directory.findViewById(R.id.rl_book);
        // One row per chapter; row 1 opens chapter 2.
        BookServer.idleUntil(() -> rows.getChildCount() == 5);
        rows.getChildAt(1).findViewById(R.id.rl_book_mulu).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ReadActivity reader = Robolectric.buildActivity(ReadActivity.class, opened).setup().get();
        BookServer.idleUntil(() -> "第二章 急诊室的病人".equals(title(reader)));
        assertEquals(content(2), ((TextView) reader.findViewById(R.id.tv_content)).getText().toString());

        tap(reader, R.id.btn_next, "第三章 金针渡穴");
        // The place is saved under "booklist". A MainActivity built afterwards shows chapter 3,
        // and 3 of 5 chapters gives "读至 60.00%".
        assertEquals(3, ((BookList) SharUtils.readObject(reader, "booklist")).getCharsetId());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BookServer.idleUntil(() -> "第三章 金针渡穴".equals(
                ((TextView) main.findViewById(R.id.tv_book_zhangjie)).getText().toString()));
        assertEquals("读至 60.00%", ((TextView) main.findViewById(R.id.tv_book_reading)).getText().toString());

        // Chapter 4 is paid and the flag is "0", so the next tap shows the pay dialog instead of
        // the chapter.
        reader.findViewById(R.id.btn_next).performClick();
        BookServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PayDialog);
        Dialog pay = ShadowDialog.getLatestDialog();
        assertTrue(pay.isShowing());
        // A credit of 20 covers the price of 8. OK sets HTTP_IS_PAY to "1" and starts PayActivity.
        BookServer.post("test/credit", "userid", userid, "amount", "20");
        pay.findViewById(R.id.btn_ok).performClick();
        assertEquals("1", Config.HTTP_IS_PAY);
        assertEquals(PayActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        pay.dismiss();

        // With the flag on, the next tap buys and opens chapter 4: the balance is 20 − 8 = 12, and
        // bought records the pair book 2, chapter 4.
        tap(reader, R.id.btn_next, "第四章 豪门来客");
        JSONObject state = BookServer.state(userid);
        assertEquals(12, state.getInt("topUpDian"));
        assertEquals("[[2,4]]", state.getJSONArray("bought").toString());

        // Going back from a reader opened from the directory with "int" 1 offers to shelve the
        // book. OK finishes the reader and adds book 2.
        reader.onBackPressed();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof TishiDialog);
        offer.findViewById(R.id.btn_ok).performClick();
        BookServer.idleUntil(() -> reader.isFinishing());
        assertEquals("添加书架成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("[7,2]", BookServer.state(userid).getJSONArray("shelf").toString());
    }

    @Test
    public void chapterBoundsAndFirstChapterOfUnreadBook() throws Exception {
        // Chapter id 0 opens the book at chapter one.
        ReadActivity reader = read(0, 0);
        assertEquals("第一章 古医经", title(reader));
        reader.findViewById(R.id.btn_prev).performClick();
        assertEquals("已经是第一章了", ShadowToast.getTextOfLatestToast());

        BookServer.post("test/credit", "userid", userid, "amount", "100");
        Config.HTTP_IS_PAY = "1";
        // A credit of 100 with the flag on lets paid chapter 5 open straight away.
        ReadActivity last = read(5, 0);
        assertEquals("第五章 医者仁心", title(last));
        last.findViewById(R.id.btn_next).performClick();
        assertEquals("已经是最后一章了", ShadowToast.getTextOfLatestToast());
        tap(last, R.id.btn_prev, "第四章 豪门来客");

        last.findViewById(R.id.btn_mulu).performClick();
        Intent directory = shadowOf(last).getNextStartedActivity();
        assertEquals(2, directory.getIntExtra("id", 0));
        last.onBackPressed();
        assertTrue(last.isFinishing());
    }

    @Test
    public void paidChapterRefusedWithoutFlagOrWithoutBalance() throws Exception {
        BookServer.post("test/credit", "userid", userid, "amount", "100");
        // With a balance of 100 but the flag "0", chapter 4 is still refused and no title is
        // shown.
        ReadActivity noFlag = read(4, 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PayDialog);
        assertEquals("", title(noFlag));

        // A balance of 100 − 95 = 5 is below the price of 8, so even with the flag on nothing is
        // bought and the balance stays 5.
        BookServer.post("test/credit", "userid", userid, "amount", "-95");
        Config.HTTP_IS_PAY = "1";
        ReadActivity noBalance = read(4, 0);
        Dialog pay = ShadowDialog.getLatestDialog();
        assertTrue(pay instanceof PayDialog);
        assertEquals(5, BookServer.state(userid).getInt("topUpDian"));
        assertEquals(0, BookServer.state(userid).getJSONArray("bought").length());
        ((CheckBox) pay.findViewById(R.id.is_pay)).setChecked(false);
        pay.findViewById(R.id.btn_ok).performClick();
        assertEquals("0", Config.HTTP_IS_PAY);
        BookServer.post("test/credit", "userid", userid, "amount", "95");
        ReadActivity unticked = read(4, 0);
        // The new reader opens its own PayDialog, so the test waits until the latest dialog is no
        // longer the earlier one.
        BookServer.idleUntil(() -> ShadowDialog.getLatestDialog() != pay);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PayDialog);
        assertEquals("", title(unticked));
        // The balance is back to 100, yet nothing is charged because the flag is off.
        assertEquals(100, BookServer.state(userid).getInt("topUpDian"));

        // The earlier dialog still belongs to noBalance. Its return button finishes that reader
        // and closes the dialog.
        pay.findViewById(R.id.btn_return).performClick();
        assertTrue(noBalance.isFinishing());
        assertFalse(pay.isShowing());
    }
}
