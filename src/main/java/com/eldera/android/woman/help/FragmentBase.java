/*
 * Base class for the app's fragments, with shared UI helpers: a single reused toast, an info log,
 * a loading dialog kept in dlg, and starting an activity followed by the stack transition. The
 * toast and the animated start return early when the fragment is detached, because getActivity is
 * then null.
 */
package com.eldera.android.woman.help;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.eldera.android.woman.ui.R;

import java.lang.reflect.Method;

/**
 * Fragment基类: toast, log, loading dialog and the animated start, as BaseActivity offers them to
 * activities.
 */
public abstract class FragmentBase extends Fragment {

	/**
	 * One toast per fragment, reused so that rapid messages replace its text instead of queuing.
	 */
	Toast mToast;

	public AlertDialog dlg = null;

	/** Cancels every request still in the queue, so no answer reaches a fragment that has gone. */
	protected static void cancelAll(RequestQueue queue) {
		queue.cancelAll(new RequestQueue.RequestFilter() {
			public boolean apply(Request<?> request) {
				return true;
			}
		});
	}

	public void ShowToast(final String text) {
		final Activity activity = getActivity();
		if (activity == null || TextUtils.isEmpty(text)) {
			return;
		}
		// Posted to the UI thread, so callers on any thread can use it.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mToast == null) {
					mToast = Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_LONG);
				} else {
					mToast.setText(text);
				}
				mToast.show();
			}
		});
	}

	public void ShowLog(String msg) {
		Log.i("LOL_LOG", msg);
	}

	/**
	 * 显示LoadingDialog
	 */
	public void showLoadingDialog(Context mContext) {
		try {
			LinearLayout rlay = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.loading, null);
			// dlg holds the latest dialog so the caller can dismiss it; a second call overwrites
			// the reference.
			dlg = new AlertDialog.Builder(mContext).create();
			dlg.show();
			dlg.getWindow().setContentView(rlay);
		} catch (Exception e) {}
	}

	/**
	 * 启动动画
	 */
	public void startAnimActivity(Class<?> cla) {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		Intent in = new Intent(activity, cla);
		startActivity(in);

		ActivityAnimator activityAnim = new ActivityAnimator();
		try {
			Method method = activityAnim.getClass().getMethod("stackAnimation", Activity.class);
			method.invoke(activityAnim, activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
