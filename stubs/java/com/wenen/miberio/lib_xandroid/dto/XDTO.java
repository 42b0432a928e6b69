package com.wenen.miberio.lib_xandroid.dto;

import java.io.Serializable;

/**
 * Stand-in for the lib_xandroid base reply type (an outside library no registry serves): the
 * common supertype of the server replies the view layer receives in onResponse.
 */
public class XDTO implements Serializable {
}
