/*
 * Shows one chapter of a book at a time, fetched with a signed request to the chapter endpoint.
 * onCreate reads the book from the intent and loads its saved chapter. The prev and next buttons
 * step the chapter id by one and call getChapter again. Only a successful answer moves mBook to
 * the new chapter and saves it. Leaving, by the back key or the title bar, goes through leave,
 * which either closes the screen or first shows TishiDialog.
 */
package com.evrabex.read;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrabex.read.activity.ActivityMuLu;
import com.evrabex.read.base.BaseActivity_;
import com.evrabex.read.bean.Config;
import com.evrabex.read.db.BookList;
import com.evrabex.read.dialog.PayDialog;
import com.evrabex.read.dialog.TishiDialog;
import com.evrabex.read.util.HttpUtilsVolley;
import com.evrabex.read.util.JsonBookUtils;
import com.evrabex.read.util.Md5;
import com.evrabex.read.util.SharUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The reader: opened with "bookList" (the book, the chapter to show and all chapter names) and
 * "int" (0 when the book is on the shelf). Each chapter shown is saved under "booklist" as the
 * place to continue from; a chapter that must be bought first brings up PayDialog.
 */
public class ReadActivity extends BaseActivity_ implements View.OnClickListener {
    /**
     * getChapter updates this chapter id and name only after a chapter loads, so prev and next
     * always count from the chapter on screen.
     */
    private BookList mBook;
    /**
     * Passed on to the directory screen and checked by leave; it reads 0 when the extra is absent.
     */
    private int isAdd;
    /** The book's chapter count, from the last chapter answer. */
    private int mTotal;
    private TextView tv_title;
    private TextView tv_content;
    private ScrollView sv_read;
    /**
     * One loading dialog, shown for each request and dismissed on both the answer path and the
     * error path.
     */
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read);
        // Set before any request so that SharUtils and the toasts in the listener use this screen.
        Config.mContext = this;
        mBook = (BookList) getIntent().getSerializableExtra("bookList");
        isAdd = getIntent().getIntExtra("int", 0);
        mDialog = createLoadingDialog(this, "正在加载...");
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_content = (TextView) findViewById(R.id.tv_content);
        sv_read = (ScrollView) findViewById(R.id.sv_read);
        findViewById(R.id.rl_title).setOnClickListener(this);
        findViewById(R.id.btn_prev).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
        findViewById(R.id.btn_mulu).setOnClickListener(this);
        // A book never read comes with chapter id 0 and opens at its first chapter.
        getChapter(mBook.getCharsetId() == 0 ? 1 : mBook.getCharsetId());
    }

    /** Asks the server for chapter chapterid of the book and shows it. */
    private void getChapter(final int chapterid) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userid", SharUtils.getUserId(Config.mContext, Config.HTTP_USER_ID));
        map.put("bookid", mBook.getId() + "");
        map.put("chapterid", chapterid + "");
        map.put("isPay", Config.HTTP_IS_PAY);
        // The sign is computed after the other four keys are in place, so it covers all of them; a
        // key added after this line would not be signed.
        map.put("sign", Md5.getMd5(map));
        mDialog.show();
        HttpUtilsVolley.post(Config.HTTP_CHAPTER, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                mDialog.dismiss();
                int code = JsonBookUtils.getIntCode(response.toString());
                // Code 2 asks for payment and leaves the current chapter on screen; any other
                // non-zero code only shows a toast.
                if (code == 2) {
                    new PayDialog(ReadActivity.this).show();
                } else if (code != 0) {
                    Toast.makeText(Config.mContext, "没有更多数据啦!", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject result = new JSONObject(response.toString()).getJSONObject("result");
                        // Kept as the next button's upper bound; until the first chapter loads it
                        // is 0, so next shows the last-chapter toast.
                        mTotal = result.optInt("total");
                        mBook.setCharsetId(chapterid);
                        mBook.setCharset(result.optString("chapterName"));
                        tv_title.setText(mBook.getCharset());
                        tv_content.setText(result.optString("content"));
                        // Each new chapter starts at the top rather than at the previous chapter's
                        // scroll offset.
                        sv_read.scrollTo(0, 0);
                        // Saved after every chapter that parses, so the stored place is the last
                        // chapter shown.
                        SharUtils.saveObject(Config.mContext, "booklist", mBook);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed request only hides the dialog; no toast appears and the chapter stays
                // as it was.
                mDialog.dismiss();
            }
        }, map);
    }

    @Override
    public void onClick(View v) {
        int chapterid = mBook.getCharsetId();
        switch (v.getId()) {
            case R.id.btn_prev:
                // Chapter ids start at 1: from chapter 3, prev loads chapter 2, and from chapter 1
                // it only shows a toast.
                if (chapterid <= 1) {
                    Toast.makeText(this, "已经是第一章了", Toast.LENGTH_SHORT).show();
                } else {
                    getChapter(chapterid - 1);
                }
                break;
            case R.id.btn_next:
                // With mTotal 10, chapter 9 loads chapter 10 and chapter 10 only shows a toast.
                if (chapterid >= mTotal) {
                    Toast.makeText(this, "已经是最后一章了", Toast.LENGTH_SHORT).show();
                } else {
                    getChapter(chapterid + 1);
                }
                break;
            case R.id.btn_mulu:
                Intent mIntent = new Intent(this, ActivityMuLu.class);
                mIntent.putExtra("id", mBook.getId());
                mIntent.putExtra("int", isAdd);
                startActivity(mIntent);
                break;
            // Of the four views given this listener, only the title bar reaches here, so tapping
            // it leaves just as the back key does.
            default:
                leave();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The back key goes through leave, so a book not on the shelf gets the add prompt instead
        // of closing at once.
        leave();
    }

    /** A book not on the shelf offers to be added before the reader closes. */
    private void leave() {
        if (isAdd != 0) {
            TishiDialog dialog = new TishiDialog(this);
            dialog.setId(mBook.getId());
            dialog.show();
        } else {
            finish();
        }
    }
}
