/*
 * Shows a grid of books from the server under a header for the most recently read book, and opens
 * that book in ReadActivity when the header is tapped. Each resume and each pull-down calls
 * getDataBooks(), which rebuilds mBooks from page one and then calls setBaseData. setBaseData
 * fills the header, drops the header's book from mBooks, hands mBooks to MyGridAdapter and resizes
 * the grid. Pull-up calls getDataBooks(int), which appends the next page to the same mBooks. The
 * fields bookName, chapterid and chapteridName that setBaseData fills are read later by the paging
 * filter and by getChar, which fetches the chapter list for the reader.
 */
package com.evrabex.read.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrabex.read.R;
import com.evrabex.read.ReadActivity;
import com.evrabex.read.activity.SearchActivity;
import com.evrabex.read.adapter.MyGridAdapter;
import com.evrabex.read.base.BaseFragment_;
import com.evrabex.read.bean.Book;
import com.evrabex.read.bean.Config;
import com.evrabex.read.bean.Mulu;
import com.evrabex.read.db.BookList;
import com.evrabex.read.util.HttpUtilsVolley;
import com.evrabex.read.util.JsonBookUtils;
import com.evrabex.read.util.Md5;
import com.evrabex.read.util.SharUtils;
import com.evrabex.read.view.PullToRefreshBase;
import com.evrabex.read.view.PullToRefreshScrollView;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 书城页面，可进入阅读，可刷新
 */
public class Bookcityfragment extends BaseFragment_ {
    /**
     * Inflated root; initView looks up every widget through it, so it must be set before initView
     * runs.
     */
    private View mView;
    /**
     * Books shown in the grid. A first-page load replaces the list and a pull-up load appends to
     * it; after a successful load it ends with an empty placeholder book whose id is 0.
     */
    private List<Book> mBooks;
    private GridView gv_my;
    MyGridAdapter mAdapter;
    /**
     * Number of the last page asked for: 1 after a first-page load, raised by each pull-up,
     * lowered again when that pull-up fails.
     */
    private int page = 1;
    private PullToRefreshScrollView mSv;
    private RelativeLayout rl_open_book;
    ScrollView mScrollView;
    private ImageView iv_img;
    private TextView tv_book_zhangjie;
    private TextView tv_book_reading;
    private TextView tv_book_name;
    /**
     * One loading dialog shared by every request in this fragment; each request's success and
     * error paths are what close it.
     */
    private Dialog mDialog;
    /**
     * Chapter names from the last getChar answer, in server order, passed on to the reader.
     */
    private List<String> mString;
    /**
     * Chapter id from the recent-reading answer; it feeds the header percentage and becomes the
     * reader's current chapter. It stays 0 until setBaseData gets an answer.
     */
    private int chapterid;
    String chapteridName;
    LinearLayout ll_search;
    /**
     * Title of the recently read book. The paging load skips grid entries with this name and
     * getChar labels the reader's book with it; it is null until setBaseData gets an answer.
     */
    String bookName;
    private RelativeLayout rl_title;
    /**
     * Shared cover-image options: cached in memory and on disk, and decoded as RGB_565, which
     * takes two bytes per pixel.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
   private TextView tv_book_continue_reading;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout_ attributes have no container
        // to apply to.
        mView = inflater.inflate(R.layout.activity_bookcity, null);
        // initView must come first because setAdapter and setListener use the widgets it looks up.
        initView();
        setAdapter();
        setListener();
        return mView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads page one and the header on every resume, so the grid and the reading percentage
        // are fetched again when the user comes back from another screen.
        getDataBooks();
    }

    /**
     * 设置adapter
     */
    private void setAdapter() {
        // Created here, before any request can answer, because every response handler calls
        // mAdapter.setmBooks.
        mAdapter = new MyGridAdapter(getActivity());
        gv_my.setAdapter(mAdapter);
    }

    /**
     * 获取最近阅读的书的基本信息
     */
    private void setBaseData() {
        // Loads the recent-book header, then republishes mBooks to the grid. On the first-page
        // path, its answer or failure is what closes the loading dialog and the refresh indicator.
        HashMap<String, String> map = new HashMap<>();
        map.put("userid", SharUtils.getUserId(Config.mContext, Config.HTTP_USER_ID));
        BookList mBook = (BookList) SharUtils.readObject(Config.mContext, "booklist");
        // Picks the book id from the saved "booklist" object when one exists, else from the stored
        // default book id that getDataBooks fills from the first listed book.
        if (mBook == null) {
            map.put("bookid", SharUtils.getUserId(Config.mContext, Config.HTTP_BOOK_ID));
        } else {
            map.put("bookid", mBook.getId() + "");
        }
        // The sign is computed over userid and bookid before it is put into the map, so it does
        // not cover itself.
        map.put("sign", Md5.getMd5(map));
        HttpUtilsVolley.post(Config.HTTP_BOOK_ZUIJINYUEDU, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                mDialog.dismiss();
                mSv.onRefreshComplete();
                Log.e("user", "user" + o.toString());
                try {
                    JSONObject jsonObject = new JSONObject(o.toString());
                    // optInt gives 0 when the key is missing. total is held as a float so the
                    // division below is done in floating point.
                    float total = jsonObject.optInt("total");
                    chapterid = jsonObject.optInt("chapterid");
                    String coverUrl = jsonObject.optString("coverUrl");
                    chapteridName = jsonObject.optString("chapteridName");
                    bookName = jsonObject.optString("bookName");
                    // chapterid * 100 is an int product that is then divided as a float: chapterid
                    // 45 and total 300 give 4500 / 300 = 15.0, which the #0.00 pattern shows as
                    // "15.00".
                    float percent = (chapterid * 100 / total);
                    DecimalFormat df = new DecimalFormat("#0.00");
                    tv_book_reading.setText("读至 " + df.format(percent) + "%");
                    tv_book_name.setText(bookName);
                    tv_book_zhangjie.setText(chapteridName);
                    // Loads the cover from coverUrl into iv_img with the shared cache options.
                    ImageLoader.getInstance().displayImage(coverUrl,iv_img,options);
                    //如果列表中已经有最近阅读的这本书，将其删除
                    for (int i = 0; i < mBooks.size(); i++) {
                        if (bookName.equals(mBooks.get(i).getBook_name())) {
                            mBooks.remove(mBooks.get(i));
                        }
                    }
                    // Republished only after entries named like the header's book are removed, so
                    // both first-page and pull-up loads pass through this filter.
                    mAdapter.setmBooks(mBooks);
                    // Recomputes the grid's height from its items each time the item count
                    // changes.
                    setGridViewHeightBasedOnChildren(gv_my);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mDialog.dismiss();
                mSv.onRefreshComplete();
                Toast.makeText(Config.mContext, "加载失败!", Toast.LENGTH_SHORT).show();
                // On failure the grid still gets the freshly loaded mBooks; only the header keeps
                // its earlier text and image.
                mAdapter.setmBooks(mBooks);
                setGridViewHeightBasedOnChildren(gv_my);
            }
        }, map);
    }

    /***
     * 设置监听器
     */
    private void setListener() {
        rl_open_book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses the book id the same way setBaseData does: the saved booklist object if
                // present, else the stored default book id.
                BookList mBook = (BookList) SharUtils.readObject(Config.mContext, "booklist");
                String book_id="";
                if (mBook == null) {
                    book_id = SharUtils.getUserId(Config.mContext, Config.HTTP_BOOK_ID);
                } else {
                    book_id=mBook.getId() + "";
                }
                // The reader is labelled with bookName, chapterid and chapteridName from the last
                // setBaseData answer; before one arrives they hold null, 0 and null.
                getChar(book_id);
            }
        });
        ll_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(getActivity(), SearchActivity.class);
                startActivity(mIntent);
            }
        });
    }
    /***
     * 初始化控件
     */
    private void initView() {
        // Created before any request can show it; all later requests reuse this one dialog.
        mDialog = createLoadingDialog(getActivity(), "正在加载...");
        gv_my = (GridView) mView.findViewById(R.id.gv_my);
        ll_search = (LinearLayout) mView.findViewById(R.id.ll_search);
        mSv = (PullToRefreshScrollView) mView.findViewById(R.id.my_sv);
        rl_open_book = (RelativeLayout) mView.findViewById(R.id.rl_open_book);
        tv_book_continue_reading = (TextView) mView.findViewById(R.id.tv_book_continue_reading);
        tv_book_reading = (TextView) mView.findViewById(R.id.tv_book_reading);
        tv_book_zhangjie = (TextView) mView.findViewById(R.id.tv_book_zhangjie);
        tv_book_name = (TextView) mView.findViewById(R.id.tv_book_name);
        iv_img = (ImageView) mView.findViewById(R.id.iv_book);
        rl_title = (RelativeLayout) mView.findViewById(R.id.rl_title);
        // BOTH turns on pull-down, which reloads from page one, and pull-up, which asks for the
        // next page.
        mSv.setMode(PullToRefreshBase.Mode.BOTH);
        mSv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                page = 1;
                getDataBooks();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // page is raised before the call, so it holds the number requested even if that
                // request brings nothing back; only a failed request steps it back.
                page++;
                getDataBooks(page);
            }
        });

    }

    /**
     * 获取书城第一页的书籍
     */
    public void getDataBooks() {
        // Starts a fresh list so a reload replaces the grid contents instead of appending to them,
        // and paging starts again after the first page.
        page = 1;
        mBooks = new ArrayList<>();
        final HashMap<String, String> map = new HashMap<>();
        map.put("userid", SharUtils.getUserId(Config.mContext, Config.HTTP_USER_ID));
        map.put("type", "0");
        // Asks for page 1 with 10 books whatever the page field holds.
        map.put("pageNumber", "1");
        map.put("pageSize", "10");
        // Logs the same signature that is added to the map just below.
        Log.e("md5", Md5.getMd5(map));
        // Dismissed here when there are no books or the page fails; otherwise setBaseData closes it.
        mDialog.show();
        map.put("sign", Md5.getMd5(map));
        HttpUtilsVolley.post(Config.HTTP_BOOK_CITY, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                Log.e("user", "user" + o.toString());
                // A code of 1 is treated as "no data": mBooks stays empty and the grid keeps its
                // earlier items.
                if (JsonBookUtils.getIntCode(o.toString()) == 1) {
                    mDialog.dismiss();
                    mSv.onRefreshComplete();
                    Toast.makeText(Config.mContext, "没有更多数据啦!", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject mJ = new JSONObject(o.toString());
                        JSONArray mJa = mJ.getJSONArray("result");
                        for (int i = 0; i < mJa.length(); i++) {
                            Book book = new Book();
                            JSONObject mj = mJa.getJSONObject(i);
                            book.setBook_name(mj.optString("bookName"));
                            book.setBook_id(mj.optInt("bookId"));
                            book.setBook_img(mj.optString("coverUrl"));
                            // Acts only while the stored default book id is "0", so the first
                            // parsed book with a nonzero id becomes the default. For ids 12, 7, 30
                            // the stored id becomes "12", and later books leave it alone.
                            if ("0".equals(SharUtils.getUserId(Config.mContext, Config.HTTP_BOOK_ID))) {
                                SharUtils.setUserId(Config.mContext, Config.HTTP_BOOK_ID, book.getBook_id() + "");
                            }
                            mBooks.add(book);
                        }
                        // 末尾的空占位项
                        Book book = new Book();
                        book.setBook_id(0);
                        book.setBook_name("");
                        mBooks.add(book);
                        // Chains the header request. Its answer republishes mBooks and closes the
                        // dialog, so on this path the grid changes only after that second request
                        // ends.
                        setBaseData();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse failure never reaches setBaseData, so the dialog and the refresh
                        // indicator are closed here instead.
                        mDialog.dismiss();
                        mSv.onRefreshComplete();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mDialog.dismiss();
                mSv.onRefreshComplete();
                // mBooks is empty now, so the next pull-up asks for the first page again
                page = 0;
                Toast.makeText(Config.mContext, "加载失败!", Toast.LENGTH_SHORT).show();
            }
        }, map);
    }

    /**
     * 上拉加载更多
     *
     * @param page
     */
    public void getDataBooks(final int page) {
        // The parameter page shadows the field, so the error handler below reaches the field
        // through Bookcityfragment.this.
        final HashMap<String, String> map = new HashMap<>();
        map.put("userid", SharUtils.getUserId(Config.mContext, Config.HTTP_USER_ID));
        map.put("type", "0");
        // The caller passes the page field after raising it, so the request asks for that page
        // with 10 books.
        map.put("pageNumber", page + "");
        map.put("pageSize", "10");
        Log.e("md5", Md5.getMd5(map));
        mDialog.show();
        map.put("sign", Md5.getMd5(map));
        HttpUtilsVolley.post(Config.HTTP_BOOK_CITY, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                Log.e("------", "-----" + o.toString());
                // Unlike the first-page path, the dialog and the refresh indicator close as soon
                // as this page answers, before the header request is sent.
                mDialog.dismiss();
                mSv.onRefreshComplete();
                if (JsonBookUtils.getIntCode(o.toString()) == 1) {
                    Toast.makeText(Config.mContext, "没有更多数据啦!", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // The last item is the placeholder added by the previous load; a failed
                        // first page left none.
                        if (!mBooks.isEmpty()) {
                            mBooks.remove(mBooks.size() - 1);
                        }
                        JSONObject mJ = new JSONObject(o.toString());
                        JSONArray mJa = mJ.getJSONArray("result");
                        for (int i = 0; i < mJa.length(); i++) {
                            Book book = new Book();
                            JSONObject mj = mJa.getJSONObject(i);
                            book.setBook_name(mj.optString("bookName"));
                            book.setBook_id(mj.optInt("bookId"));
                            if ("0".equals(SharUtils.getUserId(Config.mContext, Config.HTTP_BOOK_ID))) {
                                SharUtils.setUserId(Config.mContext, Config.HTTP_BOOK_ID, book.getBook_id() + "");
                            }
                            book.setBook_img(mj.optString("coverUrl"));
                            // Skips the header's book by name. While bookName is null, equals
                            // returns false, so no book is skipped.
                            if (!(book.getBook_name().equals(bookName))) {
                                mBooks.add(book);
                            }
                        }
                        // setBaseData only sends its request here. The placeholder and adapter
                        // update below run first, and its later answer removes the header's book
                        // again and republishes the list.
                        setBaseData();//加载头部
                        Book book = new Book();
                        book.setBook_id(0);
                        book.setBook_name("");
                        // The placeholder goes back at the end so the next page load can remove it
                        // again before appending.
                        mBooks.add(book);
                        mAdapter.setmBooks(mBooks);
                        setGridViewHeightBasedOnChildren(gv_my);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mDialog.dismiss();
                mSv.onRefreshComplete();
                // the failed page is asked for again by the next pull-up
                Bookcityfragment.this.page--;
                Toast.makeText(Config.mContext, "加载失败!", Toast.LENGTH_SHORT).show();
            }
        }, map);
    }

    /**
     * 重新计算GridView高度
     *
     * @param gridView
     */
    public static void setGridViewHeightBasedOnChildren(GridView gridView) {
        // Without an adapter there are no items to measure, and the height is left as it is.
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter != null) {
            int col = 0;// 列数
            int horizontalBorderHeight = 0;// 水平间距
            Class<?> clazz = gridView.getClass();
            try {
                // Column count and spacing are read by reflection from private GridView fields. If
                // that throws, the column count falls back to getNumColumns, with a minimum of 1,
                // and the spacing stays 0.
                Field column = clazz.getDeclaredField("mRequestedNumColumns");
                column.setAccessible(true);
                col = (Integer) column.get(gridView);
                Field horizontalSpacing = clazz.getDeclaredField("mRequestedHorizontalSpacing");
                horizontalSpacing.setAccessible(true);
                horizontalBorderHeight = (Integer) horizontalSpacing.get(gridView);
            } catch (Exception e) {
                e.printStackTrace();
                // without the private fields, the columns the grid has laid out (at least one)
                col = Math.max(gridView.getNumColumns(), 1);
            }
            // 行数 = 数据数目除以列数，有余数时 +1
            // 总高度 = 各行高度之和 + 间距 * (行数 - 1)
            int totalHeight = 0;
            int items = listAdapter.getCount();
            int rows;
            // Rounds up. With 11 items in 3 columns, 11 % 3 = 2, so rows = 11 / 3 + 1 = 4; with 9
            // items rows = 3.
            if (items % col > 0) {
                rows = items / col + 1;
            } else {
                rows = items / col;
            }
            // Row i's height is taken from item i, measured with unspecified specs (0, 0). Four
            // rows whose items measure 200 px each give a total of 800.
            for (int i = 0; i < rows; i++) {
                View listItem = listAdapter.getView(i, null, gridView);
                listItem.measure(0, 0); // 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            }
            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            // Continuing that example with a spacing of 10: 800 + 10 * 3 = 830. The grid must
            // already have layout parameters, as an inflated view does.
            params.height = totalHeight + horizontalBorderHeight * (rows - 1);// 减一的原因：间距比行数少一个
            gridView.setLayoutParams(params);
        }
    }

    /***
     * 获取目录
     * @param id
     */
    public void getChar(String id) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userid", SharUtils.getUserId(Config.mContext, Config.HTTP_USER_ID));
        // The bookid goes into the signed map as given.
        map.put("bookid", id + "");
        // Signed before the dialog is shown, over userid and bookid only.
        map.put("sign", Md5.getMd5(map));
        mDialog.show();
        HttpUtilsVolley.post(Config.HTTP_MU_LU, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                Log.e("--------", "-----" + o.toString());
                mDialog.dismiss();
                try {
                    // A code of 1 shows a toast and does not start the reader.
                    if (JsonBookUtils.getIntCode(o.toString()) == 1) {
                        Toast.makeText(Config.mContext, "没有更多数据啦!", Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject mJson = new JSONObject(o.toString());
                        JSONObject mJ = mJson.getJSONObject("result");
                        mString = new ArrayList<String>();
                        JSONArray mJA = mJ.getJSONArray("chapterdir");
                        Intent mIntent = new Intent(getActivity(), ReadActivity.class);
                        BookList mBook = new BookList();
                        // Each chapter writes its bookid into mBook, so the last chapter's id is
                        // the one handed over; with an empty chapterdir this loop sets no id.
                        for (int i = 0; i < mJA.length(); i++) {
                            Mulu m = new Mulu();
                            m.setBookName(bookName);
                            JSONObject mJo = mJA.getJSONObject(i);
                            m.setBookid(mJo.optInt("bookid"));
                            mBook.setId(m.getBookid());
                            m.setChapterid(mJo.optInt("chapterid"));
                            m.setLevel(mJo.optString("level"));
                            m.setChapterName(mJo.optString("chapterName"));
                            mString.add(m.getChapterName());
                        }
                        mBook.setBookname(bookName);
                        mBook.setCharsetId(chapterid);
                        mBook.setCharset(chapteridName);
                        mBook.setCharsetList(mString);
                        // The reader gets the whole BookList under "bookList" and 0 under "int";
                        // passing an object through putExtra requires BookList to be Serializable
                        // or Parcelable.
                        mIntent.putExtra("bookList", mBook);
                        mIntent.putExtra("int", 0);
                        getActivity().startActivity(mIntent);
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
        }, map);
    }
}
