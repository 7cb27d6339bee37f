package com.evrabex.read.util;

import com.evrabex.read.bean.Book;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the book server's answers.
 */
public class JsonBookUtils {
    /** The answer's code: 0 when data follows, 1 when there is nothing (more) or it is refused. */
    public static int getIntCode(String text) {
        try {
            return new JSONObject(text).optInt("code", 1);
        } catch (JSONException e) {
            return 1;
        }
    }

    /** The books of a result or booktext array. */
    public static List<Book> getJsonGames(JSONArray array) throws JSONException {
        List<Book> books = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            Book book = new Book();
            book.setBook_id(json.optInt("bookId"));
            book.setBook_name(json.optString("bookName"));
            book.setBook_img(json.optString("coverUrl"));
            book.setBook_aur(json.optString("authorName"));
            book.setBook_dex(json.optString("description"));
            books.add(book);
        }
        return books;
    }
}
