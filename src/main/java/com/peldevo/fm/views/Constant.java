/*
 * Holds the dialog style resource, a mutable static set to QMUI_Dialog.
 */
package com.peldevo.fm.views;

public class Constant {
    public static int mCurrentDialogStyle = com.qmuiteam.qmui.R.style.QMUI_Dialog;
}
