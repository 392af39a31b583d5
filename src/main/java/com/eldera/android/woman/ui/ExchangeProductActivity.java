/*
 * Shows one product and exchanges it for points. onCreate loads the logged-in user from UserDAO
 * and requests product/info. The OK button shows a loading dialog and requests product/exchange
 * through the same signed helper. A successful exchange stores the server's remaining point
 * balance on the local user before closing the page.
 */
package com.eldera.android.woman.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.eldera.android.woman.db.UserDAO;
import com.eldera.android.woman.help.AnalysisJsonUtil;
import com.eldera.android.woman.help.BaseActivity;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.help.MD5;
import com.eldera.android.woman.help.NetUtil;
import com.eldera.android.woman.help.Options;
import com.eldera.android.woman.model.Product;
import com.eldera.android.woman.model.User;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换商品：extra product_id，显示商品，用积分兑换
 */
public class ExchangeProductActivity extends BaseActivity {

	private TextView name, point, content;
	private ImageView cover;
	private String product_id;
	private UserDAO dao;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_product);
		product_id = getIntent().getStringExtra("product_id");
		dao = new UserDAO(getApplicationContext());
		user = dao.findByAll();
		init();
		httpRequest("product/info", infoListener);
	}

	@Override
	public void initLayout() {
		name = (TextView) findViewById(R.id.exchange_name);
		point = (TextView) findViewById(R.id.exchange_point);
		content = (TextView) findViewById(R.id.exchange_content);
		cover = (ImageView) findViewById(R.id.exchange_cover);
	}

	@Override
	public void initListener() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.exchange_ok_btn).setOnClickListener(this);
	}

	/**
	 * Both endpoints take the same parameters. tou is the endpoint path and also starts the signed
	 * string, followed by product_id, time and uid in alphabetical order and then the key.
	 */
	private void httpRequest(String tou, Response.Listener<String> listener) {
		if (NetUtil.getAPNType(getApplicationContext()) != NetUtil.NO_NETWORK) {
			String time = GbbHelpClass.setTime(GbbHelpClass.getTime());
			String sign = tou + "product_id=" + product_id + "&time=" + time + "&uid=" + user.getId() + "YOUR_SIGN_KEY";
			String path = AnalysisJsonUtil.httpUrl + "/" + tou + "?uid=" + user.getId() + "&sign=" + MD5.getMD5(sign)
					+ "&time=" + time + "&product_id=" + product_id;
			RequestQueue mQueue = Volley.newRequestQueue(getApplicationContext());
			mQueue.add(new StringRequest(path, listener, errorListener));
		} else {
			ShowToast("请检查网络!");
		}
	}

	Response.Listener<String> infoListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String s) {
			// No loading dialog is shown for this request, so nothing is dismissed here.
			Product product = AnalysisJsonUtil.analysisProductInfo(s);
			name.setText(product.getName());
			point.setText(product.getPoint() + "积分");
			content.setText(product.getContent());
			ImageLoader.getInstance().displayImage(product.getCover(), cover, Options.getListOptions());
		}
	};

	/**
	 * 兑换成功时服务器返回剩下的积分
	 */
	Response.Listener<String> exchangeListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String s) {
			if (dlg != null) {
				dlg.dismiss();
			}
			try {
				JSONObject obj = new JSONObject(s);
				// An error of "0" means success, and point holds the new balance, saved through
				// dao.updateUser so the stored user matches the server.
				if (obj.getString("error").equals("0")) {
					user.setPoint(obj.getString("point"));
					dao.updateUser(user);
					ShowToast("兑换成功!");
					backAnimActivity();
				} else {
					ShowToast(obj.getString("errorMessage"));
				}
			} catch (JSONException e) {
				// This also covers a success reply that lacks point, since getString throws when a
				// key is absent.
				ShowToast("兑换失败!");
			}
		}
	};

	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			// Shared by both requests; the info request shows no dialog, which is why dlg is
			// checked before dismissing.
			if (dlg != null) {
				dlg.dismiss();
			}
			ShowToast("请求失败!");
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			backAnimActivity();
			break;
		case R.id.exchange_ok_btn:
			showLoadingDialog(this);
			httpRequest("product/exchange", exchangeListener);
			break;
		}
	}
}
