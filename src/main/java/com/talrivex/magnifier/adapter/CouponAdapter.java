/*
 * Shows a RecyclerView of coupons plus one footer row. The list is either available coupons
 * (status 4), loaded page by page, or history coupons, told apart by the status of the first item.
 * Binding the last available coupon asks itemListener for the next page while fewer than
 * availableCount are loaded. The footer button asks itemListener to switch lists, and a data
 * observer clears the page-request marker whenever the history list is shown.
 */
package com.talrivex.magnifier.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.account.Coupon;

import java.util.List;

/**
 * 优惠券列表。可用优惠券（status 4）按页加载：显示到最后一张且还有未加载的可用券时请求下一页；
 * 列表末尾一行按钮在可用券与历史券（已使用、已过期）之间切换。
 */
public class CouponAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_COUPON = 0;
    private static final int TYPE_FOOTER = 1;
    /**
     * Any status other than 4 or 5 is shown as expired.
     */
    private static final int STATUS_AVAILABLE = 4;
    private static final int STATUS_USED = 5;

    public interface CouponAdapterClickListener {
        void onCouponClick(View v, int position);
    }

    public interface CouponAdapterListener {

        interface CouponAdapterItemListener {
            /** 加载下一页可用优惠券 */
            void onLoadMore();

            /** 切换列表：4 表示当前为可用券、要看历史券；-1 表示当前为历史券、要看可用券 */
            void handleRequestCode(int requestCode);
        }
    }

    private final List<Coupon> coupons;
    private int availableCount;
    /**
     * The list size at which a next page was last requested; it keeps one page from being
     * requested twice while the list size stays the same.
     */
    private int loadRequestedAt = -1;
    private CouponAdapterClickListener clickListener;
    private CouponAdapterListener.CouponAdapterItemListener itemListener;

    public CouponAdapter(List<Coupon> coupons, int availableCount) {
        this.coupons = coupons;
        this.availableCount = availableCount;
        // Only notifyDataSetChanged reaches onChanged; the ranged notify methods leave the marker
        // alone.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // On the history list the marker is reset to -1, so paging starts fresh when the
                // available list is shown again.
                if (!showingAvailable()) {
                    loadRequestedAt = -1;
                }
            }
        });
    }

    public void setAvailableCount(int availableCount) {
        this.availableCount = availableCount;
    }

    public void setClickListener(CouponAdapterClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setItemListener(CouponAdapterListener.CouponAdapterItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * The list kind is read from the first coupon, so an empty list counts as history.
     */
    private boolean showingAvailable() {
        return !coupons.isEmpty() && coupons.get(0).getStatus() == STATUS_AVAILABLE;
    }

    @Override
    public int getItemCount() {
        // An empty list shows nothing at all, not even the footer; otherwise one extra row is
        // added for the footer. For example, 10 coupons give 11 rows.
        return coupons.isEmpty() ? 0 : coupons.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < coupons.size() ? TYPE_COUPON : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_FOOTER) {
            return new FooterHolder(inflater.inflate(R.layout.item_coupon_footer, parent, false));
        }
        return new CouponHolder(inflater.inflate(R.layout.item_coupon, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterHolder) {
            final boolean available = showingAvailable();
            Button button = ((FooterHolder) holder).button;
            button.setText(available ? R.string.view_history_coupons : R.string.view_available_coupons);
            // On the history list the button shows only when availableCount is above 0, so it is
            // hidden when there are no available coupons to go back to.
            button.setVisibility(available || availableCount > 0 ? View.VISIBLE : View.GONE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        // Sends 4 when leaving the available list for history and -1 when leaving
                        // history for the available list.
                        itemListener.handleRequestCode(available ? STATUS_AVAILABLE : -1);
                    }
                }
            });
            return;
        }
        Coupon coupon = coupons.get(position);
        CouponHolder couponHolder = (CouponHolder) holder;
        couponHolder.amountView.setText("¥" + formatAmount(coupon.getAmount()));
        couponHolder.varietyView.setText("适用品种：" + (coupon.getVariety() == null ? "全部" : coupon.getVariety()));
        couponHolder.statusView.setText(coupon.getStatus() == STATUS_AVAILABLE ? "立即使用"
                : coupon.getStatus() == STATUS_USED ? "已使用" : "已过期");
        couponHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onCouponClick(v, holder.getAdapterPosition());
                }
            }
        });
        // Example: with 10 of 25 available coupons loaded, binding position 9 sets the marker to
        // 10 and calls onLoadMore once; binding position 9 again is skipped until the list grows.
        if (position == coupons.size() - 1 && showingAvailable() && coupons.size() < availableCount
                && loadRequestedAt != coupons.size() && itemListener != null) {
            loadRequestedAt = coupons.size();
            itemListener.onLoadMore();
        }
    }

    private static String formatAmount(double amount) {
        // Whole amounts drop the decimal part: 50.0 shows as "50", 12.5 as "12.5".
        return amount == Math.floor(amount) ? String.valueOf((long) amount) : String.valueOf(amount);
    }

    static class CouponHolder extends RecyclerView.ViewHolder {
        final TextView amountView;
        final TextView varietyView;
        final TextView statusView;

        CouponHolder(View itemView) {
            super(itemView);
            amountView = (TextView) itemView.findViewById(R.id.tv_coupon_amount);
            varietyView = (TextView) itemView.findViewById(R.id.tv_coupon_variety);
            statusView = (TextView) itemView.findViewById(R.id.tv_coupon_status);
        }
    }

    static class FooterHolder extends RecyclerView.ViewHolder {
        final Button button;

        FooterHolder(View itemView) {
            super(itemView);
            button = (Button) itemView;
        }
    }
}
