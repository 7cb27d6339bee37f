/*
 * Contract for dialogs that can be shown, dismissed and asked whether they are showing.
 */
package com.evrabex.read.dialog;

public interface BaseDialog {
    void show();
    void dismiss();
    Boolean isShow();
}
