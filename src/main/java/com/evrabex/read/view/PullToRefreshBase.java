package com.evrabex.read.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A vertical container around one refreshable view. Pulling the inner view down past its top
 * calls {@link OnRefreshListener2#onPullDownToRefresh}, pulling it up past its bottom calls
 * {@link OnRefreshListener2#onPullUpToRefresh}. After one call further pulls are ignored until
 * {@link #onRefreshComplete()}. Children declared in XML are moved into the refreshable view.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which pull directions may start a refresh. */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        /** The view was pulled down from its top. */
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        /** The view was pulled up from its bottom. */
        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int PULL_NONE = 0;
    private static final int PULL_START = 1;
    private static final int PULL_END = 2;

    private final T mRefreshableView;
    private final int mTouchSlop;
    /** Finger travel needed for a pull to start a refresh. */
    private final int mThreshold;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mListener;
    private boolean mRefreshing;
    private int mPull = PULL_NONE;
    private float mDownY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        int minDistance = (int) (60 * getResources().getDisplayMetrics().density);
        mThreshold = Math.max(3 * mTouchSlop, minDistance);
        mRefreshableView = createRefreshableView(context, attrs);
        super.addView(mRefreshableView, -1,
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Creates the inner view. Called once from the constructor. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the inner view shows its top, so a pull down may start. */
    protected abstract boolean isReadyForPullStart();

    /** True when the inner view shows its bottom, so a pull up may start. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode == null ? Mode.DISABLED : mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener = listener;
    }

    /** Ends the refreshing state, so a new pull can fire, and removes any pull offset. */
    public void onRefreshComplete() {
        mRefreshing = false;
        mPull = PULL_NONE;
        scrollTo(0, 0);
    }

    /** Children other than the refreshable view (e.g. from XML) go into the refreshable view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mRefreshableView == null || child == mRefreshableView) {
            super.addView(child, index, params);
        } else if (mRefreshableView instanceof ViewGroup) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("The refreshable view cannot hold children");
        }
    }

    private boolean canPull() {
        return isEnabled() && mMode != Mode.DISABLED && !mRefreshing;
    }

    /** Starts a pull if the finger moved past the slop towards an edge the inner view shows. */
    private void detectPull(float dy) {
        if (dy > mTouchSlop && mMode.allowsStart() && isReadyForPullStart()) {
            mPull = PULL_START;
        } else if (dy < -mTouchSlop && mMode.allowsEnd() && isReadyForPullEnd()) {
            mPull = PULL_END;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPull = PULL_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPull == PULL_NONE) {
                    detectPull(ev.getY() - mDownY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPull = PULL_NONE;
                break;
            default:
                break;
        }
        return mPull != PULL_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return false;
        }
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only reached when no child took the touch, e.g. an empty inner view.
                mDownY = ev.getY();
                mPull = PULL_NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mPull == PULL_NONE) {
                    detectPull(dy);
                }
                if (mPull == PULL_START) {
                    scrollTo(0, -(int) (Math.max(0, dy) / 2));
                } else if (mPull == PULL_END) {
                    scrollTo(0, -(int) (Math.min(0, dy) / 2));
                }
                return true;
            case MotionEvent.ACTION_UP:
                finishPull(dy);
                return true;
            case MotionEvent.ACTION_CANCEL:
                mPull = PULL_NONE;
                scrollTo(0, 0);
                return true;
            default:
                return true;
        }
    }

    /** Springs back, and starts a refresh if the pull went far enough. */
    private void finishPull(float dy) {
        int pull = mPull;
        mPull = PULL_NONE;
        scrollTo(0, 0);
        if (pull == PULL_NONE || mListener == null || Math.abs(dy) < mThreshold) {
            return;
        }
        mRefreshing = true;
        if (pull == PULL_START) {
            mListener.onPullDownToRefresh(this);
        } else {
            mListener.onPullUpToRefresh(this);
        }
    }
}
