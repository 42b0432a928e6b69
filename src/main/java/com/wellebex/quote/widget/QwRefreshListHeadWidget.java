/*
 * Header or footer row for pull-to-refresh lists, with a small progress spinner and a text label.
 * It shows one of three labels: pull, release or refreshing, with the spinner visible only while
 * refreshing. It remembers the text on screen so that changing the label of the current state
 * updates it at once.
 */
package com.wellebex.quote.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉/上拉刷新的头(尾)：一个进度圈和一行提示，随拖动状态在“下拉”“松开”“加载中”三种提示间切换。
 */
public class QwRefreshListHeadWidget extends LinearLayout {
	/**
	 * Stored and returned by getMode only.
	 */
	private final int mode;
	private final TextView labelView;
	private final ProgressBar progressBar;
	private String pullLabel;
	private String releaseLabel;
	private String refreshingLabel;
	/**
	 * Last text passed to show; relabel compares against it to tell which state is on screen.
	 */
	private String shownLabel;

	/**
	 * The release label comes before the pull label in this parameter list.
	 */
	public QwRefreshListHeadWidget(Context context, int mode, String releaseLabel, String pullLabel,
			String refreshingLabel) {
		super(context);
		this.mode = mode;
		this.pullLabel = pullLabel;
		this.releaseLabel = releaseLabel;
		this.refreshingLabel = refreshingLabel;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		// 10dp turned into pixels: at density 2 this is 20px.
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		labelView = new TextView(context);
		labelView.setPadding(padding, 0, 0, 0);
		addView(labelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Starts in the pull state with the spinner hidden.
		reset();
	}

	public int getMode() {
		return mode;
	}

	public void pullToRefresh() {
		show(pullLabel, false);
	}

	public void releaseToRefresh() {
		show(releaseLabel, false);
	}

	public void refreshing() {
		show(refreshingLabel, true);
	}

	public void reset() {
		show(pullLabel, false);
	}

	public void setPullLabel(String pullLabel) {
		// Runs before the field is reassigned, so the check compares against the old label.
		relabel(this.pullLabel, pullLabel);
		this.pullLabel = pullLabel;
	}

	public void setReleaseLabel(String releaseLabel) {
		relabel(this.releaseLabel, releaseLabel);
		this.releaseLabel = releaseLabel;
	}

	public void setRefreshingLabel(String refreshingLabel) {
		relabel(this.refreshingLabel, refreshingLabel);
		this.refreshingLabel = refreshingLabel;
	}

	private void relabel(String old, String label) {
		// Compares by text: if two states share the same label, changing either one also relabels
		// the state currently shown.
		if (shownLabel != null && shownLabel.equals(old)) {
			shownLabel = label;
			labelView.setText(label);
		}
	}

	private void show(String label, boolean loading) {
		shownLabel = label;
		labelView.setText(label);
		// GONE, not INVISIBLE, so the label moves into the spinner's space.
		progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
	}
}
