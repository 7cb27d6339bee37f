/*
 * Runs the app's launch path under Robolectric: the shared BookServer state is cleared first, the
 * launcher activity is driven until it finishes, and the intent it started is replayed to build
 * MainActivity. Each tab is then selected in turn, with BookServer settled before its window's
 * visible text is printed.
 */
package com.evrabex.read;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrabex.read.activity.AppActvity;
import com.evrabex.read.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command (not part of the test run): starts the book server stand-in, runs
 * AppActvity under Robolectric, follows it into MainActivity and prints what each tab shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        BookServer.reset();
        AppActvity start = Robolectric.buildActivity(AppActvity.class).setup().get();
        // getNextStartedActivity below only sees an intent once AppActvity has launched it, so the
        // launcher must reach finishing first.
        BookServer.idleUntil(() -> start.isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // These labels only head the printed output; setTab receives the index.
        String[] tabs = {"书架", "书城", "我的"};
        for (int i = 0; i < tabs.length; i++) {
            main.setTab(i);
            BookServer.settle();
            System.out.println("==== MainActivity, tab " + tabs[i] + " ====");
            print(main.getWindow().getDecorView());
        }
    }

    /**
     * Walks the view tree depth-first, parent before children. Returning early on a non-visible
     * view skips its whole subtree, so a GONE layout holding visible TextViews prints nothing.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextViews with empty text are skipped so blank labels add no empty lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
