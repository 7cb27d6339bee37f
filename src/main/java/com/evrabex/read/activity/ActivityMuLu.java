/*
 * Shows a book's chapter table of contents in a RecyclerView, for the book id passed in the
 * launching Intent. getDatas posts a signed request and fills mMuLus from the reply. After a
 * successful parse it calls setBaseData, whose second signed request returns the last-read chapter
 * and scrolls the list to it. The header's right button switches between the fetched order and a
 * reversed copy, and tapping the title bar closes the screen.
 */
package com.evrabex.read.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrabex.read.R;
import com.evrabex.read.adapter.BookmLAdapter;
import com.evrabex.read.base.BaseActivity_;
import com.evrabex.read.bean.Config;
import com.evrabex.read.bean.Mulu;
import com.evrabex.read.util.HttpUtilsVolley;
import com.evrabex.read.util.JsonBookUtils;
import com.evrabex.read.util.Md5;
import com.evrabex.read.util.SharUtils;
import com.evrabex.read.view.RecycleViewDivider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMuLu extends BaseActivity_ {
    private RecyclerView mrl;
    private BookmLAdapter mAdapter;
    /**
     * Chapters in the server's order. It is null until the first reply and is replaced by a new
     * empty list on every reply. The order button reverses and restores it.
     */
    private List<Mulu> mMuLus;
    private Dialog mDialog;
    private String bookName;
    private String total;
    private TextView tv_book_zhangjie, btn_right, tv_title;
    private RelativeLayout rl_title;
    /**
     * Reversed copy that the order button rebuilds on every tap, so changes to it never reach
     * mMuLus.
     */
    private List<Mulu> mulus;
    /**
     * Shared with setBaseData, which scrolls through it to the last-read chapter when that reply
     * arrives.
     */
    LinearLayoutManager manager;
    /**
     * Taken from the Intent's "int" extra, with a default of 1, and stamped onto every fetched
     * chapter.
     */
    private int isAdd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_item_mulu);
        // initView must run first, because it binds mrl, which setAdapter needs, and creates
        // mDialog, which getDatas shows.
        initView();
        setAdapter();
        getDatas();
    }

    private void setAdapter() {
        manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mAdapter = new BookmLAdapter(this);
        mrl.setLayoutManager(manager);
        mrl.setAdapter(mAdapter);
    }

    private void initView() {
        mrl = (RecyclerView) findViewById(R.id.rl_book);
        // 添加分割线
        mrl.addItemDecoration(new RecycleViewDivider(Config.mContext, LinearLayoutManager.HORIZONTAL, 1, getResources().getColor(R.color.dark_gray)));
        mDialog = createLoadingDialog(this, "正在加载...");
        tv_book_zhangjie = (TextView) findViewById(R.id.tv_book_zhangjie);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("目录");
        btn_right = (TextView) findViewById(R.id.btn_right);
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 目录尚未加载时不做处理
                if (mMuLus == null) {
                    return;
                }
                TextView t = (TextView) v;
                // Each tap swaps the shown order and the label together. A label of 正序 shows a
                // reversed copy and becomes 倒序, and any other label restores the fetched order and
                // becomes 正序. For example, chapters 1, 2, 3 are shown as 3, 2, 1.
                if ("正序".equals(t.getText().toString().trim())) {
                    //倒着排列数组
                    mulus = new ArrayList<>();
                    // The copies are new Mulu objects, and their bookName comes from the activity
                    // field rather than from the source item.
                    for (int i = mMuLus.size() - 1; i >= 0; i--) {
                        Mulu m = new Mulu();
                        m.setBookName(bookName);
                        Mulu j = mMuLus.get(i);
                        m.setBookid(j.getBookid());
                        m.setChapterid(j.getChapterid());
                        m.setLevel(j.getLevel());
                        m.setChapterName(j.getChapterName());
                        m.setIsAdd(j.getIsAdd());
                        mulus.add(m);
                    }
                    mAdapter.setmGames(mulus);
                    mAdapter.notifyDataSetChanged();
                    t.setText("倒序");
                } else {
                    //刷新数据
                    mAdapter.setmGames(mMuLus);
                    mAdapter.notifyDataSetChanged();
                    t.setText("正序");
                }
            }
        });
        // This is set before getDatas runs, which reads the user id through Config.mContext.
        Config.mContext = this;
        tv_title.setVisibility(View.VISIBLE);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        rl_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void getDatas() {
        Intent mIntent = getIntent();
        // The book id defaults to 0 when the Intent carries no "id".
        final int mBook_id = mIntent.getIntExtra("id", 0);
        isAdd = mIntent.getIntExtra("int", 1);
        HashMap<String, String> map = new HashMap<>();
        map.put("userid", SharUtils.getUserId(Config.mContext, Config.HTTP_USER_ID));
        map.put("bookid", mBook_id + "");
        Log.e("md5", Md5.getMd5(map));
        // The sign is hashed over userid and bookid only, and is put into the map afterwards.
        // Adding it first would change what gets hashed.
        map.put("sign", Md5.getMd5(map));
        // Both the success listener and the error listener dismiss the dialog.
        mDialog.show();
        HttpUtilsVolley.post(Config.HTTP_MU_LU,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        Log.e("------", "----mu" + response.toString());
                        mDialog.dismiss();
                        // The list is reset before parsing, so a code 1 reply leaves it empty but
                        // non-null, and the order button then shows an empty list.
                        mMuLus = new ArrayList<>();
                        try {
                            int code = JsonBookUtils.getIntCode(response.toString());
                            // Code 1 means the server returned no chapters. Only a toast is shown,
                            // and the adapter keeps whatever list it had before.
                            if (code == 1) {
                                Toast.makeText(Config.mContext, "没有更多数据啦!", Toast.LENGTH_SHORT).show();
                            } else {
                                JSONObject mJ = new JSONObject(response.toString()).getJSONObject("result");
                                bookName = mJ.optString("bookName");
                                total = mJ.optString("total");
                                tv_book_zhangjie.setText(total);
                                JSONArray mJA = mJ.getJSONArray("chapterdir");
                                for (int i = 0; i < mJA.length(); i++) {
                                    Mulu m = new Mulu();
                                    m.setBookName(bookName);
                                    JSONObject mJo = mJA.getJSONObject(i);
                                    m.setBookid(mJo.optInt("bookid"));
                                    m.setChapterid(mJo.optInt("chapterid"));
                                    m.setLevel(mJo.optString("level"));
                                    m.setChapterName(mJo.optString("chapterName"));
                                    m.setIsAdd(isAdd);
                                    mMuLus.add(m);
                                }
                                // The last-read lookup is sent only after every chapter parses, so
                                // a code 1 reply or a JSON error skips the scroll.
                                setBaseData(mBook_id);
                                mAdapter.setmGames(mMuLus);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mDialog.dismiss();
                        Toast.makeText(Config.mContext, "加载失败!", Toast.LENGTH_SHORT).show();
                    }
                }, map
        );
    }

    /**
     * Puts row n at the top with zero offset, then turns on stack-from-end for the shared manager.
     */
    public static void MoveToPosition(LinearLayoutManager manager, int n) {
        manager.scrollToPositionWithOffset(n, 0);
        manager.setStackFromEnd(true);
    }

    private void setBaseData(int id) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userid", SharUtils.getUserId(Config.mContext, Config.HTTP_USER_ID));
        map.put("bookid", id + "");
        // Signed the same way as in getDatas: the hash of userid and bookid is computed first and
        // then added as sign.
        map.put("sign", Md5.getMd5(map));
        HttpUtilsVolley.post(Config.HTTP_BOOK_ZUIJINYUEDU,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        Log.e("user", "user" + response.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            // chapterid is read from the top level of the reply. If it is missing,
                            // optInt returns 0, so -1 is passed as the position.
                            int chapterid = jsonObject.optInt("chapterid");
                            // Chapter ids start at 1, so chapterid 5 is the fifth row,
                            // position 4.
                            MoveToPosition(manager, chapterid - 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Failures are ignored, and the list keeps its current scroll position.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }, map
        );
    }
}
