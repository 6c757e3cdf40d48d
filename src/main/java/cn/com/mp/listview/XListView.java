/*
 * Turns vertical finger movement in onTouchEvent into either a taller header (its content's layout
 * height) or a taller footer (its content's bottom margin), each being the finger distance divided
 * by OFFSET_RATIO. Releasing past a threshold switches the header into refreshing or the footer
 * into loading and calls the listener. Releasing short of it snaps the header or footer back.
 * While mPullRefreshing or mPullLoading is set, no second request starts until the owner calls
 * stopRefresh or stopLoadMore. Both the header and the footer are added once, by init in the
 * constructor.
 */
package cn.com.mp.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.mp.R;

/**
 * ListView with pull-down-to-refresh and pull-up (or tap the footer) to load more. Its listener is
 * told through onRefresh/onLoadMore; the owner calls stopRefresh/stopLoadMore when the data came.
 */
public class XListView extends ListView {

	/** Told when the user asks for fresh data or for the next page. */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** Pull distance is the finger's distance divided by this, so the list feels heavy. */
	private static final float OFFSET_RATIO = 1.8f;
	/** Footer pull (dp) past which releasing loads more. */
	private static final int PULL_LOAD_MORE_DELTA_DP = 50;

	private IXListViewListener mListViewListener;
	/**
	 * -1 means there is no finger position yet; an UP or CANCEL sets it back to -1.
	 */
	private float mLastY = -1;

	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private ProgressBar mHeaderProgress;
	/**
	 * Release with the visible header taller than this starts a refresh, and the header is then
	 * held at this height.
	 */
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private View mFooterView;
	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	/**
	 * Current pull-up in pixels, applied as the footer content's bottom margin; setFooterPull
	 * keeps it at 0 or above.
	 */
	private int mFooterPull = 0;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);

		View header = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		mHeaderProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		// The content's height in the layout is the full header height; it is shown 0 high until pulled.
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		// A zero or negative height (for example MATCH_PARENT or WRAP_CONTENT in the layout) falls
		// back to 60 dp.
		if (mHeaderHeight <= 0) {
			mHeaderHeight = dp(60);
		}
		// Must come after reading the height above, because this overwrites the same layout
		// height.
		setHeaderVisibleHeight(0);
		setHeaderState(false, false);
		// Null data and not selectable, so the header never acts as a list item.
		addHeaderView(header, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		View.OnClickListener loadMore = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		};
		mFooterView.setOnClickListener(loadMore);
		// Taps on the frame and on the content both load more; startLoadMore ignores them while
		// loading is off or already running.
		mFooterContent.setOnClickListener(loadMore);
		addFooterView(mFooterView, null, false);
		setFooterState(false, false);
		// The footer stays in the list but its content is hidden until setPullLoadEnable(true).
		mFooterContent.setVisibility(View.GONE);
	}

	/** Turns pull-down refresh on or off; off also cancels a half pulled header. */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// A running refresh keeps its header open until stopRefresh.
		if (!enable && !mPullRefreshing) {
			setHeaderVisibleHeight(0);
		}
	}

	/** Turns loading more (pull up or footer tap) on or off; the footer shows only while on. */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			mFooterContent.setVisibility(View.VISIBLE);
			// Turning loading back on during a load keeps its progress bar showing.
			setFooterState(mPullLoading, false);
		} else {
			mFooterContent.setVisibility(View.GONE);
			setFooterPull(0);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/** Ends a refresh: the header closes. */
	public void stopRefresh() {
		// The guard makes a second stopRefresh, or one with no refresh running, do nothing.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(false, false);
			setHeaderVisibleHeight(0);
		}
	}

	/** Ends loading more: the footer shows its hint again. */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(false, false);
		}
	}

	/** Text shown in the header as the last update time. */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Sets a start point when the gesture's DOWN never reached this method.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves down; for example, a 36 px move down makes the header
			// (int)(36 / 1.8) = 20 px taller.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Only at the top of the list; once the header is open, upward moves shrink it too.
			// Returning true keeps the list from scrolling meanwhile.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (headerVisibleHeight() > 0 || deltaY > 0)) {
				setHeaderVisibleHeight(headerVisibleHeight() + (int) (deltaY / OFFSET_RATIO));
				setHeaderState(false, headerVisibleHeight() > mHeaderHeight);
				setSelection(0);
				return true;
			}
			// A move up (negative deltaY) grows the pull: a deltaY of -90 adds 50 px. At density 2
			// the ready threshold dp(50) is 100 px.
			if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (mFooterPull > 0 || deltaY < 0)) {
				setFooterPull(mFooterPull - (int) (deltaY / OFFSET_RATIO));
				setFooterState(false, mFooterPull > dp(PULL_LOAD_MORE_DELTA_DP));
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// A CANCEL, or a release short of mHeaderHeight, closes the header without refreshing.
			if (!mPullRefreshing && headerVisibleHeight() > 0) {
				if (mEnablePullRefresh && ev.getActionMasked() == MotionEvent.ACTION_UP
						&& headerVisibleHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					setHeaderState(true, false);
					setHeaderVisibleHeight(mHeaderHeight);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					setHeaderVisibleHeight(0);
					setHeaderState(false, false);
				}
			}
			// The margin always resets. Only an UP past the threshold loads; otherwise the hint
			// resets unless a load is already running.
			if (mFooterPull > 0) {
				boolean load = ev.getActionMasked() == MotionEvent.ACTION_UP
						&& mFooterPull > dp(PULL_LOAD_MORE_DELTA_DP);
				setFooterPull(0);
				if (load) {
					startLoadMore();
				} else if (!mPullLoading) {
					setFooterState(false, false);
				}
			}
			break;
		default:
			break;
		}
		// Events not consumed above still reach ListView for normal scrolling and clicks.
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		// Footer taps and pull-ups both pass through here, so this guard prevents a duplicate
		// onLoadMore.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(true, false);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	/**
	 * The header's visible height is stored only as the content's layout height.
	 */
	private int headerVisibleHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		// Clamping to 0 stops an upward move from giving a negative height, which the layout would
		// read as MATCH_PARENT or WRAP_CONTENT.
		lp.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(lp);
	}

	private void setHeaderState(boolean refreshing, boolean ready) {
		mHeaderProgress.setVisibility(refreshing ? View.VISIBLE : View.INVISIBLE);
		if (refreshing) {
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		} else if (ready) {
			mHeaderHint.setText(R.string.xlistview_header_hint_ready);
		} else {
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		}
	}

	private void setFooterPull(int pull) {
		mFooterPull = Math.max(0, pull);
		// The cast requires the footer content's parent in xlistview_footer to be a LinearLayout.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = mFooterPull;
		mFooterContent.setLayoutParams(lp);
	}

	private void setFooterState(boolean loading, boolean ready) {
		mFooterProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
		// INVISIBLE rather than GONE keeps the hint's space while the progress bar shows.
		mFooterHint.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
		mFooterHint.setText(ready ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
	}

	private int dp(int value) {
		// Rounds to the nearest pixel: 50 dp at density 2.75 is 137.5 + 0.5, giving 138.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
