/*
 * Shows stock search results, each row with a star toggle that adds the stock to or removes it
 * from the user's favourites. Rows come from BaseListAdapter's items list. When the user is logged
 * in, a toggle calls FavStockController with the session token. On success the handler updates the
 * Stock's fav flag, redraws the list and, if hosted in StockSearchActivity, marks that activity
 * for refresh. When logged out, the toggle is reverted silently and a dialog offers the login
 * screen.
 */
package com.talrivex.magnifier.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.bvin.lib.module.net.volley.VolleyRequest;

import com.android.volley.VolleyError;
import com.wellebex.quote.model.Stock;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.StockSearchActivity;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.controller.FavStockController;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.newmodel.FavStock;
import com.talrivex.magnifier.model.newmodel.Response;
import com.miberio.magnifier.widget.dialog.MessageDialog;

import java.util.List;

public class StockSearchAdapter extends BaseListAdapter<Stock> {

	public StockSearchAdapter(Context context, List<Stock> list) {
		super(context, list);
	}
	/**
	 * Acts only when the context is a StockSearchActivity; any other host gets no refresh call.
	 */
	private void refreshSearchResults()
	{
		if(context instanceof StockSearchActivity)
		{
			((StockSearchActivity) context).markNeedsRefresh();
		}
	}
	private void openLogin()
	{
		// Casts the context to Activity, so the login path needs the adapter to be built with an
		// Activity context.
		LoginActivity.start((Activity) context);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflateView(R.layout.adapter_stock_search);

			holder = new ViewHolder();
			holder.codeView = (TextView) convertView.findViewById(R.id.tv_stock_code);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_stock_name);
			holder.favButton = (ToggleButton) convertView.findViewById(R.id.tb_star);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Stock stock = items.get(position);
		if(stock != null) {
			holder.codeView.setText(stock.getStockCode());
			holder.nameView.setText(stock.getStockName());
			// The old listener is cleared before setChecked so that restoring a recycled row's
			// state does not fire the previous row's handler and send a favourite request.
			holder.favButton.setOnCheckedChangeListener(null);
			holder.favButton.setChecked(stock.isFav());
			holder.favButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(final CompoundButton button, boolean isChecked) {
					// Kept so the listener can be reattached after the silent revert in the
					// logged-out branch.
					final CompoundButton.OnCheckedChangeListener self = this;
					if(UserSession.getInstance().isLoggedIn()) {
						String userToken = UserSession.getInstance().getToken();
						// isChecked is the new state: true adds a favourite, false removes it.
						if(isChecked) {
							FavStockController.getInstance(userToken).addFav(stock, new FavStockController.AddFavCallback() {

								@Override
								public void onRequest(VolleyRequest<Response<FavStock>> response) {

								}

								@Override
								public void onError(VolleyError error) {
									// The Stock's fav flag is unchanged on error, so redrawing
									// resets the star to its previous state through setChecked in
									// getView.
									notifyDataSetChanged();
								}

								@Override
								public void onSuccess(FavStock favStock) {
									stock.setFav(true);
									// The favourite id from the result is stored on the Stock
									// along with the flag.
									stock.setFavId(favStock.getFavId());
									notifyDataSetChanged();
									refreshSearchResults();
								}
							});
						} else {
							FavStockController.getInstance(userToken).removeFav(stock, new FavStockController.RemoveFavCallback() {

								@Override
								public void onRequest(VolleyRequest<Response<String>> response) {

								}

								@Override
								public void onError(VolleyError error) {
									notifyDataSetChanged();
								}

								@Override
								public void onSuccess(String response) {
									stock.setFav(false);
									notifyDataSetChanged();
									refreshSearchResults();
								}
							});
						}
					}
					else {
						// Detach, uncheck, then reattach, so the revert does not call this
						// listener again and no request or second dialog follows.
						button.setOnCheckedChangeListener(null);
						button.setChecked(false);
						button.setOnCheckedChangeListener(self);
						// The message says the user is not logged in and cannot add the stock. The
						// positive button dismisses the dialog and opens login; the negative
						// button only dismisses it.
						new MessageDialog.Builder(context)
								.setMessage("尚未登录，无法添加自选股")
								.setPositiveButton("登录", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										openLogin();
									}
								})
								.setNegativeButton("返回", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								})
								.create().show();
					}
				}
			});

		}

		return convertView;
	}

	class ViewHolder {
		TextView codeView;
		TextView nameView;
		ToggleButton favButton;
	}

}
