/*
 * Runs the hall tab of MainActivity: a pull-to-refresh notice list whose header holds an ad banner
 * carousel, a horizontal strip of hot contracts and shortcut buttons. On activity creation it
 * builds the views, paints cached data from DataCache, fetches notices and starts a repeating job
 * that reloads quotes for visible contracts while the tab is visible and resumed. Each resume, and
 * each switch to this page through pageChange, calls refreshAll, which fires independent Volley
 * requests; their listeners write shared fields such as productItems, positionOrderCounts and
 * homeAds, rebind adapters and refresh the cache. The views and adapters must exist before any
 * reply or cache load arrives, which is why initViews runs before loadCache. Tapping a contract
 * fetches a quote server address, connects and subscribes, then opens the holding screen.
 */
package com.talrivex.magnifier.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.bvin.lib.debug.SimpleLogger;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jude.rollviewpager.RollPagerView;
import com.talrivex.magnifier.AppPrefs;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.adapter.BannerAdapter;
import com.talrivex.magnifier.adapter.NewsNoticeAdapter;
import com.talrivex.magnifier.adapter.ProductQuoteAdapter;
import com.talrivex.magnifier.adapter.RefreshIconCallbacks;
import com.talrivex.magnifier.activity.InvestmentSchoolActivity;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.futures.GoldHoldingActivity;
import com.talrivex.magnifier.activity.simulation.SimulationPracticeActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.gson.NewsNoticeModel;
import com.talrivex.magnifier.model.gson.PromoteInfoModel;
import com.talrivex.magnifier.model.newmodel.GroupProductV2Model;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.PositionOrderCount;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.RongIMToken;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaServer;
import com.talrivex.magnifier.model.newmodel.local.ProductListItem;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.umeng.soexample.ShareUtil;
import com.wenen.miberio.lib_xandroid.dto.XDTO;
import com.miberio.magnifier.network.HttpClient;
import com.miberio.magnifier.ui.fragment.BaseFragment;
import com.miberio.magnifier.utils.DataCache;
import com.miberio.magnifier.utils.ListUtil;
import com.miberio.magnifier.utils.LiveKit;
import com.miberio.magnifier.utils.ToastUtil;
import com.miberio.magnifier.utils.aaron.MySelfUtil;
import com.miberio.magnifier.widget.HorizontalListView;
import com.miberio.magnifier.widget.TitleBar;
import com.miberio.magnifier.widget.dialog.ProgressDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

public class HallFragment extends BaseFragment implements View.OnClickListener, MainActivity.PageChangeListener,
		com.wenen.miberio.lib_xandroid.ui.XResponseListener {
	private static final String TAG = "HallFragment";
	/**
	 * Tab index used both to register with MainActivity in onCreate and to filter pageChange
	 * callbacks; being static, it is shared by every instance.
	 */
	private static int pageIndex = MainActivity.TAB_TYPE.HALL;
	private MainActivity mainActivity;
	private static final int LAYOUT_RES = R.layout.fragment_hall;
	private RollPagerView adsBannerView;
	/**
	 * Contracts whose customTag is 1, gathered from every group of the contract-list reply;
	 * cleared and refilled on each successful fetch, or replaced wholesale from cache in
	 * loadCache.
	 */
	private List<Product> hotProducts = new ArrayList<Product>();
	private ProductQuoteAdapter hotProductAdapter;
	/**
	 * Backing list of the hot strip; created in createHeaderView, so it is null until the views
	 * are built, and then merged with order counts through the ProductListItem helpers.
	 */
	private List<ProductListItem> productItems;
	/**
	 * Last order counts from the server; set to null on logout and passed, with cashOrderCounts,
	 * to updateProductList whenever the contract list is rebuilt so position markers survive the
	 * rebuild.
	 */
	private List<PositionOrderCount> positionOrderCounts;
	private List<PositionOrderCount> cashOrderCounts;
	private NewsNoticeModel homeAds;
	private TitleBar titleBar;
	private PullToRefreshListView refreshListView;       // 下拉刷新列表
	private ListView listView;                           // 新闻列表
	private NewsNoticeAdapter newsAdapter;// 新闻列表适配器
	private HorizontalListView hotProductList;           // 热门合约列表
	private int headerHeight = 0;
	/**
	 * Backs the banner: the banner click indexes this list by position, so it must always be
	 * replaced together with the BannerAdapter.
	 */
	private List<NewsNoticeModel.New> newsList;
	/**
	 * Backs newsAdapter; initViews hands this same list to the adapter, and fetchNotices later
	 * swaps it for the reply's list.
	 */
	private List<NewsNoticeModel.New> noticeList;
	private ImageView subRefreshIcon;
	private ImageView refreshIcon;
	/**
	 * Passed to startScheduleJob as both the first delay and the repeat period of the quote
	 * refresh.
	 */
	public static final int SCHEDULE_INTERVAL = 3000;
	/**
	 * Receives each scheduled tick; quotes are reloaded only while this tab is visible and
	 * resumed, so a hidden or paused page stops polling without cancelling the job.
	 */
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (getUserVisibleHint() && isResumed()) {
				refreshVisibleItems();
			}
		}
	};
	private Context context;

	/**
	 * 接收 qy_count 更新的广播
	 */
	private BroadcastReceiver qyCountReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.talrivex.magnifier.ACTION_UPDATE_QY_COUNT")) {
				intent.getIntExtra("qy_count", 0);
			}
		}
	};


	private int pendingCount = 0;


	/**
	 * Ignores null data, a detached view or an empty list, leaving the previous banner in place;
	 * otherwise replaces newsList and installs a fresh BannerAdapter over it.
	 */
	private void bindNewsBanner(NewsNoticeModel data) {
		if (data != null && getView() != null) {
			List<NewsNoticeModel.New> list = data.getNewsNoticeList();
			if (ListUtil.isNotEmpty(list)) {
				newsList = list;
				BannerAdapter bannerAdapter = new BannerAdapter(newsList, getContext(),false);
				if (adsBannerView != null) {
					adsBannerView.setAdapter(bannerAdapter);
				}
			}
		}
	}

	/**
	 * Shows the progress dialog, asks the server for a quote address, and leaves dismissal to
	 * openGoldHolding; on an error reply neither the connect nor openGoldHolding runs here.
	 */
	private void subscribeQuote(final ProductListItem item) {
		final Product product = item.getProduct();
		ProgressDialog.showProgress(getActivity());
		new RequestBuilder<FuturesQuotaServer>()
				.url(ApiConfig.buildUrl("/market/info/get-ticker-quote-address"))
				.type(FuturesQuotaServer.class)
				.listener(new Response.Listener<FuturesQuotaServer>() {
					@Override
					public void onResponse(FuturesQuotaServer response) {
						// Connects to the address just returned before subscribing, so the
						// subscription goes to that server. The activity opens after both calls,
						// or without them when the reply has no data.
						if (response.getData() != null) {
							Log.e(TAG, "onResponse: " + response.getData().getIp() + response.getData().getPort());
							com.talrivex.magnifier.netty.NettyClient.getInstance().connect(response.getData().getIp(), response.getData().getPort());
							com.talrivex.magnifier.netty.NettyClient.getInstance().subscribe(product.getCommodity());
						}
						openGoldHolding(item);
					}
				})
				.errorListener(new SimpleErrorListener(true))
				.build()
				.send(getRequestTag());
	}

	/**
	 * Linear scan of noticeList by id, skipping null entries; news.getId() must be non-null
	 * because equals is called on it.
	 */
	private boolean containsNews(NewsNoticeModel.New news) {
		boolean contains = false;
		for (int i = 0; i < noticeList.size(); i++) {
			NewsNoticeModel.New tmp = noticeList.get(i);
			if (tmp != null && news.getId().equals(tmp.getId())) {
				contains = true;
				break;
			}
		}
		return contains;
	}

	/**
	 * Collects the candidates first and appends afterwards, so each check runs against the list as
	 * it was before the call. Example: noticeList ids [1, 2] and incoming [2, 3, 3] append 3
	 * twice, since duplicates inside one batch are not compared with each other.
	 */
	private void addNewNews(NewsNoticeModel data) {
		List<NewsNoticeModel.New> tmp = new ArrayList<>();
		for (int i = 0; i < data.getNewsNoticeList().size(); i++) {
			NewsNoticeModel.New news = data.getNewsNoticeList().get(i);
			if (!containsNews(news)) {
				tmp.add(news);
			}
		}
		noticeList.addAll(tmp);
	}

	/**
	 * Does nothing once detached; hasCashOrders stays false when the item carries no order count.
	 */
	private void openGoldHolding(ProductListItem item) {
		if (isAdded()) {
			Product product = item.getProduct();
			PositionOrderCount pocOrder = item.getOrderCount();
			boolean hasCashOrders = false;
			if (pocOrder != null) {
				hasCashOrders = pocOrder.hasCashOrders();
			}
			GoldHoldingActivity.start(mainActivity, product, hasCashOrders);
			ProgressDialog.dismissProgress();
		}
	}

	/**
	 * Sends five requests with no ordering between their replies; force only decides whether the
	 * contract-list fetch shows the progress dialog.
	 */
	private void refreshAll(boolean force) {
		fetchNewsNotice();
		fetchContractList(force);
		fetchPositionOrders();
		fetchAdsNews();
		fetchPromoteInfo();
	}

	/**
	 * Three outcomes: not logged in shows the login dialog, logged in without that account shows
	 * the activate dialog, otherwise the task center opens.
	 */
	private void openTaskCenterOrLogin() {
		if (UserSession.getInstance().isLoggedIn()) {
			if (UserSession.getInstance().hasCainiuAccount()) {
				WebActivity.openTaskCenter(getActivity());
			} else {
				showActivateDialog();
			}
		} else {
			showLoginFirstDialog();
		}
	}

	//邀请分享
	private void fetchPromoteInfo() {
		// The dialog is shown here on every refresh, whatever the force flag, and dismissed by
		// either the success or the error listener below.
		ProgressDialog.showProgress(getActivity());
		new RequestBuilder<com.talrivex.magnifier.model.newmodel.Response<PromoteInfoModel>>()
				.url(ApiConfig.buildUrl("/promotion/get-promote-info"))
				.addParam("token", UserSession.getInstance().getToken())
				.type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<PromoteInfoModel>>() {
				}.getType())
				.listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<PromoteInfoModel>>() {
					@Override
					public void onResponse(com.talrivex.magnifier.model.newmodel.Response<PromoteInfoModel> response) {
						ProgressDialog.dismissProgress();
						if (response.isSuccess()) {
							// An empty content string is stored as a single space, so
							// DEAFULT_CONTENT is never left empty; getContent must not return null
							// here.
							if (!response.getData().getContent().equals("")) {
								ShareUtil.DEAFULT_CONTENT = response.getData().getContent();
							} else {
								ShareUtil.DEAFULT_CONTENT = " ";
							}
							ShareUtil.DEAFULT_TITLE = response.getData().getTitle();
						} else {
							ToastUtil.show(response.getMsg());
						}
					}
				})
				.errorListener(new SimpleErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						ProgressDialog.dismissProgress();
					}
				})
				.build()
				.send(getRequestTag());
	}

	// 请求首页广告
	private void fetchAdsNews() {
		// Requests list type 3 with page size 5; the reply is cached under home_ads so loadCache
		// can show it before the network answers next time.
		new RequestBuilder<com.talrivex.magnifier.model.newmodel.Response<NewsNoticeModel>>()
				.url(ApiConfig.buildUrl(ApiConfig.ApiURL.NEWS_LIST))
				.addParam("type", "3")
				.addParam("pageSize", "5")
				.type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<NewsNoticeModel>>() {
				}.getType())
				.listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<NewsNoticeModel>>() {
					@Override
					public void onResponse(com.talrivex.magnifier.model.newmodel.Response<NewsNoticeModel> response) {
						if (response != null) {
							if (response.isSuccess()) {
								homeAds = response.getData();
								//增加缓存home_ads
								DataCache.getInstance().put("home_ads", homeAds);
								showHomeAds();
							} else {
								ToastUtil.show(response.getMsg());
							}
						}
					}
				})
				.errorListener(new SimpleErrorListener(false))
				.build()
				.send(getRequestTag());
	}

	/**
	 * Needs a non-null model with a non-empty list, and getNewsNoticeList must not be null.
	 * Notices always go to MainActivity; the popup is asked for only when AppPrefs.hasNewAds
	 * reports them new, and saveHomeAds is what stores them in AppPrefs.
	 */
	private void showHomeAds() {
		if (homeAds != null && !homeAds.getNewsNoticeList().isEmpty()) {
			mainActivity.showNotices(homeAds);
			if (AppPrefs.getInstance().hasNewAds(homeAds)) {
				mainActivity.showPopupIfNeeded();
			}
		}
	}

	/**
	 * Requests list type 2 with page size 8 for the banner; the reply is cached under news_cache,
	 * which loadCache reads at startup.
	 */
	private void fetchNewsNotice() {
		new RequestBuilder<com.talrivex.magnifier.model.newmodel.Response<NewsNoticeModel>>()
				.url(ApiConfig.buildUrl(ApiConfig.ApiURL.NEWS_LIST))
				.addParam("type", "2")
				.addParam("pageSize", "8")
				.type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<NewsNoticeModel>>() {
				}.getType())
				.listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<NewsNoticeModel>>() {
					@Override
					public void onResponse(com.talrivex.magnifier.model.newmodel.Response<NewsNoticeModel> response) {
						if (response.isSuccess()) {
							NewsNoticeModel data = response.getData();
							bindNewsBanner(data);
							//增加缓存news_cache
							DataCache.getInstance().put("news_cache", data);
						} else {
							ToastUtil.show(response.getMsg());
						}
					}
				})
				.errorListener(new SimpleErrorListener(false))
				.build()
				.send(getRequestTag());
	}

	/**
	 * Logged out, it drops the counts and strips position markers from the strip. Logged in, it
	 * fetches counts and merges them; if the strip is still empty when they arrive, they are kept
	 * in positionOrderCounts and merged by the next contract-list rebuild.
	 */
	private void fetchPositionOrders() {
		if (!UserSession.getInstance().isLoggedIn()) {
			if (ListUtil.isNotEmpty(productItems)) {
				positionOrderCounts = null;
				cashOrderCounts = null;
				ProductListItem.removePositionCounts(productItems);
				refreshHotProducts();
			}
		} else {
			new RequestBuilder<ListResponse<PositionOrderCount>>()
					.url(ApiConfig.buildUrl("/order/info/get-position-order-size"))
					.addParam("token", UserSession.getInstance().getToken())
					.addParam("version", 20150915)
					.type(new TypeToken<ListResponse<PositionOrderCount>>() {
					}.getType())
					.listener(new Response.Listener<ListResponse<PositionOrderCount>>() {
						@Override
						public void onResponse(ListResponse<PositionOrderCount> response) {
							if (response != null) {
								if (response.isSuccess()) {
									positionOrderCounts = response.getData();
									if (ListUtil.isNotEmpty(productItems)) {
										ProductListItem.updateProductList(productItems,
												positionOrderCounts);
										refreshHotProducts();
									}
								} else {
									ToastUtil.show(response.getMsg());
								}
							}
						}
					})
					.errorListener(new SimpleErrorListener())
					.build()
					.send(getRequestTag());
		}
	}


	/**
	 * Reuses the existing adapter when there is one; createHeaderView normally makes it, so the
	 * else branch only covers a missing adapter. An empty or null list leaves the strip unchanged.
	 */
	private void refreshHotProducts() {
		if (ListUtil.isNotEmpty(productItems)) {
			if (hotProductAdapter != null) {
				hotProductAdapter.setItems(productItems);
			} else {
				hotProductAdapter = new ProductQuoteAdapter(productItems,mainActivity);
				hotProductList.setAdapter(hotProductAdapter);
			}
		}
	}

	/**
	 * Backs pull-to-refresh and both refresh icons: stopRefresh runs on success and on error, so
	 * the spinner and icon always stop. A successful reply with an empty list keeps the old
	 * notices.
	 */
	private void fetchNotices() {
		new RequestBuilder<com.talrivex.magnifier.model.newmodel.Response<NewsNoticeModel>>()
				.url(ApiConfig.buildUrl(ApiConfig.ApiURL.NEWS_LIST))
				.addParam("type", "1")
				.addParam("pageSize", "8")
				.type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<NewsNoticeModel>>() {
				}.getType())
				.listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<NewsNoticeModel>>() {
					@Override
					public void onResponse(com.talrivex.magnifier.model.newmodel.Response<NewsNoticeModel> response) {
						stopRefresh();
						if (response != null) {
							if (response.isSuccess()) {
								if (response.hasData()) {
									List<NewsNoticeModel.New> notices = response.getData().getNewsNoticeList();
									if (ListUtil.isNotEmpty(notices)) {
										// Clearing empties the list the adapter currently holds
										// before the field points at the reply's list;
										// refreshNoticeList then gives the adapter the new list.
										noticeList.clear();
										noticeList = notices;
										refreshNoticeList();
									}
								}
							} else {
								ToastUtil.show(response.getMsg());
							}
						}
					}
				})
				.errorListener(new SimpleErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						stopRefresh();
					}
				})
				.build()
				.send(getRequestTag());
	}

	private void stopRefresh() {
		if (refreshListView != null) {
			refreshListView.onRefreshComplete();
		}
		if (refreshIcon != null) {
			refreshIcon.clearAnimation();
		}
	}

	private void refreshNoticeList() {
		if (isAdded() && ListUtil.isNotEmpty(noticeList)) {
			newsAdapter.setItems(noticeList);
		}
	}

	/**
	 * Runs on each scheduled tick; only items whose product has trading status 1 get
	 * loadQuotation, the rest keep their last drawn quote.
	 */
	private void refreshVisibleItems() {
		if (hotProductList != null && hotProductAdapter != null) {
			int firstVisiblePosition = hotProductList.getFirstVisiblePosition();
			int lastVisibleItemPosition = hotProductList.getLastVisiblePosition();
			// The strip has no header, so each list position is the adapter index. For example,
			// visible positions 0..3 reload adapter items 0, 1, 2 and 3.
			for (int position = firstVisiblePosition; position <= lastVisibleItemPosition; position++) {
				ProductListItem productListItem = (ProductListItem) hotProductAdapter.getItem(position);
				if (productListItem.getProduct().getTradingStatus() == 1) {
					hotProductAdapter.loadQuotation(position, productListItem, hotProductList);
				}
			}
		}
	}

	private void refreshNews() {
		fetchNotices();
	}

	/**
	 * Saves under the same condition showHomeAds uses, so only a non-empty ad list ever reaches
	 * AppPrefs.
	 */
	public void saveHomeAds() {
		if (homeAds != null && !homeAds.getNewsNoticeList().isEmpty()) {
			AppPrefs.getInstance().saveAds(homeAds);
		}
	}

	/**
	 * @param showProgressDialog 显示滚动条
	 */
	public void fetchContractList(boolean showProgressDialog) {
		if (showProgressDialog) {
			ProgressDialog.showProgress(getActivity());
		}
		new RequestBuilder<GroupProductV2Model>()
				.url(ApiConfig.buildUrl("/market/info/get-contract-lists"))
				.addParam("lobby", 1)
				.addParam("tag", 1)
				.addParam("token", UserSession.getInstance().getToken())
				.type(new TypeToken<GroupProductV2Model>() {
				}.getType())
				.listener(new Response.Listener<GroupProductV2Model>() {
					@Override
					public void onResponse(GroupProductV2Model response) {
						ProgressDialog.dismissProgress();
						if (response.getCode() == 200) {
							if (ListUtil.isNotEmpty(productItems)) {
								productItems.clear();
							}
							if (ListUtil.isNotEmpty(hotProducts)){
								hotProducts.clear();
							}
							// Example: groups A with tags [1, 0] and B with tag [1] yield two hot
							// products, A's first then B's, in reply order.
							for (int i = 0;i<response.getData().size();i++){
								for (int j = 0;j<response.getData().get(i).getContractList().size();j++){
									if (response.getData().get(i).getContractList().get(j).getCustomTag()==1){
										hotProducts.add(response.getData().get(i).getContractList().get(j));
									}
								}
							}
							//增加缓存product_cache_hot_product
							DataCache.getInstance().put("product_cache_hot_product", hotProducts);
							// Merges the new products with the last known order counts so position
							// markers are kept across a rebuild.
							ProductListItem.updateProductList(productItems, hotProducts, positionOrderCounts, cashOrderCounts);
							refreshHotProducts();
						}
					}
				})
				.errorListener(new SimpleErrorListener(false) {
					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						ProgressDialog.dismissProgress();
					}
				})
				.build()
				.send(getRequestTag());
	}

	/**
	 * Fetches the IM token on the io scheduler and handles it on the main thread, where LiveKit
	 * connects and, on success, RongIM gets the user id, nickname and avatar URI. Errors from the
	 * token request are dropped silently; the caller registers the returned subscription through
	 * addSubscription.
	 */
	public Subscription connectRongIM() {
		return HttpClient.Builder.create().getRongIMToken(UserSession.getInstance().getToken())
				.subscribeOn(Schedulers.io())
				.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<RongIMToken>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
					}

					@Override
					public void onNext(RongIMToken rongIMToken) {
						LiveKit.connect(rongIMToken.getData().getToken(), new RongIMClient.ConnectCallback() {
							@Override
							public void onSuccess(String s) {
								UserInfo info = new UserInfo(s, UserSession.getInstance().getNickName(), Uri.parse(UserSession.getInstance().getHeadPicturePath()));
								RongIM.getInstance().setCurrentUserInfo(info);
							}

							@Override
							public void onError(RongIMClient.ErrorCode errorCode) {
								Log.e(TAG, "onError: " + errorCode);
							}

							@Override
							public void onTokenIncorrect() {
								Log.d(TAG, "connect onTokenIncorrect");
							}
						});
					}
				});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		loadCache();
		fetchNotices();
		startScheduleJob(refreshHandler, SCHEDULE_INTERVAL, SCHEDULE_INTERVAL);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof MainActivity) {
			mainActivity = (MainActivity) activity;
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.hall_sub_refresh_ll:
				subRefreshIcon.startAnimation(AnimationUtils.loadAnimation(mainActivity, R.anim.rotate_infinite));
				refreshNews();
				break;
		    //模拟练习
			case R.id.simulated_practice:
				// isLogin comes from BaseFragment; the other branches check UserSession directly.
				if (!isLogin()) {
					showLoginFirstDialog();
				}else {
					//打开仿真实盘
					SimulationPracticeActivity.start(getActivity());
				}
				break;
			//领现金券
			case R.id.get_cash_free:
				openTaskCenterOrLogin();
				break;
			//在线投教
			case R.id.online_official:
				getActivity().startActivity(new Intent(getActivity(), InvestmentSchoolActivity.class));
				break;
			case R.id.video_parent:
				if (UserSession.getInstance().isLoggedIn()) {
					RongIM.getInstance().startChatRoomChat(getActivity(),"zzb135246",true);
				} else {
					showLoginFirstDialog();
				}
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getActivity() != null && getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).registerPageListener(pageIndex, this);
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.talrivex.magnifier.ACTION_UPDATE_QY_COUNT");
		// Registered each time the view is created and unregistered in onDestroyView, so
		// registration follows the view lifecycle rather than the fragment's.
		getActivity().registerReceiver(qyCountReceiver, filter);

		return inflater.inflate(LAYOUT_RES, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		refreshHandler = null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(qyCountReceiver);
	}

	@Override
	public <SV extends XDTO> SV onResponse(SV result) {
		return null;
	}

	//=========================刷新首页的部分=====================================
	@Override
	public void onResume() {
		super.onResume();
		refreshAll(true);
	}

	@Override
	public void pageChange(int page) {
		if (page == pageIndex) {
			refreshAll(false);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && isAdded()) {
			showHomeAds();
			addSubscription(connectRongIM());
		}
	}

	/**
	 * Paints stale data from DataCache before any network reply. Hot products are replaced only
	 * when the cache has an entry; at startup the order counts are still null, so the merge adds
	 * no position markers.
	 */
	private void loadCache() {
		//新闻轮播缓存
		NewsNoticeModel newsNoticeModelCache = (NewsNoticeModel) DataCache.getInstance().get("news_cache", NewsNoticeModel.class);
		bindNewsBanner(newsNoticeModelCache);
		List<Product>products = (List<Product>) DataCache.getInstance().get("product_cache_hot_product", new TypeToken<List<Product>>() {
		}.getType());
		if (products!=null) {
		hotProducts =	(List<Product>) DataCache.getInstance().get("product_cache_hot_product", new TypeToken<List<Product>>() {
			}.getType());
		}
		ProductListItem.updateProductList(productItems,hotProducts,positionOrderCounts,cashOrderCounts);
		refreshHotProducts();
		refreshNoticeList();
		homeAds = (NewsNoticeModel) DataCache.getInstance().get("home_ads", NewsNoticeModel.class);
		showHomeAds();
	}

	/**
	 * Calls getView, so it can only run after onCreateView has returned the layout.
	 */
	private void initViews() {
		titleBar = (TitleBar) getView().findViewById(R.id.title_bar);
		titleBar.setOnButtonsClickListener(new TitleBar.ButtonsClickListener() {
			@Override
			public void onButtonClick(View view) {
				MySelfUtil.openCustomerService(getActivity());
			}
		});
		refreshListView = (PullToRefreshListView) getView().findViewById(R.id.hall_list);// 首页列表用于新闻滚动加载
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);// 只允许下拉刷新
		listView = refreshListView.getRefreshableView();
		listView.addHeaderView(createHeaderView());// 头部列表
		newsList = new ArrayList<>();
		noticeList = new ArrayList<>();
		newsAdapter = new NewsNoticeAdapter(mainActivity, noticeList);
		newsAdapter.setListener(new RefreshIconCallbacks.Callback() { // 回调传回的图标开始旋转并刷新快讯
			@Override
			public void onIconReady(ImageView imageView) {
				refreshIcon = imageView;
				refreshIcon.startAnimation(AnimationUtils.loadAnimation(mainActivity,
						R.anim.rotate_infinite));
				refreshNews();
			}
		});
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshNews();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// ignore
			}
		});
		refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition counts the header row, whose data is null, so the null check
				// makes taps on the header do nothing here.
				NewsNoticeModel.New news = (NewsNoticeModel.New) parent.getItemAtPosition(position);
				if (news != null && mainActivity != null) {
					WebActivity.openAdBannerForResult(mainActivity, news, 1118);
				}
			}
		});
		listView.setAdapter(newsAdapter);
		subRefreshIcon = (ImageView) getView().findViewById(R.id.hall_sub_refresh_iv);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			// Height and top of the row last seen at a given first-visible position, kept per
			// position in itemInfos.
			class ItemInfo {
				int height = 0;
				int top = 0;
			}

			private SparseArray itemInfos = new SparseArray(0);
			private int firstVisible = 0;

			// 已滚动距离：之前各项高度之和减去当前首项的顶部偏移
			private int computeScrollOffset() {
				int h = 0;
				for (int i = 0; i < firstVisible; i++) {
					ItemInfo item = (ItemInfo) itemInfos.get(i);
					if (item != null) h += item.height;
				}
				ItemInfo item = (ItemInfo) itemInfos.get(firstVisible);
				// Example: rows 0 and 1 recorded at height 100 each and row 2 first visible with
				// top -30 give 200 - (-30) = 230. Rows never recorded as first visible add nothing
				// to the sum.
				return h - ((item == null) ? new ItemInfo() : item).top;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				firstVisible = firstVisibleItem;
				View childView = view.getChildAt(0);
				if (childView != null) {
					ItemInfo item = (ItemInfo) itemInfos.get(firstVisibleItem);
					if (item == null) {
						item = new ItemInfo();
					}

					item.height = childView.getHeight();
					item.top = childView.getTop();

					// append overwrites the entry for an existing key, so each position keeps only
					// its latest measurement.
					itemInfos.append(firstVisibleItem, item);

					computeScrollOffset();
				}
			}
		});
	}

	/**
	 * Called from initViews before listView.setAdapter, which keeps addHeaderView ahead of the
	 * adapter. It also creates hotProductAdapter and productItems, so they exist before loadCache
	 * and any reply. The video entry is hidden but still wired to onClick.
	 */
	private View createHeaderView() {
		View headerView = LayoutInflater.from(mainActivity).inflate(R.layout.hall_header_view,
				listView, false);
		hotProductList = (HorizontalListView) headerView.findViewById(R.id.hot_product);// 热门合约列表
		adsBannerView = (RollPagerView) headerView.findViewById(R.id.ads_banner);
		adsBannerView.setOnItemClickListener(new com.jude.rollviewpager.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				NewsNoticeModel.New news = newsList.get(position);
				if (news != null && mainActivity != null) {
					WebActivity.openAdBannerForResult(mainActivity, news, 1118);
				}
			}
		});

		headerView.findViewById(R.id.simulated_practice).setOnClickListener(this);
		headerView.findViewById(R.id.get_cash_free).setOnClickListener(this);
		headerView.findViewById(R.id.online_official).setOnClickListener(this);
		headerView.findViewById(R.id.video_parent).setVisibility(View.GONE);
		headerView.findViewById(R.id.video_parent).setOnClickListener(this);

		// Both measure specs are zero, which is UNSPECIFIED, so the height is the header's natural
		// content height.
		headerView.measure(0, 0);
		headerHeight = headerView.getMeasuredHeight();
		SimpleLogger.log(getRequestTag(), "mHeaderHeight>>>" + headerHeight);

		hotProductAdapter = new ProductQuoteAdapter(mainActivity);
		productItems = new ArrayList<>();
		hotProductList.setAdapter(hotProductAdapter);
		hotProductList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions map straight to adapter items because the strip has no header; a null
				// item is ignored.
				ProductListItem p = (ProductListItem) parent.getItemAtPosition(position);
				if (p != null)
					subscribeQuote(p);
			}
		});
		return headerView;
	}
}
