/*
 * Single callback that reports a header click with an integer tag, an object and a source string.
 */
package com.zalvaren.listener;

public interface OnHeaderClickListener {

    void onHeaderClick(int isCheckedTag, Object listObject, String from);
}
