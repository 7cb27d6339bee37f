/*
 * Shows recommended books as tags and a search box whose results replace them. getDatas posts a
 * request for recommended books, stores them in mGuesses, turns each into a tag through setUpData
 * and hands the tags to mTagListView. A tag tap maps back into mGuesses to open BookDexActivity.
 * Pressing Enter in the search field runs onKey, which posts the trimmed text as a book name
 * search, hands the returned books to BookAdapter and hides the tag list. Both requests put their
 * parameters in a HashMap, add an Md5 "sign" of that map, and call HttpUtilsVolley.post with a
 * success listener and an error listener.
 */
package com.evrabex.read.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrabex.read.R;
import com.evrabex.read.adapter.BookAdapter;
import com.evrabex.read.base.BaseActivity_;
import com.evrabex.read.bean.Book;
import com.evrabex.read.bean.Config;
import com.evrabex.read.util.HttpUtilsVolley;
import com.evrabex.read.util.JsonBookUtils;
import com.evrabex.read.util.Md5;
import com.evrabex.read.util.SharUtils;
import com.evrabex.read.view.Tag;
import com.evrabex.read.view.TagListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索 and  搜索推荐
 */

public class SearchActivity extends BaseActivity_ implements View.OnKeyListener {
    private RecyclerView lv_all;
    private EditText et_search;
    private List<Book> mBooks;
    BookAdapter mAdapter;
    /**
     * Result list, which gets a vertical LinearLayoutManager and the BookAdapter in setAdapter.
     */
    private RecyclerView mrl;
    private TagListView mTagListView;
    private List<Tag> mTags;
    private RelativeLayout rl_title;
    private TextView tv_title;
    /**
     * Recommended books from the latest getDatas response. Tag ids index into this list, so the
     * tag click handler reads whatever list is stored here at tap time.
     */
    private List<Book> mGuesses;
    /**
     * Loading dialog built in initView. It is shown before each search request, dismissed by both
     * listeners of that search, and also dismissed by the recommendation response.
     */
    private Dialog mDialog;

    /**
     * initView must run before getDatas, because its response callback uses mDialog and
     * mTagListView. setAdapter attaches the adapter before any search result can arrive.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initView();
        getDatas();
        setAdapter();
    }

    private void setAdapter() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mAdapter = new BookAdapter(this);
        mrl.setLayoutManager(manager);
        mrl.setAdapter(mAdapter);
    }


    private void getDatas() {
        HashMap<String, String> map = new HashMap<>();
        map.put("userid", SharUtils.getUserId(Config.mContext, Config.HTTP_USER_ID));
        map.put("type", "0");
        map.put("pageNumber", "1");
        map.put("pageSize", "8");
        Log.e("md5", Md5.getMd5(map));
        // The sign is an Md5 over the four entries already in the map, so it is put in last and is
        // not part of its own hash.
        map.put("sign", Md5.getMd5(map));
        HttpUtilsVolley.post(Config.HTTP_BOOK_GOODLICK, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                Log.e("lick " , "" + o.toString());
                try {
                    JSONObject mObject = new JSONObject(o.toString());//转换成json
                    // If "result" is missing or is not an array, getJSONArray throws and the catch
                    // only prints the trace, so no tags are added and the dialog is not dismissed.
                    JSONArray mJa = mObject.getJSONArray("result");//转换成json数组
                    mGuesses = JsonBookUtils.getJsonGames(mJa);
                    // A new list on each response, so tags from an earlier call are not added
                    // twice. setUpData fills it from mGuesses, which is assigned just above.
                    mTags = new ArrayList<>();
                    setUpData();
                    mTagListView.addTags(mTags);
                    mDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // On a network or server error nothing changes: no tags are added and no message is
            // shown.
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }, map);
    }


    /**
     * Each tag's id is its index in mGuesses, from 0 to size - 1. onTagClick relies on this to get
     * the book back with mGuesses.get(tag.getId()).
     */
    private void setUpData() {
        // For three books the tags get ids 0, 1 and 2, each checked and titled with that book's
        // name; an empty list adds no tags.
        for (int i = 0; i < mGuesses.size(); i++) {
            Tag tag = new Tag();
            tag.setId(i);
            tag.setChecked(true);
            tag.setTitle(mGuesses.get(i).getBook_name());
            mTags.add(tag);
        }
    }

    private void initView() {
        mDialog = createLoadingDialog(this, "正在加载...");
        tv_title = findViewById(R.id.tv_title);
        mrl = findViewById(R.id.ll_search);
        tv_title.setText("搜索");
        tv_title.setVisibility(View.VISIBLE);
        et_search = findViewById(R.id.et_search);
        lv_all = findViewById(R.id.ll_search);
        mTagListView = findViewById(R.id.tagview);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        // Tapping anywhere on the title bar closes this screen.
        rl_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTagListView.setOnTagClickListener(new TagListView.OnTagClickListener() {
            @Override
            public void onTagClick(Button tagView, Tag tag) {
                Intent mIntent = new Intent(SearchActivity.this, BookDexActivity.class);
                // tag.getId() is the mGuesses index set in setUpData, not a book id.
                mIntent.putExtra("id", mGuesses.get(tag.getId()).getBook_id());
                startActivity(mIntent);
            }
        });
        initListener();
    }

    private void initListener() {
        et_search.setOnKeyListener(this);
    }


    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {


        Log.e("search ", "search" + keyCode + "----------66");
        // Enter sends a key-down and a key-up; only the key-down searches.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            Log.e("search ", "search");
            HashMap<String, String> map = new HashMap<>();
            map.put("userid", SharUtils.getUserId(Config.mContext, Config.HTTP_USER_ID));

            map.put("pageNumber", "1");
            // The text is trimmed, so "  tea  " is sent as "tea"; an empty field is still sent, as
            // an empty bookname.
            map.put("bookname", et_search.getText().toString().trim());
            map.put("pageSize", "8");
            // The dialog is shown before the request so it stays up while waiting; the success and
            // error listeners both dismiss it.
            mDialog.show();
            Log.e("md5", Md5.getMd5(map));
            // As in getDatas, the sign is added last so it covers userid, pageNumber, bookname and
            // pageSize.
            map.put("sign", Md5.getMd5(map));
            HttpUtilsVolley.post(Config.HTTP_SEARCH, new Response.Listener() {
                @Override
                public void onResponse(Object o) {
                    mDialog.dismiss();
                    // When getIntCode returns 1 only a toast is shown, and the current results and
                    // the tag visibility stay as they were.
                    if (JsonBookUtils.getIntCode(o.toString()) == 1) {
                        Toast.makeText(Config.mContext, "没有更多数据啦!", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            JSONObject mObject = new JSONObject(o.toString());//转换成json
                            JSONArray mJa = mObject.getJSONArray("result");//转换成json数组
                            mBooks = JsonBookUtils.getJsonGames(mJa);
                            // The adapter list is replaced, not appended to, so each search shows
                            // only its own results.
                            mAdapter.setmGames(mBooks);
                            // Once results arrive the tags are hidden, and nothing in this class
                            // shows them again.
                            mTagListView.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    mDialog.dismiss();
                    // A failed request only shows a toast; earlier results stay on screen.
                    Toast.makeText(Config.mContext, "加载失败!", Toast.LENGTH_SHORT).show();
                }
            }, map);
            InputMethodManager imm = (InputMethodManager) et_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden right after the request is posted, using the window token of
            // the focused view.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            // Returning true consumes the Enter key-down, so the EditText does not also handle it.
            return true;
        } else {
            // All other keys, and the Enter key-up, return false, so the EditText still handles
            // typing.
            return false;
        }


    }



}
