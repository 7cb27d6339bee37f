/*
 * Shows one book's detail screen. On every resume it fetches three things: the book's details, a
 * first page of eight recommended books, and the chapter name list. Each comes from a Volley POST
 * whose sign is the Md5 of the other parameters. The responses fill the header views and the eight
 * recommendation slots, and set the fields that later clicks read: bookName, charName, total,
 * isAdd, list and mString. Clicks open the reader at the latest or the last-read chapter, open the
 * chapter list, add the book to the shelf, page through recommendations with 换一换, or replace this
 * screen with a recommended book's detail screen. One loading dialog from initView is shown and
 * dismissed by every request, so initView must run before any request is sent.
 */
package com.evrabex.read.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrabex.read.R;
import com.evrabex.read.ReadActivity;
import com.evrabex.read.base.BaseActivity_;
import com.evrabex.read.bean.Book;
import com.evrabex.read.bean.Config;
import com.evrabex.read.bean.Mulu;
import com.evrabex.read.db.BookList;
import com.evrabex.read.util.HttpUtilsVolley;
import com.evrabex.read.util.JsonBookUtils;
import com.evrabex.read.util.Md5;
import com.evrabex.read.util.SharUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity handles its own clicks; setListener routes the header rows, both buttons, the eight
 * slots and 换一换 to onClick, while the title bar has a separate listener.
 */
public class BookDexActivity extends BaseActivity_ implements View.OnClickListener{
    private TextView tv_book_mulu;
    private ImageView iv_book_img;
    private TextView tv_book_name;
    private TextView tv_book_aur;
    private RelativeLayout rl_new;
    private RelativeLayout rl_mulu;
    /**
     * Set by both the detail and the chapter-list responses, so whichever answers last wins; read
     * when building the reader's BookList.
     */
    private String bookName;
    private TextView tv_num;
    private Button btn_add;
    private Button btn_read;
    private TextView tv_book_zuixin;
    ExpandableTextView expTv1;
    /**
     * Id of the book shown; every request and every screen opened from here sends it.
     */
    private int mBook_id;
    /**
     * Cover of the first recommendation slot (R.id.book_img_one), not the book's own cover, which
     * is iv_book_img at R.id.book_img.
     */
    private ImageView book_img;
    private ImageView iv_book_img_three;
    private ImageView iv_book_img_four;
    private ImageView iv_book_img_five;
    private ImageView iv_book_img_six;
    private ImageView iv_book_img_event;
    private ImageView iv_book_img_eight;
    private ImageView iv_book_img_tow;
    private TextView tv_book_name_one;
    private TextView tv_book_name_tow;
    private TextView tv_book_name_three;
    private TextView tv_book_name_four;
    private TextView tv_book_name_five;
    private TextView tv_book_name_six;
    private TextView tv_book_name_event;
    private TextView tv_book_name_eight;
    private TextView tv_book_author_one;
    private TextView tv_book_author_tow;
    private TextView tv_book_author_three;
    private TextView tv_book_author_four;
    private TextView tv_book_author_five;
    private TextView tv_book_author_six;
    private TextView tv_book_author_event;
    private TextView tv_book_author_eight;
    private LinearLayout ll_one;
    private LinearLayout ll_tow;
    private LinearLayout ll_three;
    private LinearLayout ll_four;
    private LinearLayout ll_five;
    private LinearLayout ll_six;
    private LinearLayout ll_event;
    private LinearLayout ll_eight;
    private LinearLayout ll_huanyihuan;
    /**
     * Current page of recommendations. It is null until a response with at least eight books
     * arrives and is only ever replaced by such a page, so indices 0 to 7 are valid whenever it is
     * set.
     */
    private List<Book> list;
    /**
     * Recommendation page for 换一换, starting at 1. getDatas reloads page 1 on resume without
     * resetting it, so the next 换一换 continues from the last number used.
     */
    private int page=1;
    /**
     * Chapter count from the detail response; shown as 共N章 and also passed as the chapter id when
     * the latest-chapter row opens the reader.
     */
    int total;
    private Dialog mDialog;
    private TextView type_name;
    /**
     * bookbookcase from the detail response, where 0 is treated as already on the shelf. It is
     * passed to the reader and the chapter list as the "int" extra; a successful add changes only
     * the button text, not this value.
     */
    private int isAdd;
    /**
     * Name of the latest chapter from the detail response; the latest-chapter row opens the reader
     * with it.
     */
    String charName;
    String description;
    private TextView tv_title;
    private RelativeLayout rl_title;
    /**
     * Chapter names in response order, filled by getChar. It stays null until that request
     * succeeds and goes to the reader as the BookList's chapter list, so a reader opened before
     * then receives null.
     */
    private List<String> mString;
    /**
     * Shared by every cover load: cached in memory and on disk, and decoded as RGB_565 (two bytes
     * per pixel, no alpha), which uses half the memory of ARGB_8888.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    /**
     * Only views and listeners are set up here; loading happens in onResume, so it runs again
     * whenever the user comes back to this screen.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_dec);
        initView();
        setListener();


    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getDatas must run first, because it reads mBook_id from the intent and getChar signs and
        // sends that id.
        getDatas();
        getChar();
    }

    /**
     * Reads the book id and sends two independent requests: the book detail and page 1 of the
     * recommendations. Both share mDialog, so whichever answers first dismisses it while the other
     * may still be pending.
     */
    private void getDatas() {
        // Read again on every resume; defaults to 0 when the launching intent has no "id" extra.
        mBook_id=this.getIntent().getIntExtra("id",0);
        HashMap<String,String> map =new HashMap<>();
        map.put("userid", SharUtils.getUserId(Config.mContext,Config.HTTP_USER_ID));
        map.put("bookid",""+mBook_id);
        Log.e("md5",Md5.getMd5(map));
        mDialog.show();
        // The sign is computed before it is put in the map, so it covers the map as it stands:
        // userid and bookid only. The log line above computes the same value a second time.
        map.put("sign",Md5.getMd5(map));
        HttpUtilsVolley.post(Config.HTTP_BOOK_SPIRT, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                Log.e("book --",response.toString());
                mDialog.dismiss();
                try {
                    // Fields are read with opt*, so a missing key yields 0 or an empty string
                    // instead of throwing. Only a missing result object or malformed JSON reaches
                    // the catch, which just logs and leaves the views unchanged.
                    JSONObject mJs = new JSONObject(response.toString()).getJSONObject("result");
                    total = mJs.optInt("total");
                    String coverUrl = mJs.optString("coverUrl");
                    charName = mJs.optString("updateChapterName");
                    description = mJs.optString("description");
                    isAdd = mJs.optInt("bookbookcase");
                    // The add handler later checks this button text, not isAdd.
                    if (isAdd==0) {
                        btn_add.setText("已添加");
                    }

                    String authorName = mJs.optString("authorName");
                    bookName = mJs.optString("bookName");
                    int totalWord = mJs.optInt("totalWord");
                    tv_title.setText(bookName);
                    ImageLoader.getInstance().displayImage(coverUrl,iv_book_img,options);
                    tv_book_aur.setText(authorName);
                    // Integer division in units of ten thousand: 256789 words shows as 25万字, and
                    // anything under 10000 shows as 0万字.
                    tv_num.setText((totalWord/10000)+"万字");
                    tv_book_name.setText(bookName);
                    tv_book_mulu.setText("共"+total+"章");
                    tv_book_zuixin.setText(charName);
                    // indent every paragraph with two full-width spaces
                    expTv1.setText("\u3000\u3000" + description.replaceAll("\r\n", "\r\n\u3000\u3000"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failure only dismisses and toasts, so the header keeps what it showed before,
                // which is nothing on a first load.
                mDialog.dismiss();
                Toast.makeText(Config.mContext, "加载失败!", Toast.LENGTH_SHORT).show();
            }
        },map);


        // Sent right after the detail request without waiting for its answer: recommendation type
        // 1, page 1, eight per page, signed the same way.
        HashMap<String,String> map1 =new HashMap<>();
        map1.put("userid", SharUtils.getUserId(Config.mContext,Config.HTTP_USER_ID));
        map1.put("type","1");
        map1.put("pageNumber","1");
        map1.put("pageSize","8");
        Log.e("md5",Md5.getMd5(map1));
        map1.put("sign",Md5.getMd5(map1));
        HttpUtilsVolley.post(Config.HTTP_BOOK_GOODLICK, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                Log.e("     lick ",""+response.toString());
                mDialog.dismiss();
                try {
                    // A code of 1 from JsonBookUtils.getIntCode means no data and ends with a
                    // toast; any other code goes on to parse the result array.
                    int code = JsonBookUtils.getIntCode(response.toString());
                    if (code==1) {
                        Toast.makeText(Config.mContext, "没有更多数据啦!", Toast.LENGTH_SHORT).show();
                    }else {
                        JSONObject jsonObject = new JSONObject(response.toString());
                        JSONArray mJa = jsonObject.getJSONArray("result");
                        List<Book> first = JsonBookUtils.getJsonGames(mJa);
                        // The eight slots are filled from indices 0 to 7, so a page needs at least
                        // eight books. With fewer, only the toast is shown, and the slot views and
                        // list keep their previous books (none before a full page has arrived).
                        if (first.size()<8){
                            Toast.makeText(Config.mContext, "没有更多数据啦!", Toast.LENGTH_SHORT).show();
                        }else {
                            list = first;
                            // Each index has a fixed slot: index 0 goes to book_img and the _one
                            // views, index 1 to the _tow views, and so on up to index 7 and the
                            // _eight views. The slot click cases use the same index for each slot.
                            ImageLoader.getInstance().displayImage(list.get(7).getBook_img(),iv_book_img_eight,options);
                            ImageLoader.getInstance().displayImage(list.get(6).getBook_img(),iv_book_img_event,options);
                            ImageLoader.getInstance().displayImage(list.get(5).getBook_img(),iv_book_img_six,options);
                            ImageLoader.getInstance().displayImage(list.get(4).getBook_img(),iv_book_img_five,options);
                            ImageLoader.getInstance().displayImage(list.get(3).getBook_img(),iv_book_img_four,options);
                            ImageLoader.getInstance().displayImage(list.get(2).getBook_img(),iv_book_img_three,options);
                            ImageLoader.getInstance().displayImage(list.get(1).getBook_img(),iv_book_img_tow,options);
                            ImageLoader.getInstance().displayImage(list.get(0).getBook_img(),book_img,options);
                            tv_book_author_one.setText(list.get(0).getBook_aur());
                            tv_book_author_tow.setText(list.get(1).getBook_aur());
                            tv_book_author_three.setText(list.get(2).getBook_aur());
                            tv_book_author_four.setText(list.get(3).getBook_aur());
                            tv_book_author_five.setText(list.get(4).getBook_aur());
                            tv_book_author_six.setText(list.get(5).getBook_aur());
                            tv_book_author_event.setText(list.get(6).getBook_aur());
                            tv_book_author_eight.setText(list.get(7).getBook_aur());
                            tv_book_name_eight.setText(list.get(7).getBook_name());
                            tv_book_name_event.setText(list.get(6).getBook_name());
                            tv_book_name_six.setText(list.get(5).getBook_name());
                            tv_book_name_five.setText(list.get(4).getBook_name());
                            tv_book_name_four.setText(list.get(3).getBook_name());
                            tv_book_name_three.setText(list.get(2).getBook_name());
                            tv_book_name_tow.setText(list.get(1).getBook_name());
                            tv_book_name_one.setText(list.get(0).getBook_name());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mDialog.dismiss();
                Toast.makeText(Config.mContext, "加载失败!", Toast.LENGTH_SHORT).show();
            }
        },map1);
    }

    /**
     * Every view registered here goes through onClick, whose guard keeps the slots inert until
     * list holds a page.
     */
    private void setListener() {
        rl_new.setOnClickListener(this);
        rl_mulu.setOnClickListener(this);
        btn_add.setOnClickListener(this);
        btn_read.setOnClickListener(this);
        ll_one.setOnClickListener(this);
        ll_tow.setOnClickListener(this);
        ll_three.setOnClickListener(this);
        ll_four.setOnClickListener(this);
        ll_five.setOnClickListener(this);
        ll_six.setOnClickListener(this);
        ll_event.setOnClickListener(this);
        ll_huanyihuan.setOnClickListener(this);
        ll_eight.setOnClickListener(this);
    }

    private void initView() {
        // Config.mContext is a shared static read by the toasts and SharUtils calls, so it points
        // at whichever screen last ran initView; it is set before any request can read it.
        Config.mContext=this;
        // createLoadingDialog comes from BaseActivity_; every request in this class shows or
        // dismisses this single instance.
        mDialog = createLoadingDialog(this, "正在加载...");

        tv_book_zuixin = (TextView) findViewById(R.id.tv_book_zuixin);
        btn_add = (Button) findViewById(R.id.btn_add);
        ll_huanyihuan = (LinearLayout) findViewById(R.id.ll_huanyihuan);
        btn_read = (Button) findViewById(R.id.btn_read);
        tv_book_mulu = (TextView) findViewById(R.id.tv_book_mulu);
        iv_book_img = (ImageView) findViewById(R.id.book_img);
        tv_book_name = (TextView) findViewById(R.id.tv_book_name);
        tv_book_aur = (TextView) findViewById(R.id.tv_author);
        tv_num = (TextView) findViewById(R.id.tv_sum);
        rl_mulu = (RelativeLayout) findViewById(R.id.rl_mulu);
        rl_new = (RelativeLayout) findViewById(R.id.rl_zuixin);
        // View.findViewById returns the view itself when the id matches, so the chained lookup
        // yields the same ExpandableTextView as the first lookup.
        expTv1 = (ExpandableTextView) this.findViewById(R.id.expand_text_view)
                .findViewById(R.id.expand_text_view);

        type_name = (TextView) findViewById(R.id.type_name);
        // The shared header of the recommendation section gets its label here.
        type_name.setText("猜你喜欢");
        book_img = (ImageView) findViewById(R.id.book_img_one);
        iv_book_img_three = (ImageView) findViewById(R.id.iv_book_img_three);
        iv_book_img_four = (ImageView) findViewById(R.id.iv_book_img_four);
        iv_book_img_five = (ImageView) findViewById(R.id.iv_book_img_five);
        iv_book_img_six = (ImageView) findViewById(R.id.iv_book_img_six);
        iv_book_img_event = (ImageView) findViewById(R.id.iv_book_img_event);
        iv_book_img_eight = (ImageView) findViewById(R.id.iv_book_img_eight);
        iv_book_img_tow = (ImageView) findViewById(R.id.iv_book_img_tow);
        tv_book_name_one = (TextView) findViewById(R.id.tv_book_name_one);
        tv_book_name_tow = (TextView) findViewById(R.id.tv_book_name_tow);
        tv_book_name_three = (TextView) findViewById(R.id.tv_book_name_three);
        tv_book_name_four = (TextView) findViewById(R.id.tv_book_name_four);
        tv_book_name_five = (TextView) findViewById(R.id.tv_book_name_five);
        tv_book_name_six = (TextView) findViewById(R.id.tv_book_name_six);
        tv_book_name_event = (TextView) findViewById(R.id.tv_book_name_event);
        tv_book_name_eight = (TextView) findViewById(R.id.tv_book_name_eight);
        tv_book_author_one = (TextView) findViewById(R.id.tv_book_author_one);
        tv_book_author_tow = (TextView) findViewById(R.id.tv_book_author_tow);
        tv_book_author_three = (TextView) findViewById(R.id.tv_book_author_three);
        tv_book_author_four = (TextView) findViewById(R.id.tv_book_author_four);
        tv_book_author_five = (TextView) findViewById(R.id.tv_book_author_five);
        tv_book_author_six = (TextView) findViewById(R.id.tv_book_author_six);
        tv_book_author_event = (TextView) findViewById(R.id.tv_book_author_event);
        tv_book_author_eight = (TextView) findViewById(R.id.tv_book_author_eight);
        ll_one = (LinearLayout) findViewById(R.id.ll_one);
        ll_tow = (LinearLayout) findViewById(R.id.ll_tow);
        ll_three = (LinearLayout) findViewById(R.id.ll_three);
        ll_four = (LinearLayout) findViewById(R.id.ll_four);
        ll_five = (LinearLayout) findViewById(R.id.ll_five);
        ll_six = (LinearLayout) findViewById(R.id.ll_six);
        ll_event = (LinearLayout) findViewById(R.id.ll_event);
        ll_eight = (LinearLayout) findViewById(R.id.ll_eight);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        // Tapping the title bar closes the screen.
        rl_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * Dispatches by view id. The slot cases and 换一换 rely on the guard below and on list holding a
     * full page.
     */
    @Override
    public void onClick(View v) {
        // The slots (the LinearLayouts other than 换一换) open nothing until a full page has arrived.
        if (list == null && v instanceof LinearLayout && v != ll_huanyihuan) {
            return;
        }
        switch (v.getId()){
            case R.id.rl_zuixin:
                // Opens the reader at the latest chapter, using charName as its name and total as
                // its id; for example, 共120章 passes chapter id 120 together with the latest
                // chapter name.
                Intent mIntent = new Intent(this, ReadActivity.class);
                BookList mBook = new BookList();
                mBook.setId(mBook_id);
                mBook.setBookname(bookName);
                mBook.setCharset(charName);
                mBook.setCharsetId(total);
                mBook.setCharsetList(mString);
                mIntent.putExtra("bookList",mBook);
                mIntent.putExtra("int",isAdd);
                // Any running ReadActivity is finished first, so the new reader replaces it
                // instead of stacking on top of it.
                if (ActivityCollector.isActivityExist(ReadActivity.class)){
                    ReadActivity readActivity = ActivityCollector.getActivity(ReadActivity.class);
                    readActivity.finish();
                }
                startActivity(mIntent);
                break;
            case R.id.rl_mulu:
                // The chapter list receives only the book id and isAdd.
                Intent muIntent = new Intent(this, ActivityMuLu.class);
                muIntent.putExtra("id",mBook_id);
                muIntent.putExtra("int",isAdd);
                startActivity(muIntent);
                break;
            case R.id.btn_add:
                // Duplicate adds are blocked by the button text, which is set either by the detail
                // response when isAdd is 0 or by a successful add below.
                if("已添加".equals(btn_add.getText().toString())){
                    Toast.makeText(Config.mContext, "书架已存在本书，请不要重复添加!", Toast.LENGTH_SHORT).show();
                }else {
                    HashMap<String,String> map =new HashMap<>();
                    map.put("userid", SharUtils.getUserId(Config.mContext,Config.HTTP_USER_ID));
                    Log.e("user id",SharUtils.getUserId(Config.mContext,Config.HTTP_USER_ID));
                    // On the add endpoint, type 0 is sent; the sign covers userid, type and
                    // bookid.
                    map.put("type","0");
                    map.put("bookid",""+mBook_id);
                    Log.e("md5",Md5.getMd5(map));
                    map.put("sign",Md5.getMd5(map));
                    mDialog.show();
                    HttpUtilsVolley.post(Config.HTTP_ADD_BOOK, new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            Log.e("bangdan",response.toString());
                            mDialog.dismiss();
                            // getIntCode alone decides the outcome: 1 means failure, and any other
                            // code is shown as success.
                            int code = JsonBookUtils.getIntCode(response.toString());
                            if (code==1) {
                                Toast.makeText(Config.mContext, "添加失败!", Toast.LENGTH_SHORT).show();
                            }else {
                                btn_add.setText("已添加");
                                Toast.makeText(Config.mContext, "添加成功!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            mDialog.dismiss();
                            Toast.makeText(Config.mContext, "添加失败!", Toast.LENGTH_SHORT).show();
                        }
                    },map);
                }
                break;
            case R.id.btn_read:
                // Reading resumes at the chapter the server reports as last read, not at the
                // latest chapter.
                setBaseData();
                break;
            case R.id.ll_one:
                // Each slot opens a fresh detail screen for its book and finishes this one, so
                // jumping between recommendations does not stack detail screens. list holds a
                // full page here, so every slot's index is in it.
                Intent oneIntent = new Intent(this, BookDexActivity.class);
                oneIntent.putExtra("id",list.get(0).getBook_id());
                startActivity(oneIntent);
                finish();
                break;
            case R.id.ll_tow:
                Intent towIntent = new Intent(this, BookDexActivity.class);
                towIntent.putExtra("id",list.get(1).getBook_id());
                startActivity(towIntent);
                finish();
                break;
            case R.id.ll_three:
                Intent threeIntent = new Intent(this, BookDexActivity.class);
                threeIntent.putExtra("id",list.get(2).getBook_id());
                startActivity(threeIntent);
                finish();
                break;
            case R.id.ll_four:
                Intent fourIntent = new Intent(this, BookDexActivity.class);
                fourIntent.putExtra("id",list.get(3).getBook_id());
                startActivity(fourIntent);
                finish();
                break;
            case R.id.ll_five:
                Intent fiveIntent = new Intent(this, BookDexActivity.class);
                fiveIntent.putExtra("id",list.get(4).getBook_id());
                startActivity(fiveIntent);
                finish();
                break;
            case R.id.ll_six:
                Intent sixIntent = new Intent(this, BookDexActivity.class);
                sixIntent.putExtra("id",list.get(5).getBook_id());
                startActivity(sixIntent);
                finish();
                break;
            case R.id.ll_event:
                Intent eventIntent = new Intent(this, BookDexActivity.class);
                eventIntent.putExtra("id",list.get(6).getBook_id());
                startActivity(eventIntent);
                finish();
                break;
            case R.id.ll_eight:
                Intent eightIntent = new Intent(this, BookDexActivity.class);
                eightIntent.putExtra("id",list.get(7).getBook_id());
                startActivity(eightIntent);
                finish();
                break;
            case R.id.ll_huanyihuan:
                // The page advances before the request and is rolled back only when the request
                // fails. After an empty or short page it keeps climbing, e.g. 1 → 2 → 3.
                page=page+1;
                // Same signed parameters as the first recommendation load, except the page number,
                // which has already been advanced.
                HashMap<String,String> map1 =new HashMap<>();
                mDialog.show();
                map1.put("userid", SharUtils.getUserId(Config.mContext,Config.HTTP_USER_ID));
                map1.put("type","1");
                map1.put("pageNumber",""+page);
                map1.put("pageSize","8");
                Log.e("md5",Md5.getMd5(map1));
                map1.put("sign",Md5.getMd5(map1));
                HttpUtilsVolley.post(Config.HTTP_BOOK_GOODLICK, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        Log.e("     lick ",""+response.toString());
                        mDialog.dismiss();
                        try {
                            int code = JsonBookUtils.getIntCode(response.toString());
                            // A code of 1 also leaves page advanced, so the next tap asks for the
                            // page after it.
                            if (code==1) {
                                Toast.makeText(Config.mContext, "没有更多数据啦!", Toast.LENGTH_SHORT).show();
                            }else {
                                JSONObject jsonObject = new JSONObject(response.toString());
                                JSONArray mJa = jsonObject.getJSONArray("result");
                                List<Book> next = JsonBookUtils.getJsonGames(mJa);
                                // Same eight-slot rule as the first load. A short page leaves the
                                // slots, and the books they open, as they were.
                                if (next.size()<8){
                                    Toast.makeText(Config.mContext, "没有更多数据啦!", Toast.LENGTH_SHORT).show();
                                }else {
                                    list = next;
                                    ImageLoader.getInstance().displayImage(list.get(7).getBook_img(),iv_book_img_eight,options);
                                    ImageLoader.getInstance().displayImage(list.get(6).getBook_img(),iv_book_img_event,options);
                                    ImageLoader.getInstance().displayImage(list.get(5).getBook_img(),iv_book_img_six,options);
                                    ImageLoader.getInstance().displayImage(list.get(4).getBook_img(),iv_book_img_five,options);
                                    ImageLoader.getInstance().displayImage(list.get(3).getBook_img(),iv_book_img_four,options);
                                    ImageLoader.getInstance().displayImage(list.get(2).getBook_img(),iv_book_img_three,options);
                                    ImageLoader.getInstance().displayImage(list.get(1).getBook_img(),iv_book_img_tow,options);
                                    ImageLoader.getInstance().displayImage(list.get(0).getBook_img(),book_img,options);
                                    tv_book_author_one.setText(list.get(0).getBook_aur());
                                    tv_book_author_tow.setText(list.get(1).getBook_aur());
                                    tv_book_author_three.setText(list.get(2).getBook_aur());
                                    tv_book_author_four.setText(list.get(3).getBook_aur());
                                    tv_book_author_five.setText(list.get(4).getBook_aur());
                                    tv_book_author_six.setText(list.get(5).getBook_aur());
                                    tv_book_author_event.setText(list.get(6).getBook_aur());
                                    tv_book_author_eight.setText(list.get(7).getBook_aur());
                                    tv_book_name_eight.setText(list.get(7).getBook_name());
                                    tv_book_name_event.setText(list.get(6).getBook_name());
                                    tv_book_name_six.setText(list.get(5).getBook_name());
                                    tv_book_name_five.setText(list.get(4).getBook_name());
                                    tv_book_name_four.setText(list.get(3).getBook_name());
                                    tv_book_name_three.setText(list.get(2).getBook_name());
                                    tv_book_name_tow.setText(list.get(1).getBook_name());
                                    tv_book_name_one.setText(list.get(0).getBook_name());
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        mDialog.dismiss();
                        // Undoes the advance so that a retry asks for the same page again.
                        page=page-1;
                        Toast.makeText(Config.mContext, "加载失败!", Toast.LENGTH_SHORT).show();
                    }
                },map1);
                break;
        }
    }

    /**
     * Asks the last-read endpoint for this book and opens the reader there. chapterid and
     * chapteridName are read from the top level of the response, not from a result object; if they
     * are missing, opt* opens chapter id 0 with an empty name.
     */
    private void setBaseData() {
        mDialog.show();
        HashMap<String,String> map =new HashMap<>();
        map.put("userid", SharUtils.getUserId(Config.mContext,Config.HTTP_USER_ID));
        map.put("bookid",""+mBook_id);
        // As in the other requests, the sign is computed before it is added and covers only userid
        // and bookid.
        map.put("sign",Md5.getMd5(map));
        HttpUtilsVolley.post(Config.HTTP_BOOK_ZUIJINYUEDU, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                Log.e("user","user"+response.toString());
                mDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    int chapterid = jsonObject.optInt("chapterid");
                    String chapteridName = jsonObject.optString("chapteridName");
                    Intent mIntent = new Intent(BookDexActivity.this, ReadActivity.class);
                    BookList mBook = new BookList();
                    mBook.setId(mBook_id);
                    mBook.setBookname(bookName);
                    mBook.setCharset(chapteridName);
                    mBook.setCharsetId(chapterid);
                    mBook.setCharsetList(mString);
                    mIntent.putExtra("bookList",mBook);
                    mIntent.putExtra("int",isAdd);
                    // Same single-reader handling as the latest-chapter row.
                    if (ActivityCollector.isActivityExist(ReadActivity.class)){
                        ReadActivity readActivity = ActivityCollector.getActivity(ReadActivity.class);
                        readActivity.finish();
                    }
                    startActivity(mIntent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mDialog.dismiss();
                Toast.makeText(Config.mContext, "加载失败!", Toast.LENGTH_SHORT).show();
            }
        },map);
    }
    /**
     * Loads the chapter directory and keeps only the chapter names, in server order, in mString
     * for the reader. It also overwrites bookName from this response.
     */
    public void getChar(){
        HashMap<String,String> map =new HashMap<>();
        map.put("userid", SharUtils.getUserId(Config.mContext,Config.HTTP_USER_ID));
        map.put("bookid",""+mBook_id);
        Log.e("md5",Md5.getMd5(map));
        map.put("sign",Md5.getMd5(map));
        mDialog.show();
        HttpUtilsVolley.post(Config.HTTP_MU_LU, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                try {
                    int code = JsonBookUtils.getIntCode(response.toString());
                    // On code 1, mString keeps its previous value, which is null if no directory
                    // has loaded yet.
                    if (code==1) {
                        Toast.makeText(Config.mContext, "没有更多数据啦!", Toast.LENGTH_SHORT).show();
                    }else {
                        JSONObject mJ = new JSONObject(response.toString()).getJSONObject("result");
                        bookName = mJ.optString("bookName");
                        // A new list for each response, so a reload on resume replaces the names
                        // instead of appending to them.
                        mString=new ArrayList<String>();
                        JSONArray mJA = mJ.getJSONArray("chapterdir");
                        for (int i = 0; i < mJA.length(); i++) {
                            // Each Mulu is filled and then dropped once its chapter name is taken;
                            // only mString outlives the loop.
                            Mulu m =new Mulu();
                            m.setBookName(bookName);
                            JSONObject mJo = mJA.getJSONObject(i);
                            m.setBookid(mJo.optInt("bookid"));
                            m.setChapterid(mJo.optInt("chapterid"));
                            m.setLevel(mJo.optString("level"));
                            m.setChapterName(mJo.optString("chapterName"));
                            mString.add(m.getChapterName());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The failure path dismisses the shared dialog, which may also close it while the
                // detail or recommendation request is still running.
                mDialog.dismiss();
                Toast.makeText(Config.mContext, "加载失败!", Toast.LENGTH_SHORT).show();
            }
        },map);
    }
}
