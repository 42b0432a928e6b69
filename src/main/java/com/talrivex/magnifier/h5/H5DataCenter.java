/*
 * Turns quote requests into messages on one shared H5Session and delivers each answer to the
 * caller's Handler. Every request method ends in request(), passing a function number, a
 * RequestFiller that writes the request fields and a Reader that converts the answer record.
 * request() wraps these in a Runnable that sends the message and posts either a DataCenterMessage
 * under the given message code or MSG_FAIL with a reason. Until the session reports SUCCESS, these
 * runnables wait in a list, and the session listener calls flush(), which marks the center
 * connected and sends them. The readers share the field numbers and unit constants, turning
 * integer prices into yuan and lots into shares.
 */
package com.talrivex.magnifier.h5;

import android.content.Context;
import android.os.Handler;

import com.talrivex.magnifier.App;
import com.wellebex.message.HsCommRecord;
import com.wellebex.message.HsMessage;
import com.wellebex.message.HsSessionException;
import com.wellebex.message.fields.HsCommSequenceItem;
import com.wellebex.message.interfaces.IH5Session;
import com.wellebex.message.interfaces.ResponseCallback;
import com.wellebex.message.interfaces.SessionConfig;
import com.wellebex.message.interfaces.SessionListener;
import com.wellebex.message.net.H5Session;
import com.wellebex.message.net.HsSessionManager;
import com.wellebex.quote.model.KlineData;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.model.StockRealtime;
import com.wellebex.quote.model.StockTrendData;
import com.wellebex.quote.tools.CommonTools;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 行情数据中心：通过 H5Session 向行情服务器请求，应答以 DataCenterMessage(key 为请求的附加参数，value 为数据)
 * 发到调用方的 Handler：即时行情 3001(StockRealtime，批量时为 List)，代码查询 3002(ArrayList&lt;Stock&gt;)，
 * 板块排行 5001(ArrayList&lt;StockRealtime&gt;)，分时 6001(StockTrendData)，K线 6002(ArrayList&lt;KlineData&gt;)，
 * 板块成分股 8001(ArrayList&lt;StockRealtime&gt;)；失败为 -1，obj 是原因。
 * <p>
 * 行情服务器地址是系统属性 magnifier.quote.host("主机:端口")。会话连上之前的请求先排队，连上后发出。
 */
public class H5DataCenter implements QuoteRequester {
	/**
	 * Read once, in the constructor; the value must be host:port, and the port is taken after the
	 * last colon.
	 */
	public static final String HOST_PROPERTY = "magnifier.quote.host";
	static final String DEFAULT_HOST = "127.0.0.1:8600";
	static final String SESSION_ID = "h5_quote";
	private static final int MESSAGE_TYPE = 3;
	/**
	 * Lookup page size: requestCodeByIndex turns page n into start n × 20 with count 20.
	 */
	private static final int PAGE_SIZE = 20;
	/**
	 * Count that requestAll asks for, starting at 0.
	 */
	private static final int ALL = 10000;
	/**
	 * The what code of failure messages; obj then holds a readable reason string.
	 */
	public static final int MSG_FAIL = -1;

	// 功能号
	public static final int FUNCTION_REALTIME = 2001;
	public static final int FUNCTION_TREND = 2002;
	public static final int FUNCTION_KLINE = 2003;
	public static final int FUNCTION_BLOCK_RANKING = 2004;
	public static final int FUNCTION_CODE_LOOKUP = 2005;
	public static final int FUNCTION_SUBSCRIBE = 2006;
	public static final int FUNCTION_BLOCK_STOCKS = 2007;

	// 字段号：价格为千分之一元，成交量为手(100股)，换手率为百万分之一
	public static final int FIELD_CODE = 30001;
	public static final int FIELD_CODE_TYPE = 30002;
	public static final int FIELD_NAME = 30003;
	public static final int FIELD_LETTER = 30004;
	public static final int FIELD_QUERY = 30005;
	public static final int FIELD_PRICE = 30010;
	public static final int FIELD_PRE_CLOSE = 30011;
	public static final int FIELD_OPEN = 30012;
	public static final int FIELD_HIGH = 30013;
	public static final int FIELD_LOW = 30014;
	public static final int FIELD_VOLUME = 30015;
	public static final int FIELD_TURNOVER = 30016;
	public static final int FIELD_TRADE_STATUS = 30017;
	public static final int FIELD_HIGH_52W = 30018;
	public static final int FIELD_LOW_52W = 30019;
	public static final int FIELD_TIME = 30020;
	public static final int FIELD_AVG_PRICE = 30021;
	public static final int FIELD_DATE = 30022;
	public static final int FIELD_CLOSE = 30023;
	public static final int FIELD_RISE_COUNT = 30024;
	public static final int FIELD_FALL_COUNT = 30025;
	public static final int FIELD_TOTAL_STOCKS = 30026;
	public static final int FIELD_LEAD_CODE = 30027;
	public static final int FIELD_LEAD_NAME = 30028;
	public static final int FIELD_START = 30030;
	public static final int FIELD_COUNT = 30031;
	public static final int FIELD_PERIOD = 30032;
	public static final int FIELD_START_DATE = 30033;
	public static final int FIELD_END_DATE = 30034;
	public static final int FIELD_DESCENDING = 30035;
	public static final int FIELD_AUTH_TYPE = 30036;
	public static final int FIELD_REALTIME_LIST = 30040;
	public static final int FIELD_TREND_LIST = 30041;
	public static final int FIELD_KLINE_LIST = 30042;
	public static final int FIELD_STOCK_LIST = 30043;
	public static final int FIELD_CODE_LIST = 30044;

	/**
	 * Raw integer prices are divided by this: a raw 12345 becomes 12.345.
	 */
	public static final double PRICE_UNIT = 1000.0;
	/**
	 * Raw turnover is divided by this: a raw 25000 becomes 2.5.
	 */
	public static final double TURNOVER_UNIT = 10000.0;
	/**
	 * Volumes arrive in lots and are multiplied by this to give shares.
	 */
	public static final int SHARES_PER_LOT = 100;

	/**
	 * Created lazily by getInstance under the class lock.
	 */
	private static H5DataCenter instance;

	private final H5Session session;
	/**
	 * Sends waiting for the session to connect; this list's monitor also guards connected, so the
	 * check in request and the set-and-drain in flush cannot interleave.
	 */
	private final List<Runnable> waiting = new ArrayList<Runnable>();
	/**
	 * Written only by flush, and only to true.
	 */
	private boolean connected;

	/** 读出应答记录，交给调用方；返回 null 表示应答里没有数据。 */
	private interface Reader {
		Object read(HsCommRecord body);
	}

	/**
	 * If the constructor throws, instance stays null and the next call tries again.
	 */
	public static synchronized H5DataCenter getInstance() {
		if (instance == null) {
			instance = new H5DataCenter(App.getAppContext());
		}
		return instance;
	}

	private H5DataCenter(Context context) {
		try {
			// A failure to get the session becomes an unchecked IllegalStateException, so
			// getInstance's caller gets no instance.
			session = HsSessionManager.getSession(SESSION_ID, context);
		} catch (HsSessionException e) {
			throw new IllegalStateException(e);
		}
		String address = System.getProperty(HOST_PROPERTY, DEFAULT_HOST);
		int colon = address.lastIndexOf(':');
		SessionConfig config = session.getConfig();
		config.setHost(address.substring(0, colon));
		config.setPort(Integer.parseInt(address.substring(colon + 1)));
		config.setQueueSize(64);
		config.setCachePath(context.getCacheDir().getPath() + File.separator);
		// Each SUCCESS status calls flush, and later ones find the queue empty because connected
		// is already true; other statuses are ignored.
		session.addSessionListener(new SessionListener() {
			@Override
			public void onStatusChanged(IH5Session.Errors error, IH5Session s) {
				if (error == IH5Session.Errors.SUCCESS) {
					flush();
				}
			}
		});
	}

	/**
	 * Copies and clears the queue under the lock, then sends outside it, so network sends never
	 * hold the lock and request calls from other threads are not blocked by them.
	 */
	private void flush() {
		List<Runnable> sends;
		synchronized (waiting) {
			connected = true;
			sends = new ArrayList<Runnable>(waiting);
			waiting.clear();
		}
		for (Runnable send : sends) {
			send.run();
		}
	}

	/**
	 * 建一条请求(fill 填请求字段)，应答由 reader 读出后以 what 发到 handler。会话未连上时先排队。
	 */
	private void request(final int function, final RequestFiller fill, final int what, final Reader reader,
			final Handler handler, final Object param) {
		// Nothing is sent when the Runnable is built; the message is created and filled only when
		// it runs, either right away or from flush.
		Runnable send = new Runnable() {
			@Override
			public void run() {
				HsMessage message = session.createMessage(MESSAGE_TYPE, function, 0);
				fill.fill(message.getBodyRecord());
				session.sendMessage(message, new ResponseCallback() {
					@Override
					public void onResult(IH5Session.Errors error, HsMessage response) {
						// TIMEOUT gets its own reason string, every other error gets the generic
						// one, and the reader is not called.
						if (error != IH5Session.Errors.SUCCESS) {
							post(handler, MSG_FAIL, error == IH5Session.Errors.TIMEOUT ? "请求超时" : "行情请求失败");
							return;
						}
						// A null from the reader turns an otherwise successful answer into
						// MSG_FAIL with a no-data reason.
						Object value = reader.read(response.getBodyRecord());
						if (value == null) {
							post(handler, MSG_FAIL, "没有行情数据");
							return;
						}
						// The caller's param comes back as the key, so one Handler can tell
						// several requests apart.
						DataCenterMessage dcm = new DataCenterMessage();
						dcm.setKey(param);
						dcm.setValue(value);
						post(handler, what, dcm);
					}
				});
			}
		};
		// Checking connected and queueing under the same lock flush uses means a send is either
		// queued before flush drains the list or sees connected already true, so none is left
		// behind once SUCCESS arrives.
		synchronized (waiting) {
			if (!connected) {
				waiting.add(send);
				if (session.getStatus() == IH5Session.SessionStatus.NEW) {
					session.addSessionListener(null);
				}
				return;
			}
		}
		// Sent on the calling thread outside the lock once connected; the answer reaches the
		// caller only through post.
		send.run();
	}

	private interface RequestFiller {
		void fill(HsCommRecord body);
	}

	/**
	 * With a null handler the result or failure is dropped and nothing is reported.
	 */
	private static void post(Handler handler, int what, Object obj) {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(what, obj));
		}
	}

	// ---- QuoteRequester

	@Override
	public void requestCodeRange(String windCode, int begin, int size, Handler quoteHandler, Object attach) {
		// begin and size go straight through as start and count, unlike requestCodeByIndex, which
		// counts in pages.
		lookup(windCode, begin, size, quoteHandler, attach);
	}

	/** 板块排行：从第 index 个起 packageIndex 个，按涨跌幅从高到低。 */
	@Override
	public void requestByIndex(final int index, final int packageIndex, Handler handler, Object param) {
		// index and packageIndex become the start and count fields of the ranking request.
		request(FUNCTION_BLOCK_RANKING, new RequestFiller() {
			@Override
			public void fill(HsCommRecord body) {
				body.put(FIELD_START, index);
				body.put(FIELD_COUNT, packageIndex);
			}
		}, HsMessageContants.CODE_5001, new Reader() {
			@Override
			public Object read(HsCommRecord body) {
				// Block rows are read first as realtime quotes, then the same sequence is walked
				// again by index for the block-only fields; both come from FIELD_REALTIME_LIST, so
				// positions line up, and an absent sequence gives an empty list so items is never
				// dereferenced.
				ArrayList<StockRealtime> blocks = readRealtimeList(body);
				HsCommSequenceItem items = body.getSequence(FIELD_REALTIME_LIST);
				for (int i = 0; i < blocks.size(); i++) {
					readBlockFields(items.getRecord(i), blocks.get(i));
				}
				return blocks;
			}
		}, handler, param);
	}

	/** 板块的涨跌家数、成分股数和领涨股。 */
	private static void readBlockFields(HsCommRecord record, StockRealtime block) {
		block.RiseCount = record.getInt(FIELD_RISE_COUNT);
		block.FallCount = record.getInt(FIELD_FALL_COUNT);
		block.TotalStocks = record.getInt(FIELD_TOTAL_STOCKS);
		// A fresh list every time, holding the leading stock only when its code is present, so it
		// has zero or one element.
		block.RiseLeadingStocks = new ArrayList<StockRealtime>();
		if (record.getString(FIELD_LEAD_CODE) != null) {
			StockRealtime lead = new StockRealtime();
			lead.setCode(record.getString(FIELD_LEAD_CODE));
			lead.setName(record.getString(FIELD_LEAD_NAME));
			block.RiseLeadingStocks.add(lead);
		}
	}

	/** 分时：从第 packageIndex 个分钟点起 len 个，len 为 0 时到最新。 */
	@Override
	public void requestStockRange(final Stock ac, final int len, final int packageIndex, Handler handler,
			Object param) {
		request(FUNCTION_TREND, new RequestFiller() {
			@Override
			public void fill(HsCommRecord body) {
				putStock(body, ac);
				body.put(FIELD_START, packageIndex);
				body.put(FIELD_COUNT, len);
			}
		}, HsMessageContants.CODE_6001, new Reader() {
			@Override
			public Object read(HsCommRecord body) {
				// An answer without a code is treated as no data and ends in MSG_FAIL.
				if (body.getString(FIELD_CODE) == null) {
					return null;
				}
				// The previous close comes from the answer body, not from the Stock passed in.
				StockTrendData trend = new StockTrendData(ac, price(body, FIELD_PRE_CLOSE));
				HsCommSequenceItem points = body.getSequence(FIELD_TREND_LIST);
				// A missing trend sequence still returns an empty StockTrendData rather than a
				// failure.
				for (int i = 0; points != null && i < points.size(); i++) {
					HsCommRecord point = points.getRecord(i);
					// The volume is widened to long before multiplying so large lot counts do not
					// overflow int.
					trend.addPoint(new StockTrendData.Point(point.getInt(FIELD_TIME), price(point, FIELD_PRICE),
							price(point, FIELD_AVG_PRICE), (long) point.getInt(FIELD_VOLUME) * SHARES_PER_LOT));
				}
				return trend;
			}
		}, handler, param);
	}

	@Override
	public void requestStockHistory(Stock stock, long lStartDate, long lEndDate, int nDataType, int nMaxNum,
			Handler handler, Object param) {
		// authType 0 is passed for callers that give none.
		requestStockHistoryWithType(stock, lStartDate, lEndDate, nDataType, nMaxNum, handler, param, 0);
	}

	/** K线：日期 yyyyMMdd(0 为不限)，nDataType 为周期，最多 nMaxNum 根，按日期升序。 */
	@Override
	public void requestStockHistoryWithType(final Stock stock, final long lStartDate, final long lEndDate,
			final int nDataType, final int nMaxNum, Handler handler, Object param, final int authType) {
		request(FUNCTION_KLINE, new RequestFiller() {
			@Override
			public void fill(HsCommRecord body) {
				putStock(body, stock);
				// An eight-digit yyyyMMdd value stays well under the int limit, so the cast keeps
				// it unchanged.
				body.put(FIELD_START_DATE, (int) lStartDate);
				body.put(FIELD_END_DATE, (int) lEndDate);
				body.put(FIELD_PERIOD, nDataType);
				body.put(FIELD_COUNT, nMaxNum);
				body.put(FIELD_AUTH_TYPE, authType);
			}
		}, HsMessageContants.CODE_6002, new Reader() {
			@Override
			public Object read(HsCommRecord body) {
				// Only a missing sequence counts as no data; an empty one yields an empty list
				// that is delivered as a normal result.
				HsCommSequenceItem items = body.getSequence(FIELD_KLINE_LIST);
				if (items == null) {
					return null;
				}
				ArrayList<KlineData> list = new ArrayList<KlineData>();
				for (int i = 0; i < items.size(); i++) {
					HsCommRecord item = items.getRecord(i);
					list.add(new KlineData(item.getInt(FIELD_DATE), price(item, FIELD_OPEN), price(item, FIELD_HIGH),
							price(item, FIELD_LOW), price(item, FIELD_CLOSE),
							(long) item.getInt(FIELD_VOLUME) * SHARES_PER_LOT));
				}
				return list;
			}
		}, handler, param);
	}

	/** 一只股票或指数的即时行情(3001)。 */
	@Override
	public void requestStock(Stock stock, Handler handler, Object param) {
		realtime(FUNCTION_REALTIME, stock, handler, param);
	}

	/** 代码查询(3002)：代码、拼音首字母或名称，第 packageIndex 页。 */
	@Override
	public void requestCodeByIndex(String windcode, int packageIndex, Handler handler, Object param) {
		// Page 2, for example, asks for start 40 and count 20.
		lookup(windcode, packageIndex * PAGE_SIZE, PAGE_SIZE, handler, param);
	}

	/** 全部股票的即时行情(8001)，按涨跌幅从高到低。 */
	@Override
	public void requestAll(Handler quoteHandler, Object attach) {
		// Empty code and null code type with descending 1, start 0 and count ALL.
		requestCodeHistory("", null, 1, 0, ALL, quoteHandler, attach);
	}

	@Override
	public void requestCode(String windCode, Handler quoteHandler, Object attach) {
		lookup(windCode, 0, PAGE_SIZE, quoteHandler, attach);
	}

	/**
	 * 板块成分股的即时行情(8001)：descending 为 1 时涨幅在前，为 0 时跌幅在前；从 start 起 count 个。空板块代码为全部股票。
	 */
	@Override
	public void requestCodeHistory(final String windCode, final String codeType, final int descending,
			final int start, final int count, Handler quoteHandler, Object attach) {
		request(FUNCTION_BLOCK_STOCKS, new RequestFiller() {
			@Override
			public void fill(HsCommRecord body) {
				body.put(FIELD_CODE, windCode);
				body.put(FIELD_CODE_TYPE, codeType);
				body.put(FIELD_DESCENDING, descending);
				body.put(FIELD_START, start);
				body.put(FIELD_COUNT, count);
			}
		}, HsMessageContants.CODE_8001, new Reader() {
			@Override
			public Object read(HsCommRecord body) {
				return readRealtimeList(body);
			}
		}, quoteHandler, attach);
	}

	/** 一对股票的即时行情(3001)。 */
	@Override
	public void requestCodePair(String windcode, String codeType, Handler quoteHandler) {
		// param is null, so the DataCenterMessage key is null too.
		requestStock(new Stock(windcode, codeType), quoteHandler, null);
	}

	/** 一组股票的即时行情，一条消息(3001)带全部。 */
	@Override
	public void requestStockList(Stock[] stockList, Handler quoteHandler, Object param) {
		// With a null sortKey no sorting happens, so rows stay in the order the answer lists them.
		requestSortedStockList(stockList, null, 0, quoteHandler, param);
	}

	/** 一组股票的即时行情(3001)，按 sortKey 排序，order 为 1 时从大到小；sortKey 为 null 时保持请求的顺序。 */
	@Override
	public void requestSortedStockList(Stock[] stock, CommonTools.QUOTE_SORT sortKey, int order,
			Handler quoteHandler, Object param) {
		// Only each stock's code is sent; code types are not part of the request.
		String[] codes = new String[stock.length];
		for (int i = 0; i < stock.length; i++) {
			codes[i] = stock[i].getStockCode();
		}
		requestSortedCodeList(codes, 0, codes.length, sortKey, order, quoteHandler, param);
	}

	@Override
	public void requestSortedCodeList(final String[] windcode, final int index, final int size,
			final CommonTools.QUOTE_SORT sortKey, final int order, Handler quoteHandler, Object param) {
		request(FUNCTION_REALTIME, new RequestFiller() {
			@Override
			public void fill(HsCommRecord body) {
				// Every code is sent regardless of index and size; paging is applied locally in
				// the reader.
				HsCommSequenceItem codes = body.putSequence(FIELD_CODE_LIST);
				for (String code : windcode) {
					codes.addRecord().put(FIELD_CODE, code);
				}
			}
		}, HsMessageContants.CODE_3001, new Reader() {
			@Override
			public Object read(HsCommRecord body) {
				ArrayList<StockRealtime> list = readRealtimeList(body);
				if (list == null) {
					return null;
				}
				if (sortKey != null) {
					// order 1 reverses the sort key's comparator; any other value uses it as is.
					Collections.sort(list, order == 1 ? Collections.reverseOrder(sortKey.comparator())
							: sortKey.comparator());
				}
				// from is clamped to 0..size and the end to size: with 5 rows, index 3 and size 4
				// the result is rows 3 and 4, and an index past the end gives an empty list.
				int from = Math.min(Math.max(0, index), list.size());
				// Copying the subList detaches the result from the sorted list, which subList only
				// views.
				return new ArrayList<StockRealtime>(list.subList(from, Math.min(list.size(), from + size)));
			}
		}, quoteHandler, param);
	}

	/** 订阅一只股票：服务器记下订阅，应答当前的即时行情(3001)。调用方按刷新周期再次调用。 */
	@Override
	public void requestStockUpdate(Stock stock, Handler quoteHandler, Object param) {
		// Uses the subscribe function number but reads the answer the same way as requestStock.
		realtime(FUNCTION_SUBSCRIBE, stock, quoteHandler, param);
	}

	@Override
	public void requestCodeUpdate(String windCode, Handler quoteHandler, Object param) {
		// The code type is left null.
		requestStockUpdate(new Stock(windCode, null), quoteHandler, param);
	}

	// ---- helpers

	private void realtime(int function, final Stock stock, Handler handler, Object param) {
		request(function, new RequestFiller() {
			@Override
			public void fill(HsCommRecord body) {
				putStock(body, stock);
			}
		}, HsMessageContants.CODE_3001, new Reader() {
			@Override
			public Object read(HsCommRecord body) {
				// Without a code the answer counts as no data.
				return body.getString(FIELD_CODE) == null ? null : readRealtime(body);
			}
		}, handler, param);
	}

	private void lookup(final String query, final int start, final int count, Handler handler, Object param) {
		request(FUNCTION_CODE_LOOKUP, new RequestFiller() {
			@Override
			public void fill(HsCommRecord body) {
				// The query travels as UTF-8 bytes so non-ASCII names keep their characters; a
				// null query is sent as null.
				body.put(FIELD_QUERY, query == null ? null : query.getBytes(StandardCharsets.UTF_8));
				body.put(FIELD_START, start);
				body.put(FIELD_COUNT, count);
			}
		}, HsMessageContants.CODE_3002, new Reader() {
			@Override
			public Object read(HsCommRecord body) {
				// This reader never returns null: no matches, or no sequence at all, deliver an
				// empty list instead of MSG_FAIL.
				ArrayList<Stock> list = new ArrayList<Stock>();
				HsCommSequenceItem items = body.getSequence(FIELD_STOCK_LIST);
				for (int i = 0; items != null && i < items.size(); i++) {
					HsCommRecord item = items.getRecord(i);
					Stock stock = new Stock(item.getString(FIELD_CODE), item.getString(FIELD_CODE_TYPE));
					stock.setStockName(item.getString(FIELD_NAME));
					stock.setStockLetter(item.getString(FIELD_LETTER));
					stock.setPreClosePrice(price(item, FIELD_PRE_CLOSE));
					list.add(stock);
				}
				return list;
			}
		}, handler, param);
	}

	private static void putStock(HsCommRecord body, Stock stock) {
		body.put(FIELD_CODE, stock.getStockCode());
		body.put(FIELD_CODE_TYPE, stock.getCodeType());
	}

	private static double price(HsCommRecord record, int field) {
		// PRICE_UNIT is a double, so the division is not integer division: 12345 gives 12.345, not
		// 12.
		return record.getInt(field) / PRICE_UNIT;
	}

	private static ArrayList<StockRealtime> readRealtimeList(HsCommRecord body) {
		HsCommSequenceItem items = body.getSequence(FIELD_REALTIME_LIST);
		ArrayList<StockRealtime> list = new ArrayList<StockRealtime>();
		for (int i = 0; items != null && i < items.size(); i++) {
			list.add(readRealtime(items.getRecord(i)));
		}
		return list;
	}

	/** 涨跌幅按昨收算出，是比例。 */
	static StockRealtime readRealtime(HsCommRecord record) {
		StockRealtime realtime = new StockRealtime();
		realtime.setCode(record.getString(FIELD_CODE));
		realtime.setCodeType(record.getString(FIELD_CODE_TYPE));
		realtime.setName(record.getString(FIELD_NAME));
		realtime.setNewPrice(price(record, FIELD_PRICE));
		realtime.setPreClosePrice(price(record, FIELD_PRE_CLOSE));
		realtime.setOpenPrice(price(record, FIELD_OPEN));
		realtime.setHighPrice(price(record, FIELD_HIGH));
		realtime.setLowPrice(price(record, FIELD_LOW));
		// Widened to long first: 30,000,000 lots become 3,000,000,000 shares, beyond the int
		// range.
		realtime.setTotalVolume((long) record.getInt(FIELD_VOLUME) * SHARES_PER_LOT);
		realtime.setTurnoverRatio(record.getInt(FIELD_TURNOVER) / TURNOVER_UNIT);
		realtime.setTradeStatus(record.getInt(FIELD_TRADE_STATUS));
		realtime.set52WeekHighPrice(price(record, FIELD_HIGH_52W));
		realtime.set52WeekLowPrice(price(record, FIELD_LOW_52W));
		double preClose = realtime.getPreClosePrice();
		// A change of 0.5 on a previous close of 10 gives 0.05, a ratio rather than a percent; a
		// previous close of 0 or below yields 0 instead of dividing by it.
		realtime.setPriceChangePercent(preClose > 0 ? realtime.getPriceChange() / preClose : 0);
		return realtime;
	}
}
