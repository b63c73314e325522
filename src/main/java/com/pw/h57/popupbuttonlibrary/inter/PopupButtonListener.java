/*
 * Callback contract with one hook for showing and one for hiding.
 */
package com.pw.h57.popupbuttonlibrary.inter;

public interface PopupButtonListener {
    void onShow();
    void onHide();
}
