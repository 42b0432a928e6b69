/*
 * Renders search result rows showing each Stock's code and name, taken from an ArrayList given at
 * construction or through setStocks. Rows are reused through a ViewHolder stored as the view's
 * tag.
 */
package com.talrivex.magnifier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellebex.quote.model.Stock;
import com.talrivex.magnifier.R;

import java.util.ArrayList;

public class StockSearchItemAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<Stock> stocks;


	public StockSearchItemAdapter(Context context, ArrayList<Stock> stocks) {
		this.context = context;
		this.stocks = stocks;
	}

	public ArrayList<Stock> getStocks() {
		return stocks;
	}

	public void setStocks(ArrayList<Stock> stocks) {
		this.stocks = stocks;
	}

	@Override
	public int getCount() {
		return stocks == null ? 0 : stocks.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so callers reach a row's Stock through getStocks rather
		// than getItem.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// Fetched before the view is prepared. getView is only called for positions below
		// getCount, which is zero while stocks is null.
		Stock stock = stocks.get(position);

		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.adapter_stock_search_item, null);

			holder.codeText = (TextView) convertView.findViewById(R.id.mStockcode_tv);
			holder.nameText = (TextView) convertView.findViewById(R.id.mStockName_tv);
			holder.letterText = (TextView) convertView.findViewById(R.id.mStockLetter_tv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both texts are overwritten on every bind, so a recycled row keeps nothing from its
		// earlier stock.
		holder.codeText.setText(stock.getStockCode());
		holder.nameText.setText(stock.getStockName());

		return convertView;
	}

	class ViewHolder {
		TextView codeText;
		TextView nameText;
		TextView letterText;
	}

}
