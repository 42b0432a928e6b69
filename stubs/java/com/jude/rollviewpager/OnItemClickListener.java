package com.jude.rollviewpager;

/** Stand-in for com.jude:rollviewpager (not served by any registry): a page of the banner was tapped. */
public interface OnItemClickListener {
    void onItemClick(int position);
}
