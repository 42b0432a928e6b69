/*
 * Keeps a process-wide cached list of the user's favourite stocks and wraps the server calls that
 * list, add and delete them. A single instance is built for the first token passed to getInstance,
 * and it immediately starts fetching the full list. Add and delete replies update the cache in
 * place, and a full fetch replaces its contents. Every request is a Volley POST built with
 * GsonRequest. Each callback gets onRequest before the request is queued, and later onSuccess or
 * onError. A null reply yields a plain VolleyError; a failure flag or null data yields a
 * ResponseError.
 */
package com.talrivex.magnifier.controller;

import cn.bvin.lib.debug.SimpleLogger;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.wellebex.quote.model.Stock;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.model.newmodel.FavStock;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.request.ResponseError;
import com.miberio.magnifier.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FavStockController {
    /**
     * Held statically until clearInstance sets it to null; getInstance builds a new one only in
     * that case.
     */
    private static FavStockController instance;
    /**
     * Shared cache. getFavStocks returns this same list, so callers see later add, delete and
     * refresh changes, and anything they change lands in the cache.
     */
    private List<FavStock> favStocks;
    private String token;

    private FavStockController(String token) {
        this.token = token;
        favStocks = new ArrayList<FavStock>();
        fetchFavStocksIfEmpty(null);
    }

    /**
     * The token is used only when the instance is first built. Later calls with a different token
     * still get the old instance and old token until clearInstance runs.
     */
    public static FavStockController getInstance(String token) {
        if (instance == null) {
            instance = new FavStockController(token);
        }
        return instance;
    }

    /**
     * Removes every cached entry whose favId equals id, so duplicates with that id all go.
     */
    private void removeLocalFavById(final int id) {
        Iterator<FavStock> it = favStocks.iterator();
        while (it.hasNext()) {
            FavStock favStock = it.next();
            if (id == favStock.getFavId()) {
                it.remove();
            }
        }
    }

    /**
     * Matches through FavStock.equals with a Stock argument, so what gets removed depends on how
     * that equals treats a Stock.
     */
    private void removeLocalFav(Stock stock) {
        Iterator<FavStock> it = favStocks.iterator();
        while (it.hasNext()) {
            FavStock favStock = it.next();
            if (favStock.equals(stock)) {
                it.remove();
            }
        }
    }

    /**
     * The token argument is not used. The next getInstance builds a fresh instance with an empty
     * cache, which starts a new full fetch.
     */
    public static void clearInstance(String token) {
        instance = null;
    }

    public List<FavStock> getFavStocks() {
        return favStocks;
    }

    /**
     * Fetches one page of 10 entries and never touches the cache, so pages loaded here do not show
     * up in getFavStocks.
     */
    public void fetchFavPage(int pageNo, final FetchFavCallback callback) {
        String url = ApiConfig.getHost() + ApiConfig.ApiURL.FAV_STOCK_LIST;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("pageNo", pageNo);
        params.put("pageSize", 10);

        // The anonymous TypeToken subclass keeps the generic type Response<List<FavStock>> at
        // runtime, which Gson needs to rebuild the list; a plain class literal cannot express it.
        Type type = new TypeToken<Response<List<FavStock>>>() {
        }.getType();
        cn.bvin.lib.module.net.volley.GsonRequest request = new cn.bvin.lib.module.net.volley.GsonRequest<Response<List<FavStock>>>(Request.Method.POST,
                url, params, type,
                new com.android.volley.Response.Listener<Response<List<FavStock>>>() {
                    @Override
                    public void onResponse(Response<List<FavStock>> response) {
                        // Success requires a non-null reply, a success flag and non-null data;
                        // each failure branch reports an error type that tells the caller which
                        // check failed.
                        if (response != null) {
                            if (response.isSuccess()) {
                                if (response.getData() != null) {
                                    if (callback != null) {
                                        callback.onSuccess(response.getData());
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onError(new ResponseError(response));
                                    }
                                }
                            } else {
                                if (callback != null) {
                                    callback.onError(new ResponseError(response));
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(new VolleyError());
                            }
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
        if (callback != null) {
            callback.onRequest(request);
        }
        // Unlike the other requests, this one passes the request info as a second argument to
        // addRequest.
        cn.bvin.lib.module.net.volley.RequestManager.addRequest(request, request.getRequestInfo());
    }

    /**
     * The cache changes only after a successful reply with non-null data, so on any failure the
     * local list keeps the entry.
     */
    public void removeFavById(final int id, final RemoveFavCallback callback) {
        String url = ApiConfig.getHost() + ApiConfig.ApiURL.FAV_STOCK_DELETE;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("id", id);
        Type type = new TypeToken<Response<String>>() {
        }.getType();
        final cn.bvin.lib.module.net.volley.GsonRequest request = new cn.bvin.lib.module.net.volley.GsonRequest<Response<String>>(Request.Method.POST,
                url, params, type,
                new com.android.volley.Response.Listener<Response<String>>() {
                    @Override
                    public void onResponse(Response<String> response) {
                        if (response != null) {
                            if (response.isSuccess()) {
                                if (response.getData() != null) {
                                    SimpleLogger.log("onRemoveSuccess", response.getData());
                                    removeLocalFavById(id);
                                    if (callback != null) {
                                        callback.onSuccess(response.getData());
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onError(new ResponseError(response));
                                    }
                                }
                            } else {
                                // Code 412 also shows a toast before the error goes to the
                                // callback; other failure codes reach only the callback.
                                int code = response.getCode();
                                if (code == 412) {
                                    ToastUtil.show("删除失败，token过期");
                                }
                                if (callback != null) {
                                    callback.onError(new ResponseError(response));
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(new VolleyError());
                            }
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
        SimpleLogger.log("url", request.getRequestInfo());
        if (callback != null) {
            callback.onRequest(request);
        }
        cn.bvin.lib.module.net.volley.RequestManager.addRequest(request);
    }

    /**
     * stockName and stockCode are always sent; stockCodeType is added only when non-null.
     */
    public void addFav(Stock stock, final AddFavCallback callback) {
        String url = ApiConfig.getHost() + ApiConfig.ApiURL.FAV_STOCK_ADD;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("stockName", stock.getStockName());
        params.put("stockCode", stock.getStockCode());
        if (stock.getCodeType() != null) {
            params.put("stockCodeType", stock.getCodeType());
        }
        Type type = new TypeToken<Response<FavStock>>() {
        }.getType();
        final cn.bvin.lib.module.net.volley.GsonRequest request = new cn.bvin.lib.module.net.volley.GsonRequest<Response<FavStock>>(Request.Method.POST,
                url, params, type,
                new com.android.volley.Response.Listener<Response<FavStock>>() {
                    @Override
                    public void onResponse(Response<FavStock> response) {
                        if (response != null) {
                            if (response.isSuccess()) {
                                if (response.getData() != null) {
                                    SimpleLogger.log("onAddSuccess", response.getData());
                                    // Appends the object the server returned, not the Stock passed
                                    // in. The cache therefore holds the server's favId, which
                                    // removeFavById later matches on.
                                    favStocks.add(response.getData());
                                    if (callback != null) {
                                        callback.onSuccess(response.getData());
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onError(new ResponseError(response));
                                    }
                                }
                            } else {
                                int code = response.getCode();
                                if (code == 412) {
                                    ToastUtil.show("添加失败，token过期");
                                }
                                if (callback != null) {
                                    callback.onError(new ResponseError(response));
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(new VolleyError());
                            }
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
        if (callback != null) {
            callback.onRequest(request);
        }
        SimpleLogger.log("url", request.getRequestInfo());
        cn.bvin.lib.module.net.volley.RequestManager.addRequest(request);
    }

    /**
     * Does nothing, and calls no callback method, when stock is null or not marked fav; otherwise
     * it deletes by the stock's favId.
     */
    public void removeFav(Stock stock, final RemoveFavCallback callback) {
        if (stock != null) {
            if (stock.isFav()) {
                removeFavById(stock.getFavId(), callback);
            }
        }
    }

    /**
     * Skips the request whenever the cache already has entries, and then the callback is never
     * called. From the constructor this always fetches, because the list was just created.
     */
    public void fetchFavStocksIfEmpty(final FetchFavCallback callback) {
        if (favStocks.isEmpty()) {
            fetchAllFavStocks(callback);
        }
    }

    /**
     * Always fetches, whatever the cache holds.
     */
    public void refreshFavStocks(final FetchFavCallback callback) {
        fetchAllFavStocks(callback);
    }

    /**
     * Asks for page 1 with pageSize 10000 to get the list in one reply; entries beyond the first
     * 10000 would not arrive in this page.
     */
    public void fetchAllFavStocks(final FetchFavCallback callback) {
        String url = ApiConfig.getHost() + ApiConfig.ApiURL.FAV_STOCK_LIST;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("pageNo", 1);
        params.put("pageSize", 10000);

        Type type = new TypeToken<Response<List<FavStock>>>() {
        }.getType();
        cn.bvin.lib.module.net.volley.GsonRequest request = new cn.bvin.lib.module.net.volley.GsonRequest<Response<List<FavStock>>>(Request.Method.POST,
                url, params, type,
                new com.android.volley.Response.Listener<Response<List<FavStock>>>() {
                    @Override
                    public void onResponse(Response<List<FavStock>> response) {
                        if (response != null) {
                            if (response.isSuccess()) {
                                if (response.getData() != null) {
                                    SimpleLogger.log("onFetchSuccess", response.getData());
                                    // Clears and refills instead of reassigning, so lists obtained
                                    // earlier from getFavStocks stay the live cache. The callback
                                    // receives that same list.
                                    favStocks.clear();
                                    favStocks.addAll(response.getData());
                                    if (callback != null) {
                                        callback.onSuccess(favStocks);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onError(new ResponseError(response));
                                    }
                                }
                            } else {
                                if (callback != null) {
                                    callback.onError(new ResponseError(response));
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(new VolleyError());
                            }
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
        if (callback != null) {
            callback.onRequest(request);
        }
        SimpleLogger.log("url", request.getRequestInfo());
        cn.bvin.lib.module.net.volley.RequestManager.addRequest(request);
    }

    /**
     * onRequest runs synchronously inside the fetch method before the request is queued, so the
     * caller can keep the request object.
     */
    public interface FetchFavCallback {
        public void onRequest(cn.bvin.lib.module.net.volley.VolleyRequest<Response<List<FavStock>>> favRequest);

        public void onSuccess(List<FavStock> favStocks);

        public void onError(VolleyError error);

    }

    /**
     * onSuccess receives the server's object after it has already been appended to the cache.
     */
    public interface AddFavCallback {
        public void onRequest(cn.bvin.lib.module.net.volley.VolleyRequest<Response<FavStock>> addFavRequest);

        public void onSuccess(FavStock favStock);

        public void onError(VolleyError error);

    }

    /**
     * onSuccess receives the server's data string after the matching cache entries have been
     * removed.
     */
    public interface RemoveFavCallback {
        public void onRequest(cn.bvin.lib.module.net.volley.VolleyRequest<Response<String>> removeFavRequest);

        public void onSuccess(String message);

        public void onError(VolleyError error);
    }

}
