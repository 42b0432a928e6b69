package com.talrivex.magnifier;

/**
 * Ids of the data binding variables, as the binding classes pass them to setVariable and
 * notifyPropertyChanged (sorted by name, 0 is "all properties").
 */
public class BR {
    public static final int _all = 0;
    public static final int clickhandler = 1;
    public static final int handler = 2;
    public static final int viewmodel = 3;
}
