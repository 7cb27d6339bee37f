/*
 * Feeds a ListView of book-city rows, each built from one Type whose book list fills a fixed grid
 * of slots: type "8" rows show eight books with cover, name and author, and type "7" rows show
 * four covered books plus three name-and-description rows. The caller supplies the rows through
 * setTypes. For each call, getView inflates a fresh layout, binds books by fixed index and sets a
 * click on each slot that opens BookDexActivity with that slot's book id. A refresh control on
 * each row posts a signed request for another page of the same category, showing one loading
 * dialog shared by all rows while it runs. On success it copies the returned books into the row's
 * list in place, so the views and the slot clicks both follow the new books.
 */
package com.evrabex.read.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrabex.read.R;
import com.evrabex.read.activity.BookDexActivity;
import com.evrabex.read.bean.Book;
import com.evrabex.read.bean.Config;
import com.evrabex.read.bean.Type;
import com.evrabex.read.util.HttpUtilsVolley;
import com.evrabex.read.util.JsonBookUtils;
import com.evrabex.read.util.Md5;
import com.evrabex.read.util.SharUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row adapter with no item identity of its own: rows are addressed only by position into the types
 * list, and each row's content comes from the Book list of the Type at that position.
 */
public class MybookAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Null until setTypes is first called. getCount treats null as zero rows, so getView is not
     * reached before data arrives.
     */
    private List<Type> types;
    /**
     * A single loading dialog shared by every row's refresh request. If two refreshes overlap, the
     * first response or error to arrive dismisses it while the other request is still running.
     */
    private Dialog mDialog;


    /**
     * Builds the loading dialog once, here rather than per click, so every refresh reuses the same
     * Dialog instance. The context must be able to host a Dialog window.
     */
    public MybookAdapter(Context context) {
        this.mContext = context;
        mDialog = MybookAdapter.createLoadingDialog(context, "正在加载...");

    }

    /**
     * Keeps the caller's list by reference and asks the ListView to redraw. Later refreshes clear
     * and refill the book lists obtained from these Type objects, so the caller sees those changes
     * too.
     */
    public void setTypes(List<Type> types) {
        this.types = types;
        this.notifyDataSetChanged();

    }

    /**
     * Cover images are cached in memory and on disk, so rebinding a row after scrolling or a
     * refresh reuses already loaded covers. RGB_565 stores 2 bytes per pixel instead of 4 and
     * drops alpha, which halves bitmap memory for these thumbnails.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder() // 配置图片加载及显示选项
            .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

    @Override
    public int getCount() {

        // Zero rows while types is null. Otherwise one row per Type, whatever its type value.
        return types != null ? types.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Always null, so callers reading items through the ListView get nothing back. Row data is
        // reached only inside getView via types.get(position).
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so nothing outside can tell rows apart by id.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Assumes position is below types.size(), which holds because getCount reports exactly
        // that size.
        final Type mType = types.get(position);

        //加载布局图片
        if ("8".equals(mType.getType_type())) {
            // A new holder per call; the anonymous listeners below capture this exact holder, so a
            // refresh writes into the views of the row that was clicked.
            final ViewHolder_o mViewHolder_o = new ViewHolder_o();
            // Inflating with a null parent means the layout's root layout_* attributes are not
            // applied from the ListView; the row takes default list item params.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_bookcity_type_one, null);
            //查找控件
            mViewHolder_o.ll_huanyihuan = (LinearLayout) convertView.findViewById(R.id.ll_huanyihuan);
            // The first cover comes from the id book_img_one, while the other seven covers use
            // iv_book_img_* ids.
            mViewHolder_o.type_name = (TextView) convertView.findViewById(R.id.type_name);
            mViewHolder_o.book_img = (ImageView) convertView.findViewById(R.id.book_img_one);
            mViewHolder_o.iv_book_img_three = (ImageView) convertView.findViewById(R.id.iv_book_img_three);
            mViewHolder_o.iv_book_img_four = (ImageView) convertView.findViewById(R.id.iv_book_img_four);
            mViewHolder_o.iv_book_img_five = (ImageView) convertView.findViewById(R.id.iv_book_img_five);
            mViewHolder_o.iv_book_img_six = (ImageView) convertView.findViewById(R.id.iv_book_img_six);
            mViewHolder_o.iv_book_img_event = (ImageView) convertView.findViewById(R.id.iv_book_img_event);
            mViewHolder_o.iv_book_img_eight = (ImageView) convertView.findViewById(R.id.iv_book_img_eight);
            mViewHolder_o.iv_book_img_tow = (ImageView) convertView.findViewById(R.id.iv_book_img_tow);

            mViewHolder_o.tv_book_name_one = (TextView) convertView.findViewById(R.id.tv_book_name_one);
            mViewHolder_o.tv_book_name_tow = (TextView) convertView.findViewById(R.id.tv_book_name_tow);
            mViewHolder_o.tv_book_name_three = (TextView) convertView.findViewById(R.id.tv_book_name_three);
            mViewHolder_o.tv_book_name_four = (TextView) convertView.findViewById(R.id.tv_book_name_four);
            mViewHolder_o.tv_book_name_five = (TextView) convertView.findViewById(R.id.tv_book_name_five);
            mViewHolder_o.tv_book_name_six = (TextView) convertView.findViewById(R.id.tv_book_name_six);
            mViewHolder_o.tv_book_name_event = (TextView) convertView.findViewById(R.id.tv_book_name_event);
            mViewHolder_o.tv_book_name_eight = (TextView) convertView.findViewById(R.id.tv_book_name_eight);

            mViewHolder_o.tv_book_author_one = (TextView) convertView.findViewById(R.id.tv_book_author_one);
            mViewHolder_o.tv_book_author_tow = (TextView) convertView.findViewById(R.id.tv_book_author_tow);
            mViewHolder_o.tv_book_author_three = (TextView) convertView.findViewById(R.id.tv_book_author_three);
            mViewHolder_o.tv_book_author_four = (TextView) convertView.findViewById(R.id.tv_book_author_four);
            mViewHolder_o.tv_book_author_five = (TextView) convertView.findViewById(R.id.tv_book_author_five);
            mViewHolder_o.tv_book_author_six = (TextView) convertView.findViewById(R.id.tv_book_author_six);
            mViewHolder_o.tv_book_author_event = (TextView) convertView.findViewById(R.id.tv_book_author_event);
            mViewHolder_o.tv_book_author_eight = (TextView) convertView.findViewById(R.id.tv_book_author_eight);

            // Eight clickable slot containers, one per book index 0 to 7, in the order one, tow,
            // three, four, five, six, event, eight.
            mViewHolder_o.ll_one = (LinearLayout) convertView.findViewById(R.id.ll_one);
            mViewHolder_o.ll_tow = (LinearLayout) convertView.findViewById(R.id.ll_tow);
            mViewHolder_o.ll_three = (LinearLayout) convertView.findViewById(R.id.ll_three);
            mViewHolder_o.ll_four = (LinearLayout) convertView.findViewById(R.id.ll_four);
            mViewHolder_o.ll_five = (LinearLayout) convertView.findViewById(R.id.ll_five);
            mViewHolder_o.ll_six = (LinearLayout) convertView.findViewById(R.id.ll_six);
            mViewHolder_o.ll_event = (LinearLayout) convertView.findViewById(R.id.ll_event);
            mViewHolder_o.ll_eight = (LinearLayout) convertView.findViewById(R.id.ll_eight);
            //设置标记
            convertView.setTag(mViewHolder_o);
            // Final so the listeners can capture it. Each click reads the list at click time, not
            // at bind time, which is what lets a refresh retarget the slots. Must hold at least 8
            // books.
            final List<Book> list = mType.getmBooks();
            //显示图片
            mViewHolder_o.type_name.setText(mType.getType_name());
            // The second group of four slots reads indices 4 to 7: for example iv_book_img_eight
            // gets list.get(3 + 4), which is index 7, and iv_book_img_five gets index 4.
            ImageLoader.getInstance().displayImage(list.get(3 + 4).getBook_img(), mViewHolder_o.iv_book_img_eight, options);
            ImageLoader.getInstance().displayImage(list.get(2 + 4).getBook_img(), mViewHolder_o.iv_book_img_event, options);
            ImageLoader.getInstance().displayImage(list.get(1 + 4).getBook_img(), mViewHolder_o.iv_book_img_six, options);
            ImageLoader.getInstance().displayImage(list.get(0 + 4).getBook_img(), mViewHolder_o.iv_book_img_five, options);

            // The first group of four slots reads indices 0 to 3, with book_img holding index 0.
            ImageLoader.getInstance().displayImage(list.get(3).getBook_img(), mViewHolder_o.iv_book_img_four, options);
            ImageLoader.getInstance().displayImage(list.get(2).getBook_img(), mViewHolder_o.iv_book_img_three, options);
            ImageLoader.getInstance().displayImage(list.get(1).getBook_img(), mViewHolder_o.iv_book_img_tow, options);
            ImageLoader.getInstance().displayImage(list.get(0).getBook_img(), mViewHolder_o.book_img, options);
            //显示作者
            mViewHolder_o.tv_book_author_one.setText(list.get(0).getBook_aur());
            // Authors follow the same slot-to-index mapping as the covers, one through four at 0
            // to 3 and five through eight at 4 to 7.
            mViewHolder_o.tv_book_author_tow.setText(list.get(1).getBook_aur());
            mViewHolder_o.tv_book_author_three.setText(list.get(2).getBook_aur());
            mViewHolder_o.tv_book_author_four.setText(list.get(3).getBook_aur());
            mViewHolder_o.tv_book_author_five.setText(list.get(0 + 4).getBook_aur());
            mViewHolder_o.tv_book_author_six.setText(list.get(1 + 4).getBook_aur());
            mViewHolder_o.tv_book_author_event.setText(list.get(2 + 4).getBook_aur());
            mViewHolder_o.tv_book_author_eight.setText(list.get(3 + 4).getBook_aur());
            //显示书名
            mViewHolder_o.tv_book_name_eight.setText(list.get(3 + 4).getBook_name());
            // Names use the same mapping again, so each slot's cover, author and name always come
            // from one book.
            mViewHolder_o.tv_book_name_event.setText(list.get(2 + 4).getBook_name());
            mViewHolder_o.tv_book_name_six.setText(list.get(1 + 4).getBook_name());
            mViewHolder_o.tv_book_name_five.setText(list.get(0 + 4).getBook_name());
            mViewHolder_o.tv_book_name_four.setText(list.get(3).getBook_name());
            mViewHolder_o.tv_book_name_three.setText(list.get(2).getBook_name());
            mViewHolder_o.tv_book_name_tow.setText(list.get(1).getBook_name());
            mViewHolder_o.tv_book_name_one.setText(list.get(0).getBook_name());
            //换一换
            mViewHolder_o.ll_huanyihuan.setOnClickListener(new View.OnClickListener() {
                // Refresh click: asks the server for another batch of books in this row's category
                // and rebinds the same holder when it arrives.
                @Override
                public void onClick(View v) {
                    // Built per click; the error listener reads pageNumber back from this same
                    // map, so it must stay the map that was sent.
                    HashMap<String, String> map = new HashMap<String, String>();
                    //加载动画
                    mDialog.show();
                    // The user id is read with Config.mContext, not the adapter's context, so it
                    // does not depend on which screen hosts the list.
                    map.put("userid", SharUtils.getUserId(Config.mContext, Config.HTTP_USER_ID));
                    // The category is identified by the row's type id, so the server returns books
                    // of the same category.
                    map.put("customid", mType.getType_id());
                    // The page comes from the Type's id field. The success path never changes it,
                    // so a repeated click sends the same page number unless something else updates
                    // the id.
                    map.put("pageNumber", mType.getId() + "");
                    // Eight books per page, matching the eight slots of this layout.
                    map.put("pageSize", "8");
                    Log.e("customid---pageNumber", mType.getType_id() + "----" + map.get("pageNumber"));
                    // getMd5 is evaluated here only for logging; the sign value is computed again
                    // on the next line.
                    Log.e("md5", Md5.getMd5(map));
                    // The sign is computed from the four entries present at this moment, before
                    // sign itself is inserted. Any entry added after this line would be sent
                    // without being covered by the signature.
                    map.put("sign", Md5.getMd5(map));
                    // Posts the map as the request parameters, with one listener for a response
                    // and one for failure.
                    HttpUtilsVolley.post(Config.HTTP_HUANYIHUAN, new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {

                            // Logs the raw response body before anything else; it is logged even
                            // when the code later proves to be 1.
                            Log.e("888888 huanyi huan ", "0000" + response.toString());
                            // Dismissed before any branch, so the dialog closes whether the result
                            // is no-more-data, too few books or a JSON failure.
                            mDialog.dismiss();
                            // Code 1 is treated as no more data: only the toast is shown, and the
                            // row's list and views stay unchanged.
                            int code = JsonBookUtils.getIntCode(response.toString());
                            if (code == 1) {

                                Toast.makeText(Config.mContext, "没有更多数据啦!", Toast.LENGTH_SHORT).show();
                            } else {
                                JSONObject mJso = null;
                                try {
                                    // The payload sits under "result". A missing key or non-object
                                    // value throws JSONException into the catch below.
                                    mJso = new JSONObject(response.toString()).getJSONObject("result");
                                    // A throwaway Type used only to carry the parsed fields. mType
                                    // itself is never replaced, and only its book list is changed.
                                    Type type = new Type();
                                    type.setType_id(mJso.optString("customid"));
                                    type.setType_name(mJso.optString("customName"));
                                    JSONArray mbks = mJso.getJSONArray("booktext");
                                    // booktext is turned into Book objects by JsonBookUtils. A
                                    // missing booktext array throws before this point.
                                    type.setmBooks(JsonBookUtils.getJsonGames(mbks));
                                    // The check requires 8 books because binding reads index 7 (3
                                    // + 4). For example, a reply with 6 books shows the toast and
                                    // leaves the row untouched.
                                    if (type.getmBooks() == null || type.getmBooks().size() < 8) {
                                        Toast.makeText(Config.mContext, "没有更多数据啦!", Toast.LENGTH_SHORT).show();
                                        return;
                                    } else {
                                        // bookType is stored on the temporary Type only; the
                                        // layout of this row is not switched by it.
                                        type.setType_type(mJso.optString("bookType"));
                                        //加载图片
                                        final List<Book> mList = type.getmBooks();
                                        // The row's slots open the books it now shows.
                                        list.clear();
                                        // The captured list is cleared and refilled in place
                                        // rather than reassigned, because the slot listeners and
                                        // later getView calls all hold this same object. Books
                                        // past index 7, if any, are kept but not shown.
                                        list.addAll(mList);
                                        // The header shows the response's customName, but mType
                                        // keeps its old name, so a later getView for this position
                                        // shows mType's name again.
                                        mViewHolder_o.type_name.setText(type.getType_name());
                                        // Rebinds covers with the same index mapping as the first
                                        // bind, from the freshly parsed list.
                                        ImageLoader.getInstance().displayImage(mList.get(3 + 4).getBook_img(), mViewHolder_o.iv_book_img_eight, options);
                                        ImageLoader.getInstance().displayImage(mList.get(2 + 4).getBook_img(), mViewHolder_o.iv_book_img_event, options);
                                        ImageLoader.getInstance().displayImage(mList.get(1 + 4).getBook_img(), mViewHolder_o.iv_book_img_six, options);
                                        ImageLoader.getInstance().displayImage(mList.get(0 + 4).getBook_img(), mViewHolder_o.iv_book_img_five, options);

                                        ImageLoader.getInstance().displayImage(mList.get(3).getBook_img(), mViewHolder_o.iv_book_img_four, options);
                                        ImageLoader.getInstance().displayImage(mList.get(2).getBook_img(), mViewHolder_o.iv_book_img_three, options);
                                        ImageLoader.getInstance().displayImage(mList.get(1).getBook_img(), mViewHolder_o.iv_book_img_tow, options);
                                        ImageLoader.getInstance().displayImage(mList.get(0).getBook_img(), mViewHolder_o.book_img, options);
                                        //显示作者
                                        mViewHolder_o.tv_book_author_one.setText(mList.get(0).getBook_aur());
                                        // Authors are rebound with the unchanged slot-to-index
                                        // mapping.
                                        mViewHolder_o.tv_book_author_tow.setText(mList.get(1).getBook_aur());
                                        mViewHolder_o.tv_book_author_three.setText(mList.get(2).getBook_aur());
                                        mViewHolder_o.tv_book_author_four.setText(mList.get(3).getBook_aur());
                                        mViewHolder_o.tv_book_author_five.setText(mList.get(0 + 4).getBook_aur());
                                        mViewHolder_o.tv_book_author_six.setText(mList.get(1 + 4).getBook_aur());
                                        mViewHolder_o.tv_book_author_event.setText(mList.get(2 + 4).getBook_aur());
                                        mViewHolder_o.tv_book_author_eight.setText(mList.get(3 + 4).getBook_aur());
                                        //显示书名
                                        mViewHolder_o.tv_book_name_eight.setText(mList.get(3 + 4).getBook_name());
                                        // Names are rebound with the unchanged slot-to-index
                                        // mapping.
                                        mViewHolder_o.tv_book_name_event.setText(mList.get(2 + 4).getBook_name());
                                        mViewHolder_o.tv_book_name_six.setText(mList.get(1 + 4).getBook_name());
                                        mViewHolder_o.tv_book_name_five.setText(mList.get(0 + 4).getBook_name());
                                        mViewHolder_o.tv_book_name_four.setText(mList.get(3).getBook_name());
                                        mViewHolder_o.tv_book_name_three.setText(mList.get(2).getBook_name());
                                        mViewHolder_o.tv_book_name_tow.setText(mList.get(1).getBook_name());
                                        mViewHolder_o.tv_book_name_one.setText(mList.get(0).getBook_name());

                                    }
                                } catch (JSONException e) {
                                    // JSON errors from reading result or booktext land here before
                                    // the list is cleared, so the row keeps showing and opening
                                    // its previous books.
                                    e.printStackTrace();
                                }
                            }


                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Closes the shared dialog even though no data arrived.
                            mDialog.dismiss();
                            // the failed page is asked for again by the next 换一换
                            mType.setId(Integer.parseInt(map.get("pageNumber")) - 1);
                            Toast.makeText(Config.mContext, "加载失败!", Toast.LENGTH_SHORT).show();
                        }
                    }, map);
                }
            });
            // Opens the detail screen for the book at index 0. startActivity from a non-Activity
            // context needs FLAG_ACTIVITY_NEW_TASK, which is not set, so mContext is expected to
            // be an Activity.
            mViewHolder_o.ll_one.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(mContext, BookDexActivity.class);
                    mIntent.putExtra("id", list.get(0).getBook_id());
                    mContext.startActivity(mIntent);

                }
            });
            // Slot tow opens index 1, read from the list at click time.
            mViewHolder_o.ll_tow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(mContext, BookDexActivity.class);
                    mIntent.putExtra("id", list.get(1).getBook_id());
                    mContext.startActivity(mIntent);
                }
            });
            // Slot three opens index 2.
            mViewHolder_o.ll_three.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(mContext, BookDexActivity.class);
                    mIntent.putExtra("id", list.get(2).getBook_id());
                    mContext.startActivity(mIntent);
                }
            });
            // Slot four opens index 3, the last book of the first group.
            mViewHolder_o.ll_four.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(mContext, BookDexActivity.class);
                    mIntent.putExtra("id", list.get(3).getBook_id());
                    mContext.startActivity(mIntent);
                }
            });
            // Slot five opens index 4 (0 + 4), the first book of the second group.
            mViewHolder_o.ll_five.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(mContext, BookDexActivity.class);
                    mIntent.putExtra("id", list.get(0 + 4).getBook_id());
                    mContext.startActivity(mIntent);
                }
            });
            // Slot six opens index 5.
            mViewHolder_o.ll_six.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(mContext, BookDexActivity.class);
                    mIntent.putExtra("id", list.get(1 + 4).getBook_id());
                    mContext.startActivity(mIntent);
                }
            });
            // Slot event opens index 6.
            mViewHolder_o.ll_event.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(mContext, BookDexActivity.class);
                    mIntent.putExtra("id", list.get(2 + 4).getBook_id());
                    mContext.startActivity(mIntent);
                }
            });
            // Slot eight opens index 7, the highest index this layout uses.
            mViewHolder_o.ll_eight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(mContext, BookDexActivity.class);
                    mIntent.putExtra("id", list.get(3 + 4).getBook_id());
                    mContext.startActivity(mIntent);
                }
            });
        }


        /**
         * 加载类型为7的布局
         */
        if ("7".equals(mType.getType_type())) {
            // The type "7" branch uses its own holder shape: four covered slots and three text
            // rows.
            final ViewHolder_t mViewHolder_t = new ViewHolder_t();
            // Inflated fresh with a null parent, the same as the type "8" branch.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_bookcity_item_tow, null);
            //初始化控件
            mViewHolder_t.type_name = (TextView) convertView.findViewById(R.id.type_name);
            // This layout also has a refresh control, with the same id as in the type "8" layout.
            mViewHolder_t.ll_huanyihuan = (LinearLayout) convertView.findViewById(R.id.ll_huanyihuan);
            mViewHolder_t.book_img = (ImageView) convertView.findViewById(R.id.book_img_one);
            mViewHolder_t.iv_book_img_three = (ImageView) convertView.findViewById(R.id.iv_book_img_three);
            mViewHolder_t.iv_book_img_four = (ImageView) convertView.findViewById(R.id.iv_book_img_four);
            mViewHolder_t.iv_book_img_tow = (ImageView) convertView.findViewById(R.id.iv_book_img_tow);

            mViewHolder_t.tv_book_name_one = (TextView) convertView.findViewById(R.id.tv_book_name_one);
            mViewHolder_t.tv_book_name_tow = (TextView) convertView.findViewById(R.id.tv_book_name_tow);
            mViewHolder_t.tv_book_name_three = (TextView) convertView.findViewById(R.id.tv_book_name_three);
            mViewHolder_t.tv_book_name_four = (TextView) convertView.findViewById(R.id.tv_book_name_four);

            mViewHolder_t.tv_book_author_one = (TextView) convertView.findViewById(R.id.tv_book_author_one);
            mViewHolder_t.tv_book_author_tow = (TextView) convertView.findViewById(R.id.tv_book_author_tow);
            mViewHolder_t.tv_book_author_three = (TextView) convertView.findViewById(R.id.tv_book_author_three);
            mViewHolder_t.tv_book_author_four = (TextView) convertView.findViewById(R.id.tv_book_author_four);

            // Seven clickable containers. ll_one to ll_four wrap the covered books at indices 0 to
            // 3, and ll_five, ll_six and ll_event wrap the three text rows at indices 4 to 6.
            mViewHolder_t.ll_one = (LinearLayout) convertView.findViewById(R.id.ll_one);
            mViewHolder_t.ll_tow = (LinearLayout) convertView.findViewById(R.id.ll_tow);
            mViewHolder_t.ll_three = (LinearLayout) convertView.findViewById(R.id.ll_three);
            mViewHolder_t.ll_four = (LinearLayout) convertView.findViewById(R.id.ll_four);
            mViewHolder_t.ll_five = (LinearLayout) convertView.findViewById(R.id.ll_five);
            mViewHolder_t.ll_six = (LinearLayout) convertView.findViewById(R.id.ll_six);
            mViewHolder_t.ll_event = (LinearLayout) convertView.findViewById(R.id.ll_event);

            // Each text row pairs a name with a description from the same book: the one_type pair
            // shows index 4, tow_type index 5 and three_type index 6.
            mViewHolder_t.tv_book_dec_one_type = (TextView) convertView.findViewById(R.id.tv_book_dec_one_type);
            mViewHolder_t.tv_book_name_one_type = (TextView) convertView.findViewById(R.id.tv_book_name_one_type);
            mViewHolder_t.tv_book_dec_tow_type = (TextView) convertView.findViewById(R.id.tv_book_dec_tow_type);
            mViewHolder_t.tv_book_name_tow_type = (TextView) convertView.findViewById(R.id.tv_book_name_tow_type);
            mViewHolder_t.tv_book_dec_three_type = (TextView) convertView.findViewById(R.id.tv_book_dec_three_type);
            mViewHolder_t.tv_book_name_three_type = (TextView) convertView.findViewById(R.id.tv_book_name_three_type);
            //设置标记
            convertView.setTag(mViewHolder_t);
            // Must hold at least 7 books, since binding reads up to index 6.
            final List<Book> list = mType.getmBooks();
            mViewHolder_t.type_name.setText(mType.getType_name());
            //显示书名
            mViewHolder_t.tv_book_name_three_type.setText(list.get(3 + 3).getBook_name());
            // 3 + 3 gives index 6, so the three_type row shows the seventh book's name and its
            // getBook_dex text.
            mViewHolder_t.tv_book_dec_three_type.setText(list.get(3 + 3).getBook_dex());
            mViewHolder_t.tv_book_name_tow_type.setText(list.get(2 + 3).getBook_name());
            mViewHolder_t.tv_book_dec_tow_type.setText(list.get(2 + 3).getBook_dex());
            mViewHolder_t.tv_book_name_one_type.setText(list.get(1 + 3).getBook_name());
            mViewHolder_t.tv_book_dec_one_type.setText(list.get(1 + 3).getBook_dex());
            //显示图片
            ImageLoader.getInstance().displayImage(list.get(3).getBook_img(), mViewHolder_t.iv_book_img_four, options);
            ImageLoader.getInstance().displayImage(list.get(2).getBook_img(), mViewHolder_t.iv_book_img_three, options);
            ImageLoader.getInstance().displayImage(list.get(1).getBook_img(), mViewHolder_t.iv_book_img_tow, options);
            ImageLoader.getInstance().displayImage(list.get(0).getBook_img(), mViewHolder_t.book_img, options);

            //显示作者
            mViewHolder_t.tv_book_author_one.setText(list.get(0).getBook_aur());
            // Authors exist only for the four covered slots.
            mViewHolder_t.tv_book_author_tow.setText(list.get(1).getBook_aur());
            mViewHolder_t.tv_book_author_three.setText(list.get(2).getBook_aur());
            mViewHolder_t.tv_book_author_four.setText(list.get(3).getBook_aur());
            //显示书名
            mViewHolder_t.tv_book_name_four.setText(list.get(3).getBook_name());
            // The four covered slots' names come from indices 0 to 3, separate from the text rows'
            // names above.
            mViewHolder_t.tv_book_name_three.setText(list.get(2).getBook_name());
            mViewHolder_t.tv_book_name_tow.setText(list.get(1).getBook_name());
            mViewHolder_t.tv_book_name_one.setText(list.get(0).getBook_name());
            //换一换
            mViewHolder_t.ll_huanyihuan.setOnClickListener(new View.OnClickListener() {
                // Refresh for a type "7" row: the same request as the eight-slot row, rebinding
                // this holder instead.
                @Override
                public void onClick(View v) {
                    // Read back by the error listener for the page number, like the type "8" map.
                    HashMap<String, String> map = new HashMap<String, String>();
                    mDialog.show();
                    map.put("userid", SharUtils.getUserId(Config.mContext, Config.HTTP_USER_ID));
                    map.put("customid", mType.getType_id());
                    map.put("pageNumber", mType.getId() + "");
                    // Still asks for 8 per page, although this layout shows only 7. An eighth
                    // book, if returned, is kept in the list but has no slot.
                    map.put("pageSize", "8");
                    Log.e("md5", Md5.getMd5(map));
                    // Signed over userid, customid, pageNumber and pageSize only, before sign is
                    // added.
                    map.put("sign", Md5.getMd5(map));
                    HttpUtilsVolley.post(Config.HTTP_HUANYIHUAN, new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            // Here the code is read before the dialog is dismissed, the reverse of
                            // the type "8" handler.
                            int code = JsonBookUtils.getIntCode(response.toString());
                            // Closes the shared dialog for every outcome that reaches this point,
                            // including the JSON failure path below.
                            mDialog.dismiss();
                            // Code 1 leaves the row unchanged and only shows the no-more-data
                            // toast.
                            if (code == 1) {

                                Toast.makeText(Config.mContext, "没有更多数据啦!", Toast.LENGTH_SHORT).show();
                            } else {
                                JSONObject mJso = null;
                                try {
                                    mJso = new JSONObject(response.toString()).getJSONObject("result");
                                    Type type = new Type();
                                    type.setType_id(mJso.optString("customid"));
                                    type.setType_name(mJso.optString("customName"));
                                    JSONArray mbks = mJso.getJSONArray("booktext");
                                    type.setmBooks(JsonBookUtils.getJsonGames(mbks));
                                    // Requires 7 books because the highest index read is 6 (3 +
                                    // 3). A six-book reply shows the toast and changes nothing.
                                    if (type.getmBooks() == null || type.getmBooks().size() < 7) {
                                        Toast.makeText(Config.mContext, "没有更多数据啦!", Toast.LENGTH_SHORT).show();
                                        return;
                                    } else {
                                        type.setType_type(mJso.optString("bookType"));
                                        //加载图片
                                        final List<Book> mList = type.getmBooks();
                                        // The row's slots open the books it now shows.
                                        list.clear();
                                        // In-place copy so the seven slot listeners, which
                                        // captured this list, open the new books.
                                        list.addAll(mList);
                                        // The header changes on screen only; mType's name is not
                                        // updated.
                                        mViewHolder_t.type_name.setText(type.getType_name());
                                        //显示书名
                                        mViewHolder_t.tv_book_name_three_type.setText(mList.get(3 + 3).getBook_name());
                                        // The text rows are rebound with the same 4 to 6 mapping
                                        // as the first bind.
                                        mViewHolder_t.tv_book_dec_three_type.setText(mList.get(3 + 3).getBook_dex());
                                        mViewHolder_t.tv_book_name_tow_type.setText(mList.get(2 + 3).getBook_name());
                                        mViewHolder_t.tv_book_dec_tow_type.setText(mList.get(2 + 3).getBook_dex());
                                        mViewHolder_t.tv_book_name_one_type.setText(mList.get(1 + 3).getBook_name());
                                        mViewHolder_t.tv_book_dec_one_type.setText(mList.get(1 + 3).getBook_dex());
                                        //显示图片
                                        ImageLoader.getInstance().displayImage(mList.get(3).getBook_img(), mViewHolder_t.iv_book_img_four, options);
                                        // The covers are rebound from indices 0 to 3.
                                        ImageLoader.getInstance().displayImage(mList.get(2).getBook_img(), mViewHolder_t.iv_book_img_three, options);
                                        ImageLoader.getInstance().displayImage(mList.get(1).getBook_img(), mViewHolder_t.iv_book_img_tow, options);
                                        ImageLoader.getInstance().displayImage(mList.get(0).getBook_img(), mViewHolder_t.book_img, options);

                                        //显示作者
                                        mViewHolder_t.tv_book_author_one.setText(mList.get(0).getBook_aur());
                                        // The authors of the four covered slots are rebound.
                                        mViewHolder_t.tv_book_author_tow.setText(mList.get(1).getBook_aur());
                                        mViewHolder_t.tv_book_author_three.setText(mList.get(2).getBook_aur());
                                        mViewHolder_t.tv_book_author_four.setText(mList.get(3).getBook_aur());
                                        //显示书名
                                        mViewHolder_t.tv_book_name_four.setText(mList.get(3).getBook_name());
                                        // The names of the four covered slots are rebound.
                                        mViewHolder_t.tv_book_name_three.setText(mList.get(2).getBook_name());
                                        mViewHolder_t.tv_book_name_tow.setText(mList.get(1).getBook_name());
                                        mViewHolder_t.tv_book_name_one.setText(mList.get(0).getBook_name());
                                    }
                                } catch (JSONException e) {
                                    // Reached only for JSON errors before the list is cleared, so
                                    // the old books stay bound and clickable.
                                    e.printStackTrace();
                                }
                            }


                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Failure path: the dialog closes and no book data changes.
                            mDialog.dismiss();
                            // the failed page is asked for again by the next 换一换
                            mType.setId(Integer.parseInt(map.get("pageNumber")) - 1);
                            Toast.makeText(Config.mContext, "加载失败!", Toast.LENGTH_SHORT).show();
                        }
                    }, map);
                }
            });
            // Index 0 of the current list; the Activity context requirement is the same as in the
            // eight-slot row.
            mViewHolder_t.ll_one.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(mContext, BookDexActivity.class);
                    mIntent.putExtra("id", list.get(0).getBook_id());
                    mContext.startActivity(mIntent);

                }
            });
            // Slot tow opens index 1.
            mViewHolder_t.ll_tow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(mContext, BookDexActivity.class);
                    mIntent.putExtra("id", list.get(1).getBook_id());
                    mContext.startActivity(mIntent);
                }
            });
            // Slot three opens index 2.
            mViewHolder_t.ll_three.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(mContext, BookDexActivity.class);
                    mIntent.putExtra("id", list.get(2).getBook_id());
                    mContext.startActivity(mIntent);
                }
            });
            // Slot four opens index 3, the last covered book.
            mViewHolder_t.ll_four.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(mContext, BookDexActivity.class);
                    mIntent.putExtra("id", list.get(3).getBook_id());
                    mContext.startActivity(mIntent);
                }
            });
            // Slot five opens index 4, the book shown in the one_type text row.
            mViewHolder_t.ll_five.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(mContext, BookDexActivity.class);
                    mIntent.putExtra("id", list.get(4).getBook_id());
                    mContext.startActivity(mIntent);
                }
            });
            // Slot six opens index 5, the tow_type text row.
            mViewHolder_t.ll_six.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(mContext, BookDexActivity.class);
                    mIntent.putExtra("id", list.get(5).getBook_id());
                    mContext.startActivity(mIntent);
                }
            });
            // Slot event opens index 6, the three_type text row and the highest index this layout
            // reads.
            mViewHolder_t.ll_event.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(mContext, BookDexActivity.class);
                    mIntent.putExtra("id", list.get(6).getBook_id());
                    mContext.startActivity(mIntent);
                }
            });
        }
        // Only types "7" and "8" replace convertView. A row of any other type gets back the
        // convertView passed in, which may be null or a view last bound for a different row.
        return convertView;
    }

    /**
     * 得到自定义的加载dialog
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        // Builds, but does not show, a dialog holding a message under a loading layout; callers
        // show and dismiss it themselves. The msg text is set once at creation, so this adapter's
        // dialog always shows the text given in the constructor.
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dialog_loading, null);// 得到加载view
        // Only this inner container, not the whole inflated view, becomes the dialog's content.
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_loading_view);// 加载布局
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
        tipTextView.setText(msg);// 设置加载信息
        // The look of the dialog comes from the MyDialogStyle theme resource.
        Dialog loadingDialog = new Dialog(context, R.style.MyDialogStyle);// 创建自定义样式dialog
        loadingDialog.setCancelable(true);// 可以用“返回键”取消
        loadingDialog.setCanceledOnTouchOutside(false); // 点击外部不可取消
        // Content fills the dialog window. The window's own width and height are set separately
        // just below.
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局
        //设置Dialog宽度撑满屏幕
        Window window = loadingDialog.getWindow();
        // The window's attribute object is edited here and written back at setAttributes.
        WindowManager.LayoutParams lp = window.getAttributes();
        // These values only take effect once they are written back with setAttributes below.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;//设置宽度
        // Full screen width, but only as tall as its content, centred vertically by the gravity
        // below.
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER); //设置重心
        // Writing the attributes back applies the width and height chosen above.
        window.setAttributes(lp);
        //设置窗口弹出动画
        window.setWindowAnimations(R.style.PopWindowAnimStyle);
        // The enter and exit animation comes from the PopWindowAnimStyle resource. Nothing is
        // shown yet when the dialog is returned.
        return loadingDialog;
    }

    /**
     * Views of one type "8" row, filled once per getView and captured by that row's listeners. The
     * name suffixes follow the slot order one to eight, with event as the seventh slot.
     */
    class ViewHolder_o {

        private TextView type_name;
        private ImageView book_img, iv_book_img_three, iv_book_img_four, iv_book_img_five, iv_book_img_six,
                iv_book_img_event, iv_book_img_eight, iv_book_img_tow;
        private TextView tv_book_name_one, tv_book_name_tow, tv_book_name_three, tv_book_name_four, tv_book_name_five,
                tv_book_name_six, tv_book_name_event, tv_book_name_eight;
        private TextView tv_book_author_one, tv_book_author_tow, tv_book_author_three, tv_book_author_four, tv_book_author_five,
                tv_book_author_six, tv_book_author_event, tv_book_author_eight;

        /**
         * Eight slot containers matching book indices 0 to 7, plus the refresh control.
         */
        private LinearLayout ll_one, ll_tow, ll_three, ll_four, ll_five, ll_six, ll_event, ll_eight, ll_huanyihuan;
    }

    /**
     * Views of one type "7" row: four covered slots, three name-and-description rows and the
     * refresh control.
     */
    class ViewHolder_t {
        private ImageView book_img, iv_book_img_three, iv_book_img_four, iv_book_img_tow;
        private TextView type_name;
        private TextView tv_book_author_one, tv_book_author_tow, tv_book_author_three, tv_book_author_four;
        private TextView tv_book_dec_one_type, tv_book_name_one_type, tv_book_dec_tow_type, tv_book_name_tow_type,
                tv_book_dec_three_type, tv_book_name_three_type;
        private TextView tv_book_name_one, tv_book_name_tow, tv_book_name_three, tv_book_name_four;
        /**
         * Seven slot containers for book indices 0 to 6, plus the refresh control. This holder has
         * no eighth slot.
         */
        private LinearLayout ll_one, ll_tow, ll_three, ll_four, ll_five, ll_six, ll_event, ll_huanyihuan;
    }
}
