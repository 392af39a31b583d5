/*
 * Keeps isVisible in step with the pager's visibility hint and calls lazyLoad whenever the
 * fragment turns visible. A pager can send the hint before onCreate, so onCreate reads the hint
 * back instead of assuming a value.
 */
package com.eldera.android.woman.help;

import android.os.Bundle;

/**
 * Fragment that loads its data only once it is shown: a pager reports that through
 * setUserVisibleHint, and the subclass's lazyLoad then runs (it also checks that its views are
 * ready).
 */
public abstract class LazyFragment extends FragmentBase {

	/** Fragment当前状态是否可见 */
	protected boolean isVisible;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Outside a pager no hint is ever given and the default (visible) holds.
		isVisible = getUserVisibleHint();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = isVisibleToUser;
		// lazyLoad runs on every change to visible, not only the first, so a subclass must guard
		// against loading twice.
		if (isVisibleToUser) {
			lazyLoad();
		}
	}

	/**
	 * 延迟加载: called when the fragment becomes visible.
	 */
	protected abstract void lazyLoad();
}
