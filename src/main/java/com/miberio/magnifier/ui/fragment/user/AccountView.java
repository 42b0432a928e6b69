/*
 * Marker view type for the account page; adds nothing to BaseView.
 */
package com.miberio.magnifier.ui.fragment.user;

import com.wenen.miberio.lib_xandroid.ui.BaseView;

public interface AccountView extends BaseView {
}
