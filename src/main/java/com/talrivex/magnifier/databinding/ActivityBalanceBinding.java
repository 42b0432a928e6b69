/*
 * Wraps the inflated activity_balance layout and exposes its two amount labels, the withdraw and
 * recharge buttons and the pull-to-refresh list as typed fields. Instances come from the static
 * inflate and bind methods. The constructor maps the view tree once through the id table and casts
 * each slot to its field. With no variables or observed fields, the binding only tracks whether a
 * rebind is pending and applies nothing to the views.
 */
package com.talrivex.magnifier.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.talrivex.magnifier.R;

public class ActivityBalanceBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slot 0 is the root, so the seven ids take indices 1 to 7 and mapBindings needs an array of
     * 8.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.text1, 1);
        sViewsWithIds.put(R.id.allow_withdraw_amount, 2);
        sViewsWithIds.put(R.id.text2, 3);
        sViewsWithIds.put(R.id.freeze_amount, 4);
        sViewsWithIds.put(R.id.withdraw, 5);
        sViewsWithIds.put(R.id.recharge, 6);
        sViewsWithIds.put(R.id.listview, 7);
    }
    // views
    public final android.widget.TextView allowWithdrawAmount;
    public final android.widget.TextView freezeAmount;
    public final com.handmark.pulltorefresh.library.PullToRefreshListView listview;
    private final android.widget.LinearLayout rootLayout;
    public final android.widget.Button recharge;
    public final android.widget.TextView text1;
    public final android.widget.TextView text2;
    public final android.widget.Button withdraw;

    public ActivityBalanceBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The 8 must stay one more than the highest index in sViewsWithIds, or a mapped view has
        // no slot.
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.allowWithdrawAmount = (android.widget.TextView) bindings[2];
        this.freezeAmount = (android.widget.TextView) bindings[4];
        // Index 7 must be a PullToRefreshListView in the layout; any other widget carrying the
        // listview id makes this cast throw ClassCastException.
        this.listview = (com.handmark.pulltorefresh.library.PullToRefreshListView) bindings[7];
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        // Clears the tag that bind() checks, before setRootTag attaches this binding to the root.
        this.rootLayout.setTag(null);
        this.recharge = (android.widget.Button) bindings[6];
        this.text1 = (android.widget.TextView) bindings[1];
        this.text2 = (android.widget.TextView) bindings[3];
        this.withdraw = (android.widget.Button) bindings[5];
        setRootTag(root);
        invalidateAll();
    }
    /**
     * All bits are set at construction, so hasPendingBindings is true before the first pass; each
     * access holds the lock on this.
     */
    private long mDirtyFlags = -1L;

    @Override
    public void invalidateAll() {
        synchronized (this) {
                mDirtyFlags = 0x1L;
        }
        // The pass that requestRebind schedules sees the flag, because it is set above before this
        // call.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Rejects every variable id by returning false, since the layout declares none.
        boolean variableSet = false;
            return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    public static ActivityBalanceBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ActivityBalanceBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        // Hands the layout id, root and attachToRoot to DataBindingUtil, which inflates the view
        // and returns this binding type.
        return android.databinding.DataBindingUtil.<ActivityBalanceBinding>inflate(inflater, com.talrivex.magnifier.R.layout.activity_balance, root, attachToRoot, bindingComponent);
    }
    public static ActivityBalanceBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ActivityBalanceBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates without a parent and unattached, then goes through bind so the tag check still
        // applies.
        return bind(inflater.inflate(com.talrivex.magnifier.R.layout.activity_balance, null, false), bindingComponent);
    }
    public static ActivityBalanceBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ActivityBalanceBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // Accepts only a view tagged with this layout's marker string. Any other tag, or null,
        // throws a RuntimeException with the tag in its message.
        if (!"layout/activity_balance_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityBalanceBinding(bindingComponent, view);
    }
}
