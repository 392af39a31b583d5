/*
 * Callback interface that receives a toggle's new on or off state whenever it changes.
 */
package com.eldera.android.woman.view;

public interface OnToggleStateChangedListener {
	public void onToggleStateChanged(boolean state) ;
}
