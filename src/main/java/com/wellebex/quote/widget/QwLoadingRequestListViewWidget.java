/*
 * Wraps an inflated layout that holds a progress area, a message text, a scrolling list and three
 * list-footer views: a load-more text, a no-more text and a progress bar. The widget switches
 * which of these are visible. Callers pick one show method per state. Each show method sets
 * visibilities directly and keeps no state of its own, so the last call wins. Taps on the
 * load-more text and on list rows go to whichever listener was last set through the setters.
 * setAdapter attaches the data and then resizes the list through a shared helper.
 */
package com.wellebex.quote.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.wellebex.quote.tools.CommonTools;
import com.wellebex.quotewidget.R;

/**
 * 可加载的标准列表布局<br>
 * 在这个布局里面，分为上拉加载列表和继续加载列表：<br>
 * 如果是上拉加载，列表就大家直接上拉加载啊！<br>
 * 如果是继续加载，分为两种情况：<br>
 * 1.适配器里面有“继续加载的数据”，页面显示的是“继续加载”按钮<br>
 * 2.适配器里面没有“继续加载的数据”了，页面显示没有更多的文字提示给用户<br>
 * 使用方式：
 * 1.把布局文件加载进来<br>
 * 2.实现{@link OnLoadMoreClickListener}里面的“继续加载”接口<br>
 * 3.实现{@link OnItemClickListener}里面的“列表的item单击事件”<br>
 * 4.设置OnLoadMoreClickListener<br>
 * 5.setAdapter<br>
 * 6.根据实际的情况，类似如何显示啊等进行操作<br>
 */
@SuppressLint("NewApi")
public class QwLoadingRequestListViewWidget extends LinearLayout {

    /**
     * Each of the three constructors calls initView after super, so the child views exist whether
     * the widget is built in code or inflated from XML.
     */
    public QwLoadingRequestListViewWidget(Context context) {
        super(context);
        initView(context);
    }

    public QwLoadingRequestListViewWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public QwLoadingRequestListViewWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }


    /**
     * 下拉刷新布局
     */
    private LinearLayout refreshLayout;
    /**
     * 下拉刷新显示档案的TextView
     */
    private TextView refreshRequestClewTv;
    /**
     * 包裹列表的ScrollView
     */
    private ScrollView refreshScrollView;
    /**
     * 数据列表
     */
    private ListView refreshListView;
    /**
     * 没有更多数据时，显示的文字提示给用户吧！
     */
    private TextView loadMoreClewTv;
    /**
     * 加载更多，位于列表尾部的控件
     */
    private TextView loadMoreButtonTv;
    /**
     * 加载更多进度条
     */
    private LinearLayout loadMoreProgressLayout;
    /**
     * 加载更多的监听
     */
    private OnLoadMoreClickListener loadMoreClickListener;
    /**
     * Receives the tag of a clicked row and is set through setOnItemClickListener.
     */
    private OnItemClickListener itemClickListener;


    /**
     * Runs once per instance from a constructor, because every show method and setAdapter use the
     * view fields it assigns.
     */
    private void initView(Context context) {
        // With a non-null root, inflate attaches the layout to this widget and returns this
        // widget, so the lookups below search this widget's own children.
        View view = LayoutInflater.from(context).inflate(R.layout.common_loading_more_request_listview_widget, this);
        /**
         * 下拉刷新布局
         */
        refreshLayout = (LinearLayout) view.findViewById(R.id.RefreshLayout);
        /**
         * 下拉刷新显示档案的TextView
         */
        refreshRequestClewTv = (TextView) view.findViewById(R.id.RefreshRequestReturnClewTV);
        /**
         * 包裹列表的ScrollView
         */
        refreshScrollView = (ScrollView) view.findViewById(R.id.RefreshScrollView);
        /**
         * 数据列表
         */
        refreshListView = (ListView) view.findViewById(R.id.RefreshListView);
        /**
         * 没有更多数据时，显示的文字提示给用户吧！
         */
        loadMoreClewTv = (TextView) view.findViewById(R.id.LoadingMoreReturnClewTV);
        /**
         * 加载更多，位于列表尾部的控件
         */
        loadMoreButtonTv = (TextView) view.findViewById(R.id.LoadingMoreOnClickTV);
        /**
         * 加载更多进度条
         */
        loadMoreProgressLayout = (LinearLayout) view.findViewById(R.id.LoadingMoreProgressBarLayout);

        // The listener field is read when the tap happens, not now, so
        // setLoadingMoreOnClickListener can be called after construction as long as it comes
        // before the first tap.
        loadMoreButtonTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                loadMoreClickListener.onLoadMore();
            }
        });
        /**
         * 列表item的单击事件
         */
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Passes the row view's tag rather than the position or the adapter item, so the
                // adapter has to tag its row views; an untagged row delivers null.
                itemClickListener.onItemSelected(itemView.getTag());
            }
        });
    }


    /**
     * 显示下拉布局，刷行 <br>
     */
    public void showRefreshLayout() {
        // Only three views are touched here, so the list and the footer views keep whatever
        // visibility the previous call gave them.
        refreshLayout.setVisibility(View.VISIBLE);
        refreshRequestClewTv.setVisibility(View.GONE);
        refreshScrollView.setVisibility(View.GONE);
    }

    /************************************下拉刷新**************************************/
    /**
     * 显示请求返回的提示文字<br>
     * 仅适合数据列表，下拉刷新
     */
    public void showRequestMessage(String clew) {
        refreshLayout.setVisibility(View.GONE);
        refreshRequestClewTv.setVisibility(View.VISIBLE);
        // Null or empty text keeps the previous message; for example, showRequestMessage(null)
        // after showRequestMessage("Timeout") shows "Timeout" again.
        if (!TextUtils.isEmpty(clew))
            refreshRequestClewTv.setText(clew);
        refreshScrollView.setVisibility(View.GONE);
        refreshListView.setVisibility(View.GONE);
        loadMoreClewTv.setVisibility(View.GONE);
        loadMoreButtonTv.setVisibility(View.GONE);
        loadMoreProgressLayout.setVisibility(View.GONE);
    }

    /************************************下拉刷新**************************************/


    /************************************继续加载**************************************/
    /**
     * 显示继续加载列表<br>
     * 外加“加载更多”按钮
     */
    public void showListWithLoadMore() {
        // Gives the same visibility set as showListAndButton: the list and the load-more text are
        // visible, while the message, the no-more text and the progress bar are hidden.
        refreshLayout.setVisibility(View.GONE);
        refreshRequestClewTv.setVisibility(View.GONE);
        refreshScrollView.setVisibility(View.VISIBLE);
        refreshListView.setVisibility(View.VISIBLE);
        loadMoreClewTv.setVisibility(View.GONE);
        loadMoreButtonTv.setVisibility(View.VISIBLE);
        loadMoreProgressLayout.setVisibility(View.GONE);
    }

    /**
     * 显示继续加载，结果：显示没有更多数据<br>
     * 当继续加载“适配器没有数据”时调用<br>
     * 外加提示文字给用户
     */
    public void showLoadMoreMessage(String clew) {
        refreshLayout.setVisibility(View.GONE);
        refreshRequestClewTv.setVisibility(View.GONE);
        refreshScrollView.setVisibility(View.VISIBLE);
        refreshListView.setVisibility(View.VISIBLE);
        loadMoreClewTv.setVisibility(View.VISIBLE);
        // As in showRequestMessage, null or empty text leaves the footer text it had before.
        if (!TextUtils.isEmpty(clew))
            loadMoreClewTv.setText(clew);
        loadMoreButtonTv.setVisibility(View.GONE);
        loadMoreProgressLayout.setVisibility(View.GONE);
    }

    /**
     * 显示没有数据<br>
     * 当继续加载时，“适配器没有数据”调用<br>
     * 当上拉加载“适配器没有数据”时调用<br>
     */
    public void showEmptyMessage() {
        refreshLayout.setVisibility(View.GONE);
        // Shows the message view without setting its text, so it displays whatever
        // showRequestMessage last set, or the layout's own text if that was never called.
        refreshRequestClewTv.setVisibility(View.VISIBLE);
        refreshScrollView.setVisibility(View.GONE);
        refreshListView.setVisibility(View.GONE);
        loadMoreClewTv.setVisibility(View.GONE);
        loadMoreButtonTv.setVisibility(View.GONE);
        loadMoreProgressLayout.setVisibility(View.GONE);
    }

    /**
     * 显示继续加载控件，结果：继续加载进度条<br>
     * 当继续加载“适配器添加更多数据”时调用<br>
     * 当上拉加载“适配器添加更多数据”时调用<br>
     * 显示列表和继续加载进度条
     */
    public void showLoadMoreProgress() {
        refreshLayout.setVisibility(View.GONE);
        refreshRequestClewTv.setVisibility(View.GONE);
        refreshScrollView.setVisibility(View.VISIBLE);
        refreshListView.setVisibility(View.VISIBLE);
        loadMoreClewTv.setVisibility(View.GONE);
        loadMoreButtonTv.setVisibility(View.GONE);
        // Only the progress footer is visible, so the load-more text cannot be tapped again while
        // this state is shown.
        loadMoreProgressLayout.setVisibility(View.VISIBLE);
    }
    /************************************继续加载**************************************/


    /************************************上拉加载*****************************************/
    /**
     * 显示继续加载列表<br>
     * 外加“加载更多”按钮
     */
    public void showListAndButton() {
        refreshLayout.setVisibility(View.GONE);
        refreshRequestClewTv.setVisibility(View.GONE);
        refreshScrollView.setVisibility(View.VISIBLE);
        refreshListView.setVisibility(View.VISIBLE);
        loadMoreClewTv.setVisibility(View.GONE);
        loadMoreButtonTv.setVisibility(View.VISIBLE);
        loadMoreProgressLayout.setVisibility(View.GONE);
    }

    /**
     * 显示列表<br>
     * 当上拉加载“适配器没有数据”时调用<br>
     * 不显示“加载更多”按钮、提示文字和进度条
     */
    public void showListOnly() {
        // Shows the list with no footer at all; nothing at the list's end tells the user that
        // loading has stopped.
        refreshLayout.setVisibility(View.GONE);
        refreshRequestClewTv.setVisibility(View.GONE);
        refreshScrollView.setVisibility(View.VISIBLE);
        refreshListView.setVisibility(View.VISIBLE);
        loadMoreClewTv.setVisibility(View.GONE);
        loadMoreButtonTv.setVisibility(View.GONE);
        loadMoreProgressLayout.setVisibility(View.GONE);
    }

    /**
     * 显示列表<br>
     * 并在列表尾部显示提示文字，不显示“加载更多”按钮和进度条
     */
    public void showListWithLoadMoreText() {
        refreshLayout.setVisibility(View.GONE);
        refreshRequestClewTv.setVisibility(View.GONE);
        refreshScrollView.setVisibility(View.VISIBLE);
        refreshListView.setVisibility(View.VISIBLE);
        // Shows the no-more text with its current content; unlike showLoadMoreMessage, this method
        // sets no text.
        loadMoreClewTv.setVisibility(View.VISIBLE);
        loadMoreButtonTv.setVisibility(View.GONE);
        loadMoreProgressLayout.setVisibility(View.GONE);
    }
    /************************************上拉加载*****************************************/


    /**
     * 获取加载更多单击方法实现
     */
    public OnLoadMoreClickListener getLoadingMoreOnClickListener() {
        return loadMoreClickListener;
    }

    /**
     * 获取列表的item单击方法实现
     */
    public OnItemClickListener getOnItemClickListener() {
        return itemClickListener;
    }

    /**
     * 给列表设置适配器，并调整列表高度
     */
    public void setAdapter(BaseAdapter adapter) {
        refreshListView.setAdapter(adapter);
        // Runs after the adapter is attached so the helper sees the adapter's items; later changes
        // to the adapter's data are only resized here if setAdapter is called again.
        CommonTools.setListViewHeightBasedOnChildren(refreshListView);
    }

    /**
     * 设置加载更多单击方法实现
     */
    public void setLoadingMoreOnClickListener(OnLoadMoreClickListener onLoadingMoreOnClickListener) {
        this.loadMoreClickListener = onLoadingMoreOnClickListener;
    }

    /**
     * 设置列表的item单击方法实现
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }


    /**
     * 列表item单击接口，需要你声明<br>
     * 列表的点击事件你要自己实现<br>
     * QwLoadingRequestListViewWidget不关心你要怎么实现,你只需实现这个接口，你需要的一切都在onItemSelected这个方法里面<br>
     */
    public interface OnItemClickListener {
        /**
         * The argument is the clicked row view's tag and may be null.
         */
        void onItemSelected(Object object);
    }

    /**
     * 加载更多单击接口，需要你声明<br>
     * 加载更多的点击事件你要自己实现<br>
     * QwLoadingRequestListViewWidget不关心你要怎么实现,你只需实现这个接口，你需要的一切都在onLoadMore这个方法里面<br>
     */
    public interface OnLoadMoreClickListener {
        /**
         * Called each time the load-more text is tapped; the widget does not switch to
         * showLoadMoreProgress by itself, so the implementation has to call it if a spinner is
         * wanted.
         */
        void onLoadMore();
    }
}
