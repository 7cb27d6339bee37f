package com.evrabex.read;

import android.os.Bundle;
import android.widget.TextView;

import com.evrabex.read.base.BaseActivity_;
import com.evrabex.read.db.BookList;

/**
 * The reader: opened with "bookList" (the book and chapter) and "int" (0 when on the shelf).
 */
public class ReadActivity extends BaseActivity_ {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read);
        BookList book = (BookList) getIntent().getSerializableExtra("bookList");
        ((TextView) findViewById(R.id.tv_title)).setText(book == null ? "" : book.getBookname());
    }
}
