/*
 * Wraps the inflated activity_auth_identity layout and exposes its views as typed fields: the
 * title bar, the upload status area, three image slots with their drop markers, the text rows, the
 * failure panel and the confirm button. The static inflate and bind methods create an instance.
 * The constructor walks the view tree once through mapBindings, using the id-to-index table, and
 * casts each slot to its field. The layout declares no variables or observed fields, so the
 * dirty-flag methods only track whether a rebind is pending, and executeBindings writes nothing to
 * any view.
 */
package com.talrivex.magnifier.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.talrivex.magnifier.R;

public class ActivityAuthIdentityBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view resource id to its slot in the array that mapBindings fills. Slot 0 is
     * reserved for the root, so the indices run 1 to 21 and the array needs 22 entries.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.title_bar, 1);
        sViewsWithIds.put(R.id.upload_bar, 2);
        sViewsWithIds.put(R.id.upload_status, 3);
        sViewsWithIds.put(R.id.progress_bar, 4);
        sViewsWithIds.put(R.id.container, 5);
        sViewsWithIds.put(R.id.image1, 6);
        sViewsWithIds.put(R.id.drop1, 7);
        sViewsWithIds.put(R.id.image2, 8);
        sViewsWithIds.put(R.id.drop2, 9);
        sViewsWithIds.put(R.id.image3, 10);
        sViewsWithIds.put(R.id.drop3, 11);
        sViewsWithIds.put(R.id.container_text, 12);
        sViewsWithIds.put(R.id.tv_auth_identity_success, 13);
        sViewsWithIds.put(R.id.ll_info, 14);
        sViewsWithIds.put(R.id.text1, 15);
        sViewsWithIds.put(R.id.text2, 16);
        sViewsWithIds.put(R.id.text3, 17);
        sViewsWithIds.put(R.id.auth_fail, 18);
        sViewsWithIds.put(R.id.tv_tips, 19);
        sViewsWithIds.put(R.id.confirm, 20);
        sViewsWithIds.put(R.id.tv_hint, 21);
    }
    // views
    public final android.widget.LinearLayout authFail;
    public final android.widget.Button confirm;
    public final android.widget.LinearLayout container;
    public final android.widget.LinearLayout containerText;
    public final android.widget.ImageView drop1;
    public final android.widget.ImageView drop2;
    public final android.widget.ImageView drop3;
    public final com.miberio.magnifier.view.XCRoundRectImageView image1;
    public final com.miberio.magnifier.view.XCRoundRectImageView image2;
    public final com.miberio.magnifier.view.XCRoundRectImageView image3;
    public final android.widget.LinearLayout llInfo;
    private final android.widget.LinearLayout rootLayout;
    public final android.widget.ProgressBar progressBar;
    public final android.widget.TextView text1;
    public final android.widget.TextView text2;
    public final android.widget.TextView text3;
    public final com.miberio.magnifier.widget.TitleBar titleBar;
    public final android.widget.TextView tvAuthIdentitySuccess;
    public final android.widget.TextView tvHint;
    public final android.widget.TextView tvTips;
    public final android.widget.LinearLayout uploadBar;
    public final android.widget.TextView uploadStatus;

    public ActivityAuthIdentityBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The 22 here must stay one more than the highest index in sViewsWithIds. Each slot holds
        // whatever view carried that id, so changing a widget's type in the layout makes its cast
        // below throw ClassCastException. For example, R.id.confirm lands in bindings[20] and must
        // be a Button.
        final Object[] bindings = mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds);
        this.authFail = (android.widget.LinearLayout) bindings[18];
        this.confirm = (android.widget.Button) bindings[20];
        this.container = (android.widget.LinearLayout) bindings[5];
        this.containerText = (android.widget.LinearLayout) bindings[12];
        this.drop1 = (android.widget.ImageView) bindings[7];
        this.drop2 = (android.widget.ImageView) bindings[9];
        this.drop3 = (android.widget.ImageView) bindings[11];
        this.image1 = (com.miberio.magnifier.view.XCRoundRectImageView) bindings[6];
        this.image2 = (com.miberio.magnifier.view.XCRoundRectImageView) bindings[8];
        this.image3 = (com.miberio.magnifier.view.XCRoundRectImageView) bindings[10];
        this.llInfo = (android.widget.LinearLayout) bindings[14];
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        // Clears the layout tag that bind() checks on the root view; setRootTag then attaches this
        // binding to the root.
        this.rootLayout.setTag(null);
        this.progressBar = (android.widget.ProgressBar) bindings[4];
        this.text1 = (android.widget.TextView) bindings[15];
        this.text2 = (android.widget.TextView) bindings[16];
        this.text3 = (android.widget.TextView) bindings[17];
        this.titleBar = (com.miberio.magnifier.widget.TitleBar) bindings[1];
        this.tvAuthIdentitySuccess = (android.widget.TextView) bindings[13];
        this.tvHint = (android.widget.TextView) bindings[21];
        this.tvTips = (android.widget.TextView) bindings[19];
        this.uploadBar = (android.widget.LinearLayout) bindings[2];
        this.uploadStatus = (android.widget.TextView) bindings[3];
        setRootTag(root);
        invalidateAll();
    }
    /**
     * Starts with every bit set, so a binding is already pending at construction; invalidateAll
     * narrows it to the single bit this layout uses. Every access holds the lock on this.
     */
    private long mDirtyFlags = -1L;

    @Override
    public void invalidateAll() {
        synchronized (this) {
                mDirtyFlags = 0x1L;
        }
        // The flag is set before this call, so the pass that requestRebind schedules sees it.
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

    public static ActivityAuthIdentityBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Passes the layout id, root and attachToRoot to DataBindingUtil, which inflates the view and
     * returns this binding type.
     */
    public static ActivityAuthIdentityBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<ActivityAuthIdentityBinding>inflate(inflater, com.talrivex.magnifier.R.layout.activity_auth_identity, root, attachToRoot, bindingComponent);
    }
    public static ActivityAuthIdentityBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates with no parent and without attaching, then validates through bind, so the root's
     * layout params are not resolved against any parent.
     */
    public static ActivityAuthIdentityBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.talrivex.magnifier.R.layout.activity_auth_identity, null, false), bindingComponent);
    }
    public static ActivityAuthIdentityBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Accepts only a view whose tag equals this layout's marker string. Any other tag, including
     * null, throws a RuntimeException whose message shows the tag that was found.
     */
    public static ActivityAuthIdentityBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        if (!"layout/activity_auth_identity_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityAuthIdentityBinding(bindingComponent, view);
    }
}
