/*
 * Shows a paged, pull-to-refresh list of articles from one news section, with two buttons that
 * open fixed web pages. On create, the list is first filled from the cache key
 * "article_school_cache", then page 1 is requested. Pull-down resets pageNo to 1 and requests
 * again, and pull-up requests the next page. The shared response listener either replaces the list
 * and the cache (page 1) or appends only articles whose id is not yet shown, and it advances
 * pageNo after each success that carries data. Tapping a row opens that article's detail in
 * WebActivity.
 */
package com.talrivex.magnifier.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.information.Article;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.squareup.picasso.Picasso;
import com.miberio.magnifier.utils.DataCache;
import com.miberio.magnifier.utils.ListUtil;
import com.miberio.magnifier.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class InvestmentSchoolActivity extends BaseActivity implements View.OnClickListener {

    private static final int layoutRes = R.layout.activity_investment_school;

    /**
     * Page length sent to the server. A first page shorter than this is taken to mean there are no
     * more pages, which turns off pull-up loading.
     */
    private static final int PAGE_SIZE = 10;

    private PullToRefreshListView listView;

    private ArticleAdapter adapter;

    /**
     * Backing list for the adapter. It may be replaced by the cached list or by a fresh first
     * page, and each replacement reaches the adapter only through refreshAdapter.
     */
    private List<Article> articles;

    /**
     * Next page to request, counted from 1. initViews and pull-down reset it to 1, and it is
     * incremented only after a successful response that carries data.
     */
    private int pageNo = 0;

    private void initViews() {
        findViewById(R.id.tv_base_knowledge).setOnClickListener(this);
        findViewById(R.id.tv_safe_knowledge).setOnClickListener(this);
        // Start at page 1 before the first request in onCreate.
        pageNo = 1;
        articles = new ArrayList<>();
        // The adapter gets this same list instance, so later replacements of articles must be
        // pushed to it with setArticles.
        adapter = new ArticleAdapter(this, articles);
        listView = (PullToRefreshListView) findViewById(R.id.pull_lv_investment_school);
        setupListView(listView);
    }

    /**
     * 向结果集尾部追加数据
     * @param results
     */
    private void appendArticles(List<Article> results) {
        // Each result is checked against the current list by id, so a page that overlaps the
        // previous one adds nothing twice. For example, shown ids 1, 2, 3 and results 3, 4 append
        // only 4. Repeats within results itself are all kept, because the check looks at articles,
        // not at addedData.
        List<Article> addedData = new ArrayList<>();//本次请求到的非重复数据
        for (int i = 0; i < results.size(); i++) {
            Article temp = results.get(i);
            if (!containsArticle(temp)) {
                addedData.add(temp);
            }
        }
        articles.addAll(addedData);
    }

    /**
     * 该列表（当前为手动上拉页面加载的结果集）是否包含temp（当前为手动上拉页面加载的新添加的ArticleBean），true：包含 false：不包含
     * @param temp
     * @return 如果该列表已经包含此新添加的ArticleBean，则返回true；反之返回false
     */
    private boolean containsArticle(Article temp) {
        // Linear scan by id. When ListUtil reports the list empty, the scan is skipped and false
        // is returned.
        boolean contains = false;
        if (!ListUtil.isEmpty(articles)) {
            for (int i = 0; i < articles.size(); i++) {
                if (temp.getId() == articles.get(i).getId()) {
                    contains = true;
                    break;
                }
            }
        }
        return contains;
    }

    private void loadCachedArticles() {
        // The anonymous TypeToken subclass keeps the generic element type, so the cache can
        // rebuild a List<Article>.
        Type type = new TypeToken<List<Article>>() {
        }.getType();
        // refreshAdapter skips a null result, which leaves the adapter on the list created in
        // initViews.
        articles = (List<Article>) DataCache.getInstance().get("article_school_cache", type);
        refreshAdapter();
    }

    private void requestArticles() {
        // Requests page pageNo with PAGE_SIZE items. Success goes to the shared listener, which
        // handles both first and later pages.
        new RequestBuilder<ListResponse<Article>>()
                .url(ApiConfig.buildUrl("/user/newsArticle/newsListBySection"))
                .addParam("pageNo", pageNo)
                .addParam("pageSize", PAGE_SIZE)
                .addParam("section", 60)
                .type(new TypeToken<ListResponse<Article>>() {
                }.getType())
                .listener(listener)
                .errorListener(new SimpleErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        // Beyond the default error handling, the pull indicator is stopped here,
                        // so a failed refresh does not leave the spinner running.
                        stopRefreshing();
                    }
                })
                .build()
                .send(getRequestTag());
    }

    private void stopRefreshing() {
        if (listView != null) {
            listView.onRefreshComplete();
        }
    }

    private void refreshAdapter() {
        // A null list is skipped so the adapter never holds null, since getCount calls size() on
        // it.
        if (articles != null) {
            adapter.setArticles(articles);
        }
    }

    protected void setupListView(PullToRefreshListView listView) {
        // Start with both pull directions. The listener narrows this to pull-down only when the
        // first page comes back short.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down always reloads from the first page, so the listener replaces the list
                // instead of appending to it.
                pageNo = 1;
                requestArticles();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up uses the current pageNo, which already points past the last page loaded.
                requestArticles();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition goes through the list view's own adapter, so header rows are
                // accounted for there. The null check skips rows that yield no article.
                Article data = (Article) parent.getItemAtPosition(position);
                if (null != data) {
                    WebActivity.openInformationDetail(InvestmentSchoolActivity.this, data);
                }
            }
        });
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_base_knowledge:
                WebActivity.openNewWebActivity(InvestmentSchoolActivity.this, "/activity/churches/basic.html ", true, false);
                break;
            case R.id.tv_safe_knowledge:
                WebActivity.openNewWebActivity(InvestmentSchoolActivity.this, "/activity/churches/safe.html ", true, false);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutRes);
        initViews();
        // Cached articles are shown first so the list is not blank while page 1 loads. The
        // response then replaces them.
        loadCachedArticles();
        requestArticles();
    }

    private Response.Listener<ListResponse<Article>> listener = new Response.Listener<ListResponse<Article>>() {
        @Override
        public void onResponse(ListResponse<Article> response) {
            // The pull indicator is stopped first, whatever the outcome.
            stopRefreshing();
            if (null != response) {
                if (response.isSuccess()) {
                    // A successful but empty page 1 clears the list and caches the empty list, so
                    // stale articles are not shown later. On later pages it just returns, leaving
                    // pageNo unchanged.
                    if (!response.hasData()) {
                        if (pageNo == 1) {
                            if (articles != null) {
                                articles.clear();
                                DataCache.getInstance().put("article_school_cache", articles);
                            }
                            refreshAdapter();
                        }
                        return;
                    }
                    if (pageNo == 1) {
                        // A first page is cached as it arrives and becomes the new list instance.
                        DataCache.getInstance().put("article_school_cache",
                                response.getData());
                        articles = response.getData();
                        // Example: 10 articles equals PAGE_SIZE, so pull-up stays enabled. With 7,
                        // the end has been reached and only pull-down remains. Later pages never
                        // change the mode.
                        listView.setMode(articles.size() == PAGE_SIZE ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        appendArticles(response.getData());
                    }
                    refreshAdapter();
                    // Advance only after the data is applied, so a failed or empty request retries
                    // the same page.
                    pageNo++;
                } else {
                    // An unsuccessful response shows the server message. A null response is
                    // ignored apart from stopping the refresh.
                    ToastUtil.show(response.getMsg());
                }
            }
        }
    };

    /**
     * Renders each article as an icon and a title, and uses a view holder so that recycled row
     * views are reused.
     */
    private class ArticleAdapter extends BaseAdapter {
        private List<Article> articles;

        private Context context;

        public ArticleAdapter(Context context, List<Article> articles) {
            this.context = context;
            this.articles = articles;
        }

        public Article getArticle(int position) {
            return articles.get(position);
        }

        /**
         * Swaps in a new list and redraws. This is how the activity's replacements of its list
         * reach the screen.
         */
        public void setArticles(List<Article> articles) {
            this.articles = articles;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return articles.size();
        }

        @Override
        public Object getItem(int position) {
            return getArticle(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the position, not the article id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A row is inflated only when no recycled view is offered, and its child views are
            // cached in the tag. Recycled rows reuse that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout
                        .adapter_investment_school, null);
                holder.icon = (ImageView) convertView
                        .findViewById(R.id.iv_knowledge_icon);
                holder.title = (TextView) convertView
                        .findViewById(R.id.tv_knowledge_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Article article = getArticle(position);
            // When there is no banner URL, any pending load for this reused ImageView is cancelled
            // and the image is cleared, so a picture from an earlier row cannot appear here.
            if (!TextUtils.isEmpty(article.getBannerUrl())) {
                Picasso.with(context).load(article.getBannerUrl()).into(holder.icon);
            } else {
                Picasso.with(context).cancelRequest(holder.icon);
                holder.icon.setImageDrawable(null);
            }
            holder.title.setText(article.getTitle());

            return convertView;
        }

        class ViewHolder {
            ImageView icon;

            TextView title;
        }
    }
}
