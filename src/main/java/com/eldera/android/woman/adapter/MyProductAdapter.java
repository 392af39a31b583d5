/*
 * Shows Product entries as rows with a wide cover image, a progress bar during download, name,
 * price, point cost and an exchange button. The constructor loads the current User once through
 * UserDAO. Each button compares that user's points with the product's cost, then either opens
 * ExchangeProductActivity or shows a toast. ImageLoader callbacks switch the visibility of the
 * cover image and the progress bar while the cover loads. The Activity is kept in a static field,
 * so every instance uses whichever Activity was passed to the most recently built adapter.
 */
package com.eldera.android.woman.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.eldera.android.woman.db.UserDAO;
import com.eldera.android.woman.help.ActivityAnimator;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.help.Options;
import com.eldera.android.woman.model.Product;
import com.eldera.android.woman.model.User;
import com.eldera.android.woman.ui.ExchangeProductActivity;
import com.eldera.android.woman.ui.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

@SuppressLint("NewApi") 
public class MyProductAdapter extends BaseAdapter {

	private static Activity context = null;
	private ArrayList<Product> products = null; 
	private int w = 0;
	protected ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	/**
	 * Snapshot taken at construction. Point changes made later are not seen until a new adapter is
	 * built.
	 */
	private User user = null;
	
	public class ViewHolder{
		ImageView image;
		ProgressBar pro;
		TextView name;
		TextView price;
		TextView point;
		TextView exchangeBtn;
	}

	public MyProductAdapter(Activity context, ArrayList<Product> products) {
		super();
		MyProductAdapter.context = context;
		this.products = products;
		// Full screen width: cover images are this wide and two fifths as tall.
		this.w = GbbHelpClass.getWidth(context);
		this.imageLoader = ImageLoader.getInstance();
		this.options = Options.getListOptions();
		this.user = new UserDAO(context).findByAll();
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Product product = products.get(position);
		// Final so that the anonymous listeners below can reach this row's views.
		final ViewHolder holder; 
		if(convertView == null){
			convertView = LayoutInflater.from(MyProductAdapter.context).inflate(R.layout.item_product, null); 
			holder = new ViewHolder();
			// For a width of 1080 the cover is 1080 by 432; the integer math rounds down.
			RelativeLayout.LayoutParams vp = new RelativeLayout.LayoutParams(w, w*2/5);
			holder.image = (ImageView) convertView.findViewById(R.id.product_image);
			holder.image.setLayoutParams(vp);
			holder.pro = (ProgressBar) convertView.findViewById(R.id.pro);
			holder.name = (TextView) convertView.findViewById(R.id.product_name);
			holder.price = (TextView) convertView.findViewById(R.id.product_price);
			holder.point = (TextView) convertView.findViewById(R.id.product_point);
			holder.exchangeBtn = (TextView) convertView.findViewById(R.id.exchange_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.name.setText(product.getName());
		// Point cost and price are shown with fixed suffixes appended.
		holder.point.setText(product.getPoint()+"积分");
		holder.price.setText(product.getPrice()+"元");
		try {
			imageLoader.displayImage(product.getCover(), holder.image, options, new ImageLoadingListener(){

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
					// Completion shows the image and removes the bar with GONE. Failure also shows
					// the image but leaves the bar INVISIBLE, so its space stays reserved.
					holder.image.setVisibility(View.VISIBLE);
					holder.pro.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
					holder.image.setVisibility(View.VISIBLE);
					holder.pro.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					// When a load starts, the image is hidden and the bar shown, so the bar stands
					// in until a callback swaps them back.
					holder.image.setVisibility(View.INVISIBLE);
					holder.pro.setVisibility(View.VISIBLE);
				}},new ImageLoadingProgressListener(){

				@Override
				public void onProgressUpdate(String imageUri, View view, int current,int total) {
					// The max is reset on every update to the total the loader reports, so the bar
					// tracks current out of total.
					holder.pro.setMax(total);
			        holder.pro.setProgress(current);
				}});
		} catch (OutOfMemoryError e) {
			
		}
		
		holder.exchangeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both point strings are parsed as ints. A user with fewer points than the cost
				// only sees a toast, and nothing opens.
				if(Integer.parseInt(user.getPoint()) < Integer.parseInt(product.getPoint())){
					Toast.makeText(context, "积分不够!", Toast.LENGTH_LONG).show();
				} else {
					Intent i = new Intent(context,ExchangeProductActivity.class);
					// Only the product id is passed to the exchange screen.
					i.putExtra("product_id", product.getId());
					context.startActivity(i);
					ActivityAnimator anim = new ActivityAnimator();
					Method method;
					// transition animation is looked up by name
					try {
						method = anim.getClass().getMethod("stackAnimation",new Class[] { Activity.class });
						// Runs after startActivity; failures are only printed, so the exchange
						// screen still opens.
						method.invoke(anim, context);
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					} catch (Exception ex){
						ex.printStackTrace();
					}
				}
			}
		});
		
		return convertView;
	}

}
