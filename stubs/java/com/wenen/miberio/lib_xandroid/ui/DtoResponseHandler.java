package com.wenen.miberio.lib_xandroid.ui;

/**
 * Stand-in for lib_xandroid (an outside library no registry serves): another name the library
 * gives the BaseView contract.
 */
public interface DtoResponseHandler extends BaseView {
}
