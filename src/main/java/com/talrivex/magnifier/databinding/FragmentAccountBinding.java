/*
 * Connects the account screen's views to an account view model and a click handler. The setters
 * and the observable-change callbacks only OR bits into the shared dirtyFlags under a lock and ask
 * for a rebind. executeBindings later takes a snapshot of those flags, clears them, reads the view
 * model's observables again, re-registers them and pushes text, visibility and click listeners to
 * the views. The constructor calls invalidateAll, so the first pass after construction updates
 * every bound view. Instances come from the static inflate and bind helpers, which check the root
 * tag before building the binding.
 */
package com.talrivex.magnifier.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.miberio.magnifier.viewmodel.user.AccountViewModel;
import com.miberio.magnifier.ui.clickhandler.user.AccountClickHandler;
import com.miberio.magnifier.view.CircleImageView;
import com.miberio.magnifier.widget.TitleBar;

/**
 * Binds the fragment_account layout. Dirty bits are 1 nickName, 2 viewmodel, 4 accountScoreTv, 8
 * accountCouponTv, 16 click handler, 32 full rebind, 64 showCashLayout and 128 showNoCashLayout.
 * Each view update in executeBindings runs only when its mask shares a bit with the pending flags.
 */
public class FragmentAccountBinding extends ViewDataBinding {

    /**
     * No included layouts, so mapBindings has no nested bindings to expand.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // These are views found by id (17–29); of them only the two cash layouts (25, 28) are bound,
        // to showCashLayout and showNoCashLayout. Slots 0–16 hold the expression-bound views,
        // which are found by their tags instead.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title_bar, 17);
        sViewsWithIds.put(R.id.iv_head_picture, 18);
        sViewsWithIds.put(R.id.layout_header_logined, 19);
        sViewsWithIds.put(R.id.account_yishiming, 20);
        sViewsWithIds.put(R.id.account_yirenzheng, 21);
        sViewsWithIds.put(R.id.layout_header_notlogin, 22);
        sViewsWithIds.put(R.id.account_nick_unlogin, 23);
        sViewsWithIds.put(R.id.ll_cash, 24);
        sViewsWithIds.put(R.id.account_cash_ll, 25);
        sViewsWithIds.put(R.id.tv_balance, 26);
        sViewsWithIds.put(R.id.account_cash_tv, 27);
        sViewsWithIds.put(R.id.no_account_cash_ll, 28);
        sViewsWithIds.put(R.id.layout_account, 29);
    }

    public final LinearLayout accountCashLayout;
    private AccountViewModel viewModel;
    public final TextView accountCashText;
    public final TextView couponText;
    /**
     * Created lazily in executeBindings and reused on every later pass, so click handling never
     * allocates more than one listener per binding.
     */
    private OnClickListenerImpl listener;
    public final TextView nickNameText;
    private AccountClickHandler clickHandler;
    public final TextView unloginNickText;
    public final TextView scoreText;
    /**
     * This -1 never reaches executeBindings, because the constructor's invalidateAll replaces it
     * with 32 first.
     */
    private long dirtyFlags = -1;
    private final LinearLayout rootLayout;
    public final TextView verifiedText;
    @Override
    public boolean hasPendingBindings() {
        // Reads the flags under the same lock the setters and change callbacks use to write them.
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    public final TextView realNameText;
    public final TextView itemOne;
    public final TextView itemTwo;
    public final Button loginButton;
    public final LinearLayout itemThree;
    public final LinearLayout itemFour;
    public final CircleImageView avatarImage;
    public final LinearLayout itemFive;
    public final LinearLayout accountLayout;
    public final LinearLayout itemSix;
    public final RelativeLayout loggedInHeader;
    public final LinearLayout loggedOutHeader;
    public final LinearLayout itemSeven;
    public final LinearLayout itemEight;
    public final LinearLayout itemNine;
    public final LinearLayout itemTen;
    public final LinearLayout itemEleven;
    public final RelativeLayout cashLayout;
    public final LinearLayout noCashLayout;
    public final RelativeLayout itemTwelve;
    public final TitleBar titleBar;
    public final TextView balanceText;

    public FragmentAccountBinding(DataBindingComponent bindingComponent, View root) {
        // 6 is the number of observable slots, local field ids 0–5. These ids must match the
        // updateRegistration calls and the onFieldChange cases.
        super(bindingComponent, root, 6);
        // Thirty slots: index 0 is the root, 1 to 16 are the tagged views bound by expressions,
        // and 17 to 29 are the id-only views listed in sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 30, sIncludes, sViewsWithIds);
        this.accountCashLayout = (LinearLayout) bindings[25];
        this.accountCashText = (TextView) bindings[27];
        this.couponText = (TextView) bindings[13];
        // Each tagged view has its tag cleared once mapBindings has found it, so the layout's
        // binding tags do not stay on the live views.
        this.couponText.setTag(null);
        this.nickNameText = (TextView) bindings[2];
        this.nickNameText.setTag(null);
        this.unloginNickText = (TextView) bindings[23];
        this.scoreText = (TextView) bindings[10];
        this.scoreText.setTag(null);
        this.verifiedText = (TextView) bindings[21];
        this.realNameText = (TextView) bindings[20];
        this.itemOne = (TextView) bindings[6];
        this.itemOne.setTag(null);
        this.itemTwo = (TextView) bindings[3];
        this.itemTwo.setTag(null);
        this.loginButton = (Button) bindings[16];
        this.loginButton.setTag(null);
        this.itemThree = (LinearLayout) bindings[4];
        this.itemThree.setTag(null);
        this.itemFour = (LinearLayout) bindings[5];
        this.itemFour.setTag(null);
        this.avatarImage = (CircleImageView) bindings[18];
        this.itemFive = (LinearLayout) bindings[14];
        this.itemFive.setTag(null);
        this.accountLayout = (LinearLayout) bindings[29];
        this.itemSix = (LinearLayout) bindings[12];
        this.itemSix.setTag(null);
        this.loggedInHeader = (RelativeLayout) bindings[19];
        this.loggedOutHeader = (LinearLayout) bindings[22];
        this.itemSeven = (LinearLayout) bindings[11];
        this.itemSeven.setTag(null);
        this.itemEight = (LinearLayout) bindings[9];
        this.itemEight.setTag(null);
        this.itemNine = (LinearLayout) bindings[8];
        this.itemNine.setTag(null);
        this.itemTen = (LinearLayout) bindings[7];
        this.itemTen.setTag(null);
        this.itemEleven = (LinearLayout) bindings[15];
        this.itemEleven.setTag(null);
        this.cashLayout = (RelativeLayout) bindings[24];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.noCashLayout = (LinearLayout) bindings[28];
        this.itemTwelve = (RelativeLayout) bindings[1];
        this.itemTwelve.setTag(null);
        this.titleBar = (TitleBar) bindings[17];
        this.balanceText = (TextView) bindings[26];
        // The root keeps a reference to this binding, so a later lookup on the root view can find
        // it again.
        setRootTag(root);
        // Sets bit 32, which every mask in executeBindings contains, so the first pass fills all
        // texts, visibilities and listeners.
        invalidateAll();
    }

    /**
     * Only fieldId 0 marks bit 2 and returns true. Any other property id returns false and leaves
     * the views as they are.
     */
    private boolean onChangeViewmodel(AccountViewModel ViewModel, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    dirtyFlags |= 2;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeViewmodelAccountScoreTv(ObservableField<String> ViewModelAccountScoreTv, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    dirtyFlags |= 4;
                }
                return true;
            }
        }
        return false;
    }


    private boolean onChangeViewmodelAccountCouponTv(ObservableField<String> ViewModelAccountCouponTv, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    dirtyFlags |= 8;
                }
                return true;
            }
        }
        return false;
    }


    /**
     * Shared by slots 4 and 5, which differ only in the bit they pass: 64 for showCashLayout and
     * 128 for showNoCashLayout.
     */
    private boolean onChangeViewmodelCashLayout(int dirtyBit, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized(this) {
            dirtyFlags |= dirtyBit;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Routes by the slot given to updateRegistration: 0 nickName, 1 viewmodel, 2 score, 3
        // coupon, 4 showCashLayout, 5 showNoCashLayout. Renumbering a slot in only one place would
        // set the wrong dirty bit.
        switch (localFieldId) {
            case 4 :
                return onChangeViewmodelCashLayout(64, fieldId);
            case 5 :
                return onChangeViewmodelCashLayout(128, fieldId);
            case 1 :
                return onChangeViewmodel((AccountViewModel) object, fieldId);
            case 2 :
                return onChangeViewmodelAccountScoreTv((ObservableField<String>) object, fieldId);
            case 3 :
                return onChangeViewmodelAccountCouponTv((ObservableField<String>) object, fieldId);
            case 0 :
                return onChangeViewmodelNickName((ObservableField<String>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewmodelNickName(ObservableField<String> ViewModelNickName, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    dirtyFlags |= 1;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 1 :
                setClickhandler((AccountClickHandler) variable);
                return true;
            case 3 :
                setViewmodel((AccountViewModel) variable);
                return true;
        }
        return false;
    }

    public void setViewmodel(AccountViewModel ViewModel) {
        // Moves slot 1 onto the new view model so that its change notifications reach
        // onChangeViewmodel. A null view model is stored as is, and the next pass then shows null
        // texts and hides both cash layouts.
        updateRegistration(1, ViewModel);
        this.viewModel = ViewModel;
        synchronized(this) {
            dirtyFlags |= 2;
        }
        notifyPropertyChanged(3);
        // Bit 2 is in the masks of all three texts and both cash layouts, so a new view model
        // re-reads nickName, score, coupon and the two layout flags.
        super.requestRebind();
    }

    public AccountViewModel getViewmodel() {
        return viewModel;
    }

    /**
     * The handler is not observed, so there is no registration here. Only bit 16 is set, and the
     * next pass rebuilds just the click listeners.
     */
    public void setClickhandler(AccountClickHandler ClickHandler) {
        this.clickHandler = ClickHandler;
        synchronized(this) {
            dirtyFlags |= 16;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    public AccountClickHandler getClickhandler() {
        return clickHandler;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs. Any bits already pending are dropped, because bit 32 alone
            // matches every mask.
            dirtyFlags = 32;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        String accountScoreTvJavaLangStringViewModelAccountScoreTv = null;
        String nickNameJavaLangStringViewModelNickName = null;
        // Copying the flags and zeroing them in one locked step means any change that arrives
        // during this pass sets fresh bits and triggers another rebind instead of being lost.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        android.databinding.ObservableField<java.lang.String> viewModelAccountCouponTv = null;
        AccountClickHandler clickhandler = null;
        String viewModelAccountCouponTvJavaLangStringViewModelAccountCouponTv = null;
        OnClickListenerImpl clickhandlerAndroidViewViewOnClickListenerNullClickhandler = null;
        android.databinding.ObservableField<java.lang.String> viewModelAccountScoreTv = null;
        android.databinding.ObservableField<java.lang.String> viewModelNickName = null;

        // 0x30 is 16 (click handler) or 32 (full rebind). When clickHandler is null the listener
        // stays null, and the views below get a null listener.
        if ((dirtyFlags & 0x30L) != 0) {

                if (clickHandler != null) {
                    // read clickhandler::
                    clickhandler = clickHandler;
                    // withClickHandler returns the shared listener for a non-null handler, so the
                    // same instance is reassigned with the current handler each time.
                    clickhandlerAndroidViewViewOnClickListenerNullClickhandler = (((listener == null) ? (listener = new OnClickListenerImpl()) : listener).withClickHandler(clickhandler));
                }
        }
        // 0x23 is 1, 2 or 32. For example, a nickName set() marks bit 1. It matches this mask (35
        // & 1 = 1) but not 0x26 (38 & 1 = 0), so only the nickname text is refreshed.
        if ((dirtyFlags & 0x23L) != 0) {

                    // read viewModel.nickName
                    viewModelNickName = viewModel != null ? viewModel.nickName : null;

                    // Re-points slot 0 at the field held by the current view model, so later set()
                    // calls on that field arrive as slot 0 in onFieldChange.
                    updateRegistration(0, viewModelNickName);


                    if ((dirtyFlags & 0x23L) != 0) {
                        // read viewModel.nickName.get()
                        nickNameJavaLangStringViewModelNickName = viewModelNickName != null ? viewModelNickName.get() : null;
                    }
        }
        if ((dirtyFlags & 0x26L) != 0) {

                    // read viewModel.accountScoreTv
                    viewModelAccountScoreTv = viewModel != null ? viewModel.accountScoreTv : null;

                    updateRegistration(2, viewModelAccountScoreTv);


                    if ((dirtyFlags & 0x26L) != 0) {
                        // read viewModel.accountScoreTv.get()
                        accountScoreTvJavaLangStringViewModelAccountScoreTv = viewModelAccountScoreTv != null ? viewModelAccountScoreTv.get() : null;
                    }
        }
        if ((dirtyFlags & 0x2aL) != 0) {

                    // read viewModel.accountCouponTv
                    viewModelAccountCouponTv = viewModel != null ? viewModel.accountCouponTv : null;

                    updateRegistration(3, viewModelAccountCouponTv);


                    if ((dirtyFlags & 0x2aL) != 0) {
                        // read viewModel.accountCouponTv.get()
                        viewModelAccountCouponTvJavaLangStringViewModelAccountCouponTv = viewModelAccountCouponTv != null ? viewModelAccountCouponTv.get() : null;
                    }
        }
        // 0x62 is 2, 32 or 64. A null view model or a null field counts as false, so the cash
        // layout becomes GONE.
        if ((dirtyFlags & 0x62L) != 0) {
            ObservableBoolean viewModelShowCashLayout = viewModel != null ? viewModel.showCashLayout : null;
            updateRegistration(4, viewModelShowCashLayout);
            boolean showCash = viewModelShowCashLayout != null && viewModelShowCashLayout.get();
            this.accountCashLayout.setVisibility(showCash ? View.VISIBLE : View.GONE);
        }
        // 0xa2 is 2, 32 or 128. It follows the same null-as-false rule for the no-cash layout,
        // which is judged independently of the cash layout.
        if ((dirtyFlags & 0xa2L) != 0) {
            ObservableBoolean viewModelShowNoCashLayout = viewModel != null ? viewModel.showNoCashLayout : null;
            updateRegistration(5, viewModelShowNoCashLayout);
            boolean showNoCash = viewModelShowNoCashLayout != null && viewModelShowNoCashLayout.get();
            this.noCashLayout.setVisibility(showNoCash ? View.VISIBLE : View.GONE);
        }
        if ((dirtyFlags & 0x2aL) != 0) {

            // Texts are applied only after all the values have been read, each guarded by the same
            // mask as its read, so a text is never set from a value this pass did not read.
            TextViewBindingAdapter.setText(this.couponText, viewModelAccountCouponTvJavaLangStringViewModelAccountCouponTv);
        }
        if ((dirtyFlags & 0x23L) != 0) {

            TextViewBindingAdapter.setText(this.nickNameText, nickNameJavaLangStringViewModelNickName);
        }
        if ((dirtyFlags & 0x26L) != 0) {

            TextViewBindingAdapter.setText(this.scoreText, accountScoreTvJavaLangStringViewModelAccountScoreTv);
        }
        if ((dirtyFlags & 0x30L) != 0) {

            // All 13 clickable views share one listener, and the handler receives the clicked view
            // to tell them apart.
            this.itemOne.setOnClickListener(clickhandlerAndroidViewViewOnClickListenerNullClickhandler);
            this.itemTwo.setOnClickListener(clickhandlerAndroidViewViewOnClickListenerNullClickhandler);
            this.loginButton.setOnClickListener(clickhandlerAndroidViewViewOnClickListenerNullClickhandler);
            this.itemThree.setOnClickListener(clickhandlerAndroidViewViewOnClickListenerNullClickhandler);
            this.itemFour.setOnClickListener(clickhandlerAndroidViewViewOnClickListenerNullClickhandler);
            this.itemFive.setOnClickListener(clickhandlerAndroidViewViewOnClickListenerNullClickhandler);
            this.itemSix.setOnClickListener(clickhandlerAndroidViewViewOnClickListenerNullClickhandler);
            this.itemSeven.setOnClickListener(clickhandlerAndroidViewViewOnClickListenerNullClickhandler);
            this.itemEight.setOnClickListener(clickhandlerAndroidViewViewOnClickListenerNullClickhandler);
            this.itemNine.setOnClickListener(clickhandlerAndroidViewViewOnClickListenerNullClickhandler);
            this.itemTen.setOnClickListener(clickhandlerAndroidViewViewOnClickListenerNullClickhandler);
            this.itemEleven.setOnClickListener(clickhandlerAndroidViewViewOnClickListenerNullClickhandler);
            this.itemTwelve.setOnClickListener(clickhandlerAndroidViewViewOnClickListenerNullClickhandler);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private AccountClickHandler clickHandler;
        public OnClickListenerImpl withClickHandler(AccountClickHandler value) {
            this.clickHandler = value;
            // Returning null for a null handler makes the caller assign null to every view rather
            // than a listener that has nothing to call.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) { 
            // Passes the clicked view straight through. clickHandler is whatever the last
            // withClickHandler call set.
            this.clickHandler.onClick(arg0); 
        }
    }

    /**
     * Uses the library's default binding component.
     */
    public static FragmentAccountBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentAccountBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // Lets DataBindingUtil inflate the layout and create this binding, optionally attaching
        // the result to root.
        return (FragmentAccountBinding)DataBindingUtil.<FragmentAccountBinding>inflate(inflater, R.layout.fragment_account, root, attachToRoot, bindingComponent);
    }
    public static FragmentAccountBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentAccountBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and no attachment, then goes through bind, so the tag check
        // below applies.
        return bind(inflater.inflate(R.layout.fragment_account, null, false), bindingComponent);
    }
    public static FragmentAccountBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentAccountBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must carry the layout's expected tag. Any other tag, including null, throws
        // before a binding is built.
        if (!"layout/fragment_account_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentAccountBinding(bindingComponent, view);
    }
}
