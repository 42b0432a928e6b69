/*
 * Static helpers for quote screens: a sort-field enum that builds ascending comparators over
 * StockRealtime, and a routine that sets a ListView's height to the total height of its items plus
 * dividers.
 */
package com.wellebex.quote.tools;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.wellebex.quote.model.StockRealtime;

import java.util.Comparator;

public final class CommonTools {

	/** 行情排序字段。 */
	public enum QUOTE_SORT {
		NEW_PRICE, PRICE_CHANGE, PRICE_CHANGE_PERCENT, TOTAL_VOLUME, TURNOVER_RATIO;

		/** 按本字段升序比较两条行情。 */
		public Comparator<StockRealtime> comparator() {
			return new Comparator<StockRealtime>() {
				@Override
				public int compare(StockRealtime a, StockRealtime b) {
					// Double.compare gives an ascending order and treats NaN as larger than every
					// number.
					return Double.compare(valueOf(a), valueOf(b));
				}
			};
		}

		/**
		 * PRICE_CHANGE_PERCENT falls through to the default branch; the long volume is widened to
		 * double.
		 */
		double valueOf(StockRealtime r) {
			switch (this) {
			case NEW_PRICE:
				return r.getNewPrice();
			case PRICE_CHANGE:
				return r.getPriceChange();
			case TOTAL_VOLUME:
				return r.getTotalVolume();
			case TURNOVER_RATIO:
				return r.getTurnoverRatio();
			default:
				return r.getPriceChangePercent();
			}
		}
	}

	private CommonTools() {
	}

	/** 嵌在 ScrollView 里的 ListView 按全部子项的高度撑开。 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh with no view to reuse, then measured with a zero spec, which
			// is MeasureSpec.UNSPECIFIED, so it reports its natural height.
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows: three rows of 40px with a 2px divider give 120 + 2 × 2 =
		// 124, and an empty adapter gives 0.
		int height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		// A list with no layout params yet gets new ones that fill the parent's width.
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		} else {
			params.height = height;
		}
		listView.setLayoutParams(params);
	}
}
