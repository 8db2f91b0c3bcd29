/*
 * Stand-in for the kongzue dialog library's menu listener (the library is not served by any registry).
 */
package com.kongzue.dialog.interfaces;

public interface OnMenuItemClickListener {
    void onClick(String text, int index);
}
