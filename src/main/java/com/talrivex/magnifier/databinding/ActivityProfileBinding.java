/*
 * Binds the profile screen layout to a ProfileViewModel and a ProfileClickHandler. It pushes the
 * model's observable strings and booleans into text views and visibilities, and sends clicks from
 * ten views to the handler. The constructor looks each view up once through mapBindings and stores
 * it in a public final field. All change tracking goes through one bit set, mDirtyFlags: setters
 * and onFieldChange callbacks set bits under the object lock and request a rebind. executeBindings
 * then takes and clears those bits and touches only the views whose masks overlap them; every mask
 * contains the invalidateAll bit, so a full pass refreshes everything.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.miberio.magnifier.viewmodel.user.ProfileViewModel;
import com.miberio.magnifier.ui.handler.user.ProfileClickHandler;
import com.miberio.magnifier.view.CircleImageView;

public class ActivityProfileBinding extends ViewDataBinding {
    /**
     * Null because mapBindings is given no included layouts to resolve for this screen.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to binding slots for views that carry an id but no binding expression; the
     * static block fills slots 22 to 25 here, and mapBindings uses this table to find them by id.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final LinearLayout layoutIdentity;
    public final LinearLayout layoutOpenCash;
    public final Button button;
    public final LinearLayout layoutAccount;
    public final ImageView ivIdentityArrow;
    public final CircleImageView ivHeadPortrait;
    public final LinearLayout layoutOtherInfo;
    public final LinearLayout layoutClickable;
    public final LinearLayout layoutNickName;
    public final LinearLayout layoutPhone;
    public final LinearLayout layoutRealName;
    public final LinearLayout layoutBankCard;
    public final ScrollView scrollView;
    public final LinearLayout layoutSignature;
    public final TextView tvBankCardStatus;
    public final TextView tvHighStatus;
    public final TextView tvHighHint;
    public final TextView tvIdentityString;
    public final TextView tvLowStatus;
    public final TextView tvMidStatus;
    public final TextView tvNickName;
    public final TextView tvPhoneStatus;
    public final TextView tvRealNameStatus;
    public final TextView tvSignature;
    public final TextView tvIdentityValue;
    /**
     * Current model; executeBindings reads it once into a local, and null yields empty text and
     * GONE or INVISIBLE views.
     */
    private ProfileViewModel mViewmodel;
    /**
     * Current click target; it is not observed, so only setHandler marks it dirty, through bit
     * 0x1000.
     */
    private ProfileClickHandler mHandler;
    /**
     * A single listener object reused across rebinds; each rebind with a non-null handler only
     * swaps the handler it forwards to.
     */
    private OnClickListenerImpl mHandlerOnClickAndroidViewViewOnClickListener;
    /**
     * Bits 0x1 to 0x800 mark observable slots 0 to 11 (bit = 1 shifted left by the slot number),
     * 0x1000 marks the handler and 0x2000 marks a full refresh. The starting value is replaced by
     * invalidateAll in the constructor.
     */
    private long mDirtyFlags = -1;
    /**
     * Root LinearLayout at binding slot 0; it is kept only so its tag can be cleared.
     */
    private final LinearLayout mboundView0;

    static {
        // These four views get no setTag(null) in the constructor because they are found through
        // this id table, not through a binding tag.
        sViewsWithIds.put(R.id.scrollView,22);
        sViewsWithIds.put(R.id.iv_head_portrait,23);
        sViewsWithIds.put(R.id.tv_signature,24);
        sViewsWithIds.put(R.id.identity_right_arrow,25);
    }

    public ActivityProfileBinding(DataBindingComponent bindingComponent, View root) {
        // 12 is the number of observable slots, matching the localFieldId cases 0 to 11 handled in
        // onFieldChange.
        super(bindingComponent, root, 12);
        // Returns one entry per binding slot, indexes 0 to 25; each field below casts its entry to
        // the view type the layout puts in that slot.
        final Object[] bindings = mapBindings(bindingComponent, root, 26, sIncludes, sViewsWithIds);
        this.layoutIdentity = (LinearLayout) bindings[18];
        // The tag on each bound view only marks it for lookup by mapBindings, so it is cleared
        // once the view is captured; the same pattern repeats for every expression-bound view
        // below.
        this.layoutIdentity.setTag(null);
        this.layoutOpenCash = (LinearLayout) bindings[16];
        this.layoutOpenCash.setTag(null);
        this.button = (Button) bindings[21];
        this.button.setTag(null);
        this.layoutAccount = (LinearLayout) bindings[1];
        this.layoutAccount.setTag(null);
        // Taken from the id table, so its tag is left as it is.
        this.ivIdentityArrow = (ImageView) bindings[25];
        this.ivHeadPortrait = (CircleImageView) bindings[23];
        this.layoutOtherInfo = (LinearLayout) bindings[6];
        this.layoutOtherInfo.setTag(null);
        this.layoutClickable = (LinearLayout) bindings[14];
        this.layoutClickable.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.layoutNickName = (LinearLayout) bindings[20];
        this.layoutNickName.setTag(null);
        this.layoutPhone = (LinearLayout) bindings[2];
        this.layoutPhone.setTag(null);
        this.layoutRealName = (LinearLayout) bindings[5];
        this.layoutRealName.setTag(null);
        this.layoutBankCard = (LinearLayout) bindings[12];
        this.layoutBankCard.setTag(null);
        this.scrollView = (ScrollView) bindings[22];
        this.layoutSignature = (LinearLayout) bindings[4];
        this.layoutSignature.setTag(null);
        this.tvBankCardStatus = (TextView) bindings[17];
        this.tvBankCardStatus.setTag(null);
        this.tvHighStatus = (TextView) bindings[11];
        this.tvHighStatus.setTag(null);
        this.tvHighHint = (TextView) bindings[10];
        this.tvHighHint.setTag(null);
        this.tvIdentityString = (TextView) bindings[19];
        this.tvIdentityString.setTag(null);
        this.tvLowStatus = (TextView) bindings[8];
        this.tvLowStatus.setTag(null);
        this.tvMidStatus = (TextView) bindings[9];
        this.tvMidStatus.setTag(null);
        this.tvNickName = (TextView) bindings[3];
        this.tvNickName.setTag(null);
        this.tvPhoneStatus = (TextView) bindings[15];
        this.tvPhoneStatus.setTag(null);
        this.tvRealNameStatus = (TextView) bindings[13];
        this.tvRealNameStatus.setTag(null);
        this.tvSignature = (TextView) bindings[24];
        this.tvIdentityValue = (TextView) bindings[7];
        this.tvIdentityValue.setTag(null);
        // Links the root view to this binding so the binding can later be found from the view.
        setRootTag(root);
        // Without this, no bits would be set and the first executeBindings would leave every bound
        // view at its layout defaults.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning 0x2000 instead of OR-ing is enough because every mask tested in
                // executeBindings includes that bit, so any earlier bits would be redundant.
                mDirtyFlags = 8192;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Also true right after construction, since invalidateAll has already set the
            // full-refresh bit.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only the two variable ids handled here return true; any other id leaves the binding
        // unchanged and returns false. A value of the wrong type fails the cast with
        // ClassCastException.
        if (3 == variableId) {
            setViewmodel((ProfileViewModel) variable);
        }
        else if (2 == variableId) {
            setHandler((ProfileClickHandler) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewmodel(ProfileViewModel Viewmodel) {
        // Registers the model itself as observable slot 4, so its own property notifications
        // arrive in onFieldChange case 4 and set the same 0x10 bit.
        updateRegistration(4, Viewmodel);
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            // Bit 0x10 appears in every model mask, so a new model re-reads all twelve observables
            // and re-registers each slot on the new model's fields.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    public void setHandler(ProfileClickHandler Handler) {
        // Only the reference is stored; the listener objects are updated on the next
        // executeBindings pass, which checks mask 0x3000.
        this.mHandler = Handler;
        synchronized(this) {
            mDirtyFlags |= 0x1000L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number given to updateRegistration in executeBindings. A true
        // result means a bit was set and a rebind is wanted; an unknown slot returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewmodelNickName((ObservableField<String>) object, fieldId);
            case 1 :
                return onChangeViewmodelIsOpenCash((ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeViewmodelPhoneBindingStatus((ObservableField<String>) object, fieldId);
            case 3 :
                return onChangeViewmodelIdentityStatus((ObservableBoolean) object, fieldId);
            case 4 :
                return onChangeViewmodel((ProfileViewModel) object, fieldId);
            case 5 :
                return onChangeViewmodelMShowOtherLL((ObservableBoolean) object, fieldId);
            case 6 :
                return onChangeViewmodelTvLowStatus((ObservableBoolean) object, fieldId);
            case 7 :
                return onChangeViewmodelRealNameBindingStatus((ObservableField<String>) object, fieldId);
            case 8 :
                return onChangeViewmodelBankCardBindingStatus((ObservableField<String>) object, fieldId);
            case 9 :
                return onChangeViewmodelTvMidStatus((ObservableBoolean) object, fieldId);
            case 10 :
                return onChangeViewmodelIdentityString((ObservableField<String>) object, fieldId);
            case 11 :
                return onChangeViewmodelTvHighStatus((ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewmodelNickName(ObservableField<String> ViewmodelNickName, int fieldId) {
        // Only fieldId 0 counts as a change here; any other id returns false, so no bit is set and
        // no rebind follows. The eleven handlers below work the same way, each setting the bit for
        // its own slot.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeViewmodelIsOpenCash(ObservableBoolean ViewmodelIsOpenCash, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        // Slot 1, isOpenCash; bit 0x2 drives both layoutOpenCash and
                        // layoutBankCard visibility.
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeViewmodelPhoneBindingStatus(ObservableField<String> ViewmodelPhoneBindingStatus, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeViewmodelIdentityStatus(ObservableBoolean ViewmodelIdentityStatus, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        // Slot 3, identityStatus; bit 0x8 drives layoutIdentity visibility.
                        mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeViewmodel(ProfileViewModel Viewmodel, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        // Slot 4 is the model object; a whole-model change marks every
                        // model-driven view dirty.
                        mDirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeViewmodelMShowOtherLL(ObservableBoolean ViewmodelMShowOtherLL, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        // Slot 5, mShowOtherLL; bit 0x20 drives layoutOtherInfo visibility.
                        mDirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeViewmodelTvLowStatus(ObservableBoolean ViewmodelTvLowStatus, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x40L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeViewmodelRealNameBindingStatus(ObservableField<String> ViewmodelRealNameBindingStatus, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x80L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeViewmodelBankCardBindingStatus(ObservableField<String> ViewmodelBankCardBindingStatus, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x100L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeViewmodelTvMidStatus(ObservableBoolean ViewmodelTvMidStatus, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x200L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeViewmodelIdentityString(ObservableField<String> ViewmodelIdentityString, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x400L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeViewmodelTvHighStatus(ObservableBoolean ViewmodelTvHighStatus, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        // Slot 11, tvHighStatus; bit 0x800 feeds three outputs at once: a text
                        // color and two visibilities.
                        mDirtyFlags |= 0x800L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Works on a local copy so that changes arriving while views are updated set new bits for
        // the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Cleared in the same lock as the read, so no bit can be set between the copy and the
            // reset.
            mDirtyFlags = 0;
        }
        java.lang.String viewmodelNickNameGet = null;
        // Read once so the whole pass uses one handler and one model even if a setter runs
        // meanwhile.
        ProfileClickHandler handler = mHandler;
        ProfileViewModel viewmodel = mViewmodel;
        // Defaults stand for a missing model: null text, 0 for colors, and visibilities computed
        // from false.
        int viewmodelIsOpenCashViewVISIBLEViewGONE = 0;
        android.view.View.OnClickListener handlerOnClickAndroidViewViewOnClickListener = null;
        java.lang.String viewmodelIdentityStringGet = null;
        java.lang.String viewmodelRealNameBindingStatusGet = null;
        int viewmodelMShowOtherLLViewVISIBLEViewGONE = 0;
        int viewmodelTvHighStatusColorGreenColorRed = 0;
        int viewmodelTvHighStatusViewVISIBLEViewINVISIBLE = 0;
        java.lang.String viewmodelBankCardBindingStatusGet = null;
        int viewmodelTvLowStatusViewVISIBLEViewGONE = 0;
        int viewmodelIdentityStatusViewVISIBLEViewGONE = 0;
        int viewmodelTvMidStatusViewVISIBLEViewGONE = 0;
        int viewmodelTvHighStatusViewVISIBLEViewGONE = 0;
        java.lang.String viewmodelPhoneBindingStatusGet = null;

        // 0x3000 is the handler bit plus the full-refresh bit.
        if ((dirtyFlags & 0x3000L) != 0) {

                // A null handler leaves the local listener null, and the views below then get a
                // null click listener, which removes any earlier one.
                if (handler != null) {
                    // read handler::onClick
                    handlerOnClickAndroidViewViewOnClickListener = (((mHandlerOnClickAndroidViewViewOnClickListener == null) ? (mHandlerOnClickAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mHandlerOnClickAndroidViewViewOnClickListener).setValue(handler));
                }
        }
        // 0x2fff covers the full-refresh bit and all twelve observable-slot bits, so a change that
        // only touches the handler skips every model read.
        if ((dirtyFlags & 0x2fffL) != 0) {


                // 0x2011 is full refresh, model and nickName. For example, a nickName change sets
                // only 0x1; 0x1 AND 0x2011 is non-zero, so this block and the tvNickName update
                // run, while the phone mask 0x2014 gives zero and is skipped.
                if ((dirtyFlags & 0x2011L) != 0) {
                        ObservableField<String> viewmodelNickName = null;

                        if (viewmodel != null) {
                            // read viewmodel.nickName
                            viewmodelNickName = viewmodel.nickName;
                        }
                        // Re-registering each pass moves the listener onto the current model's
                        // field; a model with a different nickName object would otherwise keep
                        // reporting changes from the old one.
                        updateRegistration(0, viewmodelNickName);


                        if (viewmodelNickName != null) {
                            // read viewmodel.nickName.get()
                            viewmodelNickNameGet = viewmodelNickName.get();
                        }
                }
                if ((dirtyFlags & 0x2012L) != 0) {
                        ObservableBoolean viewmodelIsOpenCash = null;
                        // Stays false when the model or its field is null, so both layouts
                        // governed by isOpenCash become GONE.
                        boolean viewmodelIsOpenCashGet = false;

                        if (viewmodel != null) {
                            // read viewmodel.isOpenCash
                            viewmodelIsOpenCash = viewmodel.isOpenCash;
                        }
                        // Registers slot 1 so later changes to isOpenCash arrive through
                        // onChangeViewmodelIsOpenCash.
                        updateRegistration(1, viewmodelIsOpenCash);


                        if (viewmodelIsOpenCash != null) {
                            // read viewmodel.isOpenCash.get()
                            viewmodelIsOpenCashGet = viewmodelIsOpenCash.get();
                        }
                    if ((dirtyFlags & 0x2012L) != 0) {
                        if (viewmodelIsOpenCashGet) {
                            dirtyFlags |= 0x200000L;
                        }
                        else {
                            dirtyFlags |= 0x100000L;
                        }
                    }
                    // read viewmodel.isOpenCash.get() ? View.VISIBLE : View.GONE
                    viewmodelIsOpenCashViewVISIBLEViewGONE = ((viewmodelIsOpenCashGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }
                // 0x2014 is full refresh, model and phoneBindingStatus.
                if ((dirtyFlags & 0x2014L) != 0) {
                        ObservableField<String> viewmodelPhoneBindingStatus = null;

                        if (viewmodel != null) {
                            // read viewmodel.phoneBindingStatus
                            viewmodelPhoneBindingStatus = viewmodel.phoneBindingStatus;
                        }
                        updateRegistration(2, viewmodelPhoneBindingStatus);


                        if (viewmodelPhoneBindingStatus != null) {
                            // read viewmodel.phoneBindingStatus.get()
                            viewmodelPhoneBindingStatusGet = viewmodelPhoneBindingStatus.get();
                        }
                }
                // 0x2018 is full refresh, model and identityStatus; false or a missing model hides
                // layoutIdentity with GONE.
                if ((dirtyFlags & 0x2018L) != 0) {
                        ObservableBoolean viewmodelIdentityStatus = null;
                        boolean viewmodelIdentityStatusGet = false;

                        if (viewmodel != null) {
                            // read viewmodel.identityStatus
                            viewmodelIdentityStatus = viewmodel.identityStatus;
                        }
                        updateRegistration(3, viewmodelIdentityStatus);


                        if (viewmodelIdentityStatus != null) {
                            // read viewmodel.identityStatus.get()
                            viewmodelIdentityStatusGet = viewmodelIdentityStatus.get();
                        }
                    if ((dirtyFlags & 0x2018L) != 0) {
                        if (viewmodelIdentityStatusGet) {
                            dirtyFlags |= 0x8000000L;
                        }
                        else {
                            dirtyFlags |= 0x4000000L;
                        }
                    }
                    // read viewmodel.identityStatus.get() ? View.VISIBLE : View.GONE
                    viewmodelIdentityStatusViewVISIBLEViewGONE = ((viewmodelIdentityStatusGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }
                // 0x2030 is full refresh, model and mShowOtherLL.
                if ((dirtyFlags & 0x2030L) != 0) {
                        ObservableBoolean viewmodelMShowOtherLL = null;
                        boolean viewmodelMShowOtherLLGet = false;

                        if (viewmodel != null) {
                            // read viewmodel.mShowOtherLL
                            viewmodelMShowOtherLL = viewmodel.mShowOtherLL;
                        }
                        updateRegistration(5, viewmodelMShowOtherLL);


                        if (viewmodelMShowOtherLL != null) {
                            // read viewmodel.mShowOtherLL.get()
                            viewmodelMShowOtherLLGet = viewmodelMShowOtherLL.get();
                        }
                    if ((dirtyFlags & 0x2030L) != 0) {
                        if (viewmodelMShowOtherLLGet) {
                            dirtyFlags |= 0x80000L;
                        }
                        else {
                            dirtyFlags |= 0x40000L;
                        }
                    }
                    // read viewmodel.mShowOtherLL.get() ? View.VISIBLE : View.GONE
                    viewmodelMShowOtherLLViewVISIBLEViewGONE = ((viewmodelMShowOtherLLGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }
                // 0x2050 is full refresh, model and tvLowStatus.
                if ((dirtyFlags & 0x2050L) != 0) {
                        ObservableBoolean viewmodelTvLowStatus = null;
                        boolean viewmodelTvLowStatusGet = false;

                        if (viewmodel != null) {
                            // read viewmodel.tvLowStatus
                            viewmodelTvLowStatus = viewmodel.tvLowStatus;
                        }
                        updateRegistration(6, viewmodelTvLowStatus);


                        if (viewmodelTvLowStatus != null) {
                            // read viewmodel.tvLowStatus.get()
                            viewmodelTvLowStatusGet = viewmodelTvLowStatus.get();
                        }
                    if ((dirtyFlags & 0x2050L) != 0) {
                        if (viewmodelTvLowStatusGet) {
                            dirtyFlags |= 0x20000000L;
                        }
                        else {
                            dirtyFlags |= 0x10000000L;
                        }
                    }
                    // read viewmodel.tvLowStatus.get() ? View.VISIBLE : View.GONE
                    viewmodelTvLowStatusViewVISIBLEViewGONE = ((viewmodelTvLowStatusGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }
                // 0x2090 is full refresh, model and realNameBindingStatus.
                if ((dirtyFlags & 0x2090L) != 0) {
                        ObservableField<String> viewmodelRealNameBindingStatus = null;

                        if (viewmodel != null) {
                            // read viewmodel.realNameBindingStatus
                            viewmodelRealNameBindingStatus = viewmodel.realNameBindingStatus;
                        }
                        updateRegistration(7, viewmodelRealNameBindingStatus);


                        if (viewmodelRealNameBindingStatus != null) {
                            // read viewmodel.realNameBindingStatus.get()
                            viewmodelRealNameBindingStatusGet = viewmodelRealNameBindingStatus.get();
                        }
                }
                // 0x2110 is full refresh, model and bankCardBindingStatus.
                if ((dirtyFlags & 0x2110L) != 0) {
                        ObservableField<String> viewmodelBankCardBindingStatus = null;

                        if (viewmodel != null) {
                            // read viewmodel.bankCardBindingStatus
                            viewmodelBankCardBindingStatus = viewmodel.bankCardBindingStatus;
                        }
                        updateRegistration(8, viewmodelBankCardBindingStatus);


                        if (viewmodelBankCardBindingStatus != null) {
                            // read viewmodel.bankCardBindingStatus.get()
                            viewmodelBankCardBindingStatusGet = viewmodelBankCardBindingStatus.get();
                        }
                }
                // 0x2210 is full refresh, model and tvMidStatus.
                if ((dirtyFlags & 0x2210L) != 0) {
                        ObservableBoolean viewmodelTvMidStatus = null;
                        boolean viewmodelTvMidStatusGet = false;

                        if (viewmodel != null) {
                            // read viewmodel.tvMidStatus
                            viewmodelTvMidStatus = viewmodel.tvMidStatus;
                        }
                        updateRegistration(9, viewmodelTvMidStatus);


                        if (viewmodelTvMidStatus != null) {
                            // read viewmodel.tvMidStatus.get()
                            viewmodelTvMidStatusGet = viewmodelTvMidStatus.get();
                        }
                    if ((dirtyFlags & 0x2210L) != 0) {
                        if (viewmodelTvMidStatusGet) {
                            dirtyFlags |= 0x2000000L;
                        }
                        else {
                            dirtyFlags |= 0x1000000L;
                        }
                    }
                    // read viewmodel.tvMidStatus.get() ? View.VISIBLE : View.GONE
                    viewmodelTvMidStatusViewVISIBLEViewGONE = ((viewmodelTvMidStatusGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }
                // 0x2410 is full refresh, model and identityString.
                if ((dirtyFlags & 0x2410L) != 0) {
                        ObservableField<String> viewmodelIdentityString = null;

                        if (viewmodel != null) {
                            // read viewmodel.identityString
                            viewmodelIdentityString = viewmodel.identityString;
                        }
                        updateRegistration(10, viewmodelIdentityString);


                        if (viewmodelIdentityString != null) {
                            // read viewmodel.identityString.get()
                            viewmodelIdentityStringGet = viewmodelIdentityString.get();
                        }
                }
                // 0x2810 is full refresh, model and tvHighStatus.
                if ((dirtyFlags & 0x2810L) != 0) {
                        ObservableBoolean viewmodelTvHighStatus = null;
                        boolean viewmodelTvHighStatusGet = false;

                        if (viewmodel != null) {
                            // read viewmodel.tvHighStatus
                            viewmodelTvHighStatus = viewmodel.tvHighStatus;
                        }
                        updateRegistration(11, viewmodelTvHighStatus);


                        if (viewmodelTvHighStatus != null) {
                            // read viewmodel.tvHighStatus.get()
                            viewmodelTvHighStatusGet = viewmodelTvHighStatus.get();
                        }
                    // One boolean yields three values: green or red for tvIdentityValue's text
                    // color, VISIBLE or INVISIBLE for tvHighStatus, and VISIBLE or GONE for
                    // tvHighHint. The colors are looked up through tvIdentityValue's resources.
                    if ((dirtyFlags & 0x2810L) != 0) {
                        if (viewmodelTvHighStatusGet) {
                            dirtyFlags |= 0x8000L;
                                dirtyFlags |= 0x20000L;
                                dirtyFlags |= 0x800000L;
                        }
                        else {
                            dirtyFlags |= 0x4000L;
                                dirtyFlags |= 0x10000L;
                                dirtyFlags |= 0x400000L;
                        }
                    }
                    // read viewmodel.tvHighStatus.get() ? @color/color_green : @color/color_red
                    viewmodelTvHighStatusColorGreenColorRed = ((viewmodelTvHighStatusGet) ? (getColorFromResource(tvIdentityValue, R.color.color_green)) : (getColorFromResource(tvIdentityValue, R.color.color_red)));
                    // read viewmodel.tvHighStatus.get() ? View.VISIBLE : View.INVISIBLE
                    viewmodelTvHighStatusViewVISIBLEViewINVISIBLE = ((viewmodelTvHighStatusGet) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
                    // read viewmodel.tvHighStatus.get() ? View.VISIBLE : View.GONE
                    viewmodelTvHighStatusViewVISIBLEViewGONE = ((viewmodelTvHighStatusGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }
        }
        // All ten clickable views share one listener, so the handler must tell them apart by the
        // View passed to onClick.
        if ((dirtyFlags & 0x3000L) != 0) {

            this.layoutIdentity.setOnClickListener(handlerOnClickAndroidViewViewOnClickListener);
            this.layoutOpenCash.setOnClickListener(handlerOnClickAndroidViewViewOnClickListener);
            this.button.setOnClickListener(handlerOnClickAndroidViewViewOnClickListener);
            this.layoutAccount.setOnClickListener(handlerOnClickAndroidViewViewOnClickListener);
            this.layoutClickable.setOnClickListener(handlerOnClickAndroidViewViewOnClickListener);
            this.layoutNickName.setOnClickListener(handlerOnClickAndroidViewViewOnClickListener);
            this.layoutPhone.setOnClickListener(handlerOnClickAndroidViewViewOnClickListener);
            this.layoutRealName.setOnClickListener(handlerOnClickAndroidViewViewOnClickListener);
            this.layoutBankCard.setOnClickListener(handlerOnClickAndroidViewViewOnClickListener);
            this.layoutSignature.setOnClickListener(handlerOnClickAndroidViewViewOnClickListener);
        }
        // The view updates below reuse the same masks as the read blocks above, so a view is
        // written only when its value was recomputed in this pass.
        if ((dirtyFlags & 0x2018L) != 0) {

            this.layoutIdentity.setVisibility(viewmodelIdentityStatusViewVISIBLEViewGONE);
        }
        // One flag controls both rows: when isOpenCash is false, layoutOpenCash and layoutBankCard
        // are removed from layout together.
        if ((dirtyFlags & 0x2012L) != 0) {

            this.layoutOpenCash.setVisibility(viewmodelIsOpenCashViewVISIBLEViewGONE);
            this.layoutBankCard.setVisibility(viewmodelIsOpenCashViewVISIBLEViewGONE);
        }
        // Shows or removes layoutOtherInfo from the value read from mShowOtherLL.
        if ((dirtyFlags & 0x2030L) != 0) {

            this.layoutOtherInfo.setVisibility(viewmodelMShowOtherLLViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x2110L) != 0) {

            TextViewBindingAdapter.setText(this.tvBankCardStatus, viewmodelBankCardBindingStatusGet);
        }
        // tvHighStatus uses INVISIBLE and keeps its space in the layout, while tvHighHint uses
        // GONE and gives its space up; the text color change applies to tvIdentityValue.
        if ((dirtyFlags & 0x2810L) != 0) {

            this.tvHighStatus.setVisibility(viewmodelTvHighStatusViewVISIBLEViewINVISIBLE);
            this.tvHighHint.setVisibility(viewmodelTvHighStatusViewVISIBLEViewGONE);
            this.tvIdentityValue.setTextColor(viewmodelTvHighStatusColorGreenColorRed);
        }
        if ((dirtyFlags & 0x2410L) != 0) {

            TextViewBindingAdapter.setText(this.tvIdentityString, viewmodelIdentityStringGet);
        }
        // tvLowStatus and tvMidStatus below each follow their own boolean independently, so
        // several of the three status labels can show at once.
        if ((dirtyFlags & 0x2050L) != 0) {

            this.tvLowStatus.setVisibility(viewmodelTvLowStatusViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x2210L) != 0) {

            this.tvMidStatus.setVisibility(viewmodelTvMidStatusViewVISIBLEViewGONE);
        }
        // With no model the text is set to null, clearing any earlier nickName.
        if ((dirtyFlags & 0x2011L) != 0) {

            TextViewBindingAdapter.setText(this.tvNickName, viewmodelNickNameGet);
        }
        if ((dirtyFlags & 0x2014L) != 0) {

            TextViewBindingAdapter.setText(this.tvPhoneStatus, viewmodelPhoneBindingStatusGet);
        }
        if ((dirtyFlags & 0x2090L) != 0) {

            TextViewBindingAdapter.setText(this.tvRealNameStatus, viewmodelRealNameBindingStatusGet);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        /**
         * The handler this listener forwards to; it is replaced on each rebind with a non-null
         * handler.
         */
        private ProfileClickHandler value;
        public OnClickListenerImpl setValue(ProfileClickHandler value) {
            this.value = value;
            // Returning null for a null handler lets the caller pass the result straight to
            // setOnClickListener and clear the listener; the caller above only calls this with a
            // non-null handler.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Only reached through an installed listener, which setValue hands out only after
            // storing a non-null handler.
            this.value.onClick(arg0);
        }
    }

    public ProfileViewModel getViewmodel() {
        return mViewmodel;
    }
    public ProfileClickHandler getHandler() {
        return mHandler;
    }
    /**
     * Uses the process-wide default binding component; the overload below takes an explicit one.
     */
    public static ActivityProfileBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ActivityProfileBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the profile layout and creates this binding through bind, so
        // the tag check in bind applies here too.
        return (ActivityProfileBinding)DataBindingUtil.<ActivityProfileBinding>inflate(inflater, R.layout.activity_profile, root, attachToRoot, bindingComponent);
    }
    public static ActivityProfileBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static ActivityProfileBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and no attachment, so layout parameters from a parent are not
        // applied to the root.
        return bind(inflater.inflate(R.layout.activity_profile, null, false), bindingComponent);
    }
    public static ActivityProfileBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ActivityProfileBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root view of the profile layout carries this tag; any other view, such as one from a
        // different layout, fails here before mapBindings could cast views from the wrong slots.
        if (!"layout/activity_profile_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        // The constructor maps the views, clears their tags and schedules the first full binding
        // pass.
        return new ActivityProfileBinding(bindingComponent, view);
    }

}
