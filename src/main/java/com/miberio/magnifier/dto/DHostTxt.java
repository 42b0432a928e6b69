/*
 * Holds two public String fields, domain and protocal, with no accessors; both start null.
 */
package com.miberio.magnifier.dto;

import com.wenen.miberio.lib_xandroid.dto.XDTO;

public class DHostTxt extends XDTO {
    public String domain;
    public String protocal;
}
