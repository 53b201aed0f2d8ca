/*
 * Builds one text tab per ViewPager page inside a horizontally scrolling row. Selection stays in
 * step both ways: a tab click sets the pager's page, and the pager's page-change listener calls
 * setCurrentItem. selectedIndex is the shared state. setCurrentItem recolors the tabs, posts a
 * scroll that centers the chosen tab, and invalidates. dispatchDraw then paints an underline
 * beneath that tab, on top of the children. Tabs exist only after setViewPager, which also sets
 * the pager their clicks use.
 */
package cn.norvemex.purchase.widget.pagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的标签栏: 每页一个标签, 点击切换页面, 选中的标签跟随翻页并带下划线
 */
public class TabPageIndicator extends HorizontalScrollView {
	private static final int COLOR_NORMAL = Color.parseColor("#666666");
	private static final int COLOR_SELECTED = Color.parseColor("#e0a800");

	/**
	 * This row is the scroll view's only child, and its children are TextViews in page order.
	 * setCurrentItem relies on that order when it casts them.
	 */
	private final LinearLayout tabLayout;
	private final Paint linePaint = new Paint();
	private final int lineHeight;
	private ViewPager viewPager;
	private int selectedIndex;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// 标签少时平分宽度, 多时可横向滚动
		setFillViewport(true);
		setBackgroundColor(Color.WHITE);
		tabLayout = new LinearLayout(context);
		tabLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		// 3 dp is converted to pixels once; at density 3 that is 9 px.
		lineHeight = dp(3);
		linePaint.setColor(COLOR_SELECTED);
	}

	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setCurrentItem(position);
			}
		});
		tabLayout.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		// A pager without an adapter produces no tabs.
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			// A null page title becomes an empty tab.
			addTab(i, title == null ? "" : title);
		}
		// selectedIndex is reset to -1 so the next call is not skipped by the same-index check,
		// even when the pager is still on the previously selected page.
		selectedIndex = -1;
		setCurrentItem(pager.getCurrentItem());
	}

	private void addTab(final int index, CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine(true);
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tab.setPadding(dp(16), dp(10), dp(16), dp(10));
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(index);
			}
		});
		tabLayout.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1f));
	}

	/**
	 * 标出选中的标签并把它滚动到可见处
	 */
	private void setCurrentItem(int index) {
		// Selecting the same page again does nothing, not even a scroll or a redraw.
		if (index == selectedIndex) {
			return;
		}
		selectedIndex = index;
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			TextView tab = (TextView) tabLayout.getChildAt(i);
			tab.setSelected(i == index);
			tab.setTextColor(i == index ? COLOR_SELECTED : COLOR_NORMAL);
		}
		// getChildAt returns null for an index outside the tabs, such as -1, and then no scroll is
		// posted.
		final View tab = tabLayout.getChildAt(index);
		if (tab != null) {
			// The scroll is posted so it runs after layout has given the tabs their sizes; right
			// after setViewPager, the new tabs have no width yet.
			post(new Runnable() {
				@Override
				public void run() {
					// This centers the tab. Example: a 200 px tab at left 500 in a 600 px view
					// scrolls to 500 - (600 - 200) / 2 = 300.
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
			});
		}
		// The redraw makes dispatchDraw move the underline to the new tab.
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The underline is drawn after the children, so it sits over the bottom lineHeight pixels
		// of the selected tab.
		View tab = tabLayout.getChildAt(selectedIndex);
		if (tab != null) {
			canvas.drawRect(tab.getLeft(), getHeight() - lineHeight, tab.getRight(), getHeight(), linePaint);
		}
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}
}
