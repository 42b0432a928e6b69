/*
 * Declares the quote requests an implementation must serve, addressed by Stock object, code
 * string, index or range. Every method takes an android Handler, and every one except
 * requestCodePair also takes an extra Object.
 */
package com.talrivex.magnifier.h5;

import android.os.Handler;

import com.wellebex.quote.model.Stock;
import com.wellebex.quote.tools.CommonTools;

public interface QuoteRequester {
	/**
	 * 根据WindCode找到股票优化后的List，分段请求。
	 */
	void requestCodeRange(String windCode, int begin, int size, Handler quoteHandler,
			Object attach);

	public void requestByIndex(int index, int packageIndex, Handler handler,
			Object param);

	public void requestStockRange(Stock ac, int len, int packageIndex,
			Handler handler, Object param);

	public void requestStockHistory(Stock stock, long lStartDate, long lEndDate,
			int nDataType, int nMaxNum, Handler handler, Object param);
	
	/**
	 * Same arguments as requestStockHistory, plus a trailing authType.
	 */
	public void requestStockHistoryWithType(Stock stock, long lStartDate, long lEndDate,
			int nDataType, int nMaxNum, Handler handler, Object param, int authType);

	public void requestStock(Stock stock, Handler handler, Object param);

	public void requestCodeByIndex(String windcode, int packageIndex, Handler handler,
			Object param);

	public void requestAll(Handler quoteHandler, Object attach);

	public void requestCode(String windCode, Handler quoteHandler, Object attach);

	/**
	 * The int named handler is a separate argument from the Handler quoteHandler.
	 */
	public void requestCodeHistory(String windCode, String codeType, int length,
			int param, int handler, Handler quoteHandler, Object attach);

	/**
	 * 请求 一对一的 多空分析 和 成交明细的行情。
	 */
	public void requestCodePair(String windcode, String codeType,
			Handler quoteHandler);

	public void requestStockList(Stock[] stockList, Handler quoteHandler,
			Object param);

	public void requestSortedStockList(Stock[] stock, CommonTools.QUOTE_SORT sortKey,
			int order, Handler quoteHandler, Object param);

	/**
	 * Code-string counterpart of requestSortedStockList, with extra index and size arguments.
	 */
	public void requestSortedCodeList(String[] windcode, int index, int size,
			CommonTools.QUOTE_SORT sortKey, int order, Handler quoteHandler, Object param);

	/**
	 * requestStockUpdate and requestCodeUpdate take the same target as a Stock or as a code
	 * string.
	 */
	public void requestStockUpdate(Stock stock, Handler quoteHandler, Object param);

	public void requestCodeUpdate(String windCode, Handler quoteHandler,
			Object param);

}
