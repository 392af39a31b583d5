/*
 * Fetches the product list from the server with Volley and shows it through MyProductAdapter.
 * onCreate reads the user id once. Each onResume sends a fresh GET to product/all carrying that
 * uid, a time value, and an MD5 sign built from both. A successful reply is parsed into Product
 * objects and replaces the list adapter. A failed reply, or no network, only shows a toast and
 * leaves the current list on screen.
 */
package com.eldera.android.woman.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.eldera.android.woman.adapter.MyProductAdapter;
import com.eldera.android.woman.db.UserDAO;
import com.eldera.android.woman.help.AnalysisJsonUtil;
import com.eldera.android.woman.help.BaseActivity;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.help.MD5;
import com.eldera.android.woman.help.NetUtil;
import com.eldera.android.woman.model.Product;

import java.util.ArrayList;

/**
 * 积分商城：服务器上的商品，积分够时可兑换
 */
public class ProductStoreActivity extends BaseActivity {

	private ListView listView;
	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_store);
		// onCreate runs before onResume, so uid is always set before the first request is built.
		uid = new UserDAO(getApplicationContext()).findByAll().getId();
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 兑换后积分变了，回来时重新加载
		productHttpRequest();
	}

	@Override
	public void initLayout() {
		listView = (ListView) findViewById(R.id.product_list);
	}

	@Override
	public void initListener() {
		findViewById(R.id.back_btn).setOnClickListener(this);
	}

	private void productHttpRequest() {
		if (NetUtil.getAPNType(getApplicationContext()) != NetUtil.NO_NETWORK) {
			// The same time string goes into both the signed text and the query, so it is computed
			// once.
			String time = GbbHelpClass.setTime(GbbHelpClass.getTime());
			// The endpoint name, the time and uid pairs, and a fixed key are joined with no
			// separators. Changing any part or its order changes the resulting digest.
			String sign = "product/all" + "time=" + time + "&uid=" + uid + "YOUR_SIGN_KEY";
			String path = AnalysisJsonUtil.httpUrl + "/product/all" + "?uid=" + uid + "&sign=" + MD5.getMD5(sign)
					+ "&time=" + time;
			// Every call creates its own request queue, so each resume makes a new one.
			RequestQueue mQueue = Volley.newRequestQueue(getApplicationContext());
			mQueue.add(new StringRequest(path, productListener, errorListener));
		} else {
			// With no network, no request is sent and the old adapter stays.
			ShowToast("请检查网络!");
		}
	}

	Response.Listener<String> productListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String s) {
			ArrayList<Product> products = AnalysisJsonUtil.analysisProduct(s);
			// Volley delivers responses on the main thread, so the list can be set here directly.
			listView.setAdapter(new MyProductAdapter(ProductStoreActivity.this, products));
		}
	};

	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			// On failure the list keeps whatever it showed before.
			ShowToast("加载失败!");
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn) {
			backAnimActivity();
		}
	}
}
