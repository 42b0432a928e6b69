package com.wenen.miberio.lib_xandroid.ui;

import com.wenen.miberio.lib_xandroid.dto.XDTO;

/**
 * Stand-in for the lib_xandroid view contract (an outside library no registry serves): the view a
 * view model hands its parsed replies and errors to.
 */
public interface BaseView extends ErrorCallback {

    <SV extends XDTO> SV onResponse(SV dto);
}
