/*
 * Builds a discovery screen: it sizes a search field, two tag buttons and a banner pager from the
 * screen dimensions, then sends a signed GET through a Volley queue whose answer fills a tag grid
 * and a banner carousel. The same request runs again on pull-to-refresh and on a
 * "find_refreshList" broadcast, all through httpRequest. Banner state (banners, currentItem, dots,
 * viewPager) is shared by the response listener, the pager adapter, the page listener and a
 * ScrollTask that onStart schedules every five seconds and onStop shuts down. The task only
 * advances currentItem and posts to a main-thread Handler, which moves the pager.
 */
package com.eldera.android.woman.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.baoyz.widget.PullRefreshLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.eldera.android.woman.adapter.MyFindTagAdapter;
import com.eldera.android.woman.db.UserDAO;
import com.eldera.android.woman.help.ActivityAnimator;
import com.eldera.android.woman.help.AnalysisJsonUtil;
import com.eldera.android.woman.help.FragmentBase;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.help.MD5;
import com.eldera.android.woman.help.NetUtil;
import com.eldera.android.woman.help.Options;
import com.eldera.android.woman.model.Banner;
import com.eldera.android.woman.model.Tag;
import com.eldera.android.woman.ui.R;
import com.eldera.android.woman.ui.TagNewListActivity;
import com.eldera.android.woman.ui.TagTypeListActivity;
import com.eldera.android.woman.ui.WebViewActivity;
import com.eldera.android.woman.view.ElasticScrollView;
import com.eldera.android.woman.view.MyGridView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * dlg, showLoadingDialog, ShowToast, startAnimActivity and cancelAll are not declared here, so
 * they come from FragmentBase.
 */
public class FindFragment extends FragmentBase implements View.OnClickListener {
    private View view;
    private DisplayImageOptions options;
    private ArrayList<Tag> tags;
    private FrameLayout frameLayout;
    private LinearLayout top_layout;// 小圆点布局
    private List<View> dots;// 小圆点集合
    private TextView editText;
    private MyGridView gridView;
    private ElasticScrollView scrollView;
    private RequestQueue mQueue;
    private StringRequest stringRequest;
    /**
     * Read once in onCreateView and reused in both the query string and the signed text of every
     * request.
     */
    private String uid = "";
    private String gz_tou = "";
    private int gz_index = 0;
    public ImageButton button;
    public PullRefreshLayout layout = null;
    private MyReceiver receiver;
    /**
     * Replaced by a new adapter on each successful response rather than updated in place.
     */
    private MyFindTagAdapter gridViewAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_find, null);
        // The queue is created per view and handed to cancelAll in onDestroy.
        mQueue = Volley.newRequestQueue(getActivity());

        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("find_refreshList");
        // Registered on the hosting activity, so a broadcast with this action reaches MyReceiver
        // until onDestroy unregisters it.
        getActivity().registerReceiver(receiver, filter);

        imageLoader = ImageLoader.getInstance();
        options = Options.getListOptions();
        uid = new UserDAO(getActivity()).findByAll().getId();

        // Both lists start empty so ScrollTask, which checks banners.size(), has a list to read
        // before the first answer arrives.
        tags = new ArrayList<>();
        banners = new ArrayList<>();

        init(view);
        // The dialog is dismissed by the success listener, the error listener or the offline
        // branch of httpRequest.
        showLoadingDialog(getActivity());
        httpRequest();

        return view;
    }

    private void init(View view) {
        // Example on a 720-pixel-wide screen: gap = 120 and w2 = (720 - 120) / 2 = 300, so each
        // tag button is 300 by 225.
        int gap = GbbHelpClass.getWidth(getActivity()) / 6;
        int w2 = (GbbHelpClass.getWidth(getActivity()) - gap) / 2;

        // 搜索框
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                GbbHelpClass.getHeight(getActivity()) / 15);
        // The height above is a fifteenth of the screen height, e.g. 1280 / 15 = 85 with integer
        // division.
        layoutParams.setMargins(20, 20, 20, 20);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        // LEFT_OF cancel_btn keeps the field from running under the view with that id.
        layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.cancel_btn);
        editText = (TextView) view.findViewById(R.id.content_edit);
        editText.setLayoutParams(layoutParams);
        editText.setOnClickListener(this);

        scrollView = (ElasticScrollView) view.findViewById(R.id.scrollView);
        layout = (PullRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // Offline, httpRequest is skipped, so the spinner must be stopped here; otherwise
                // the listeners stop it.
                if (NetUtil.getAPNType(getActivity()) != NetUtil.NO_NETWORK) {
                    httpRequest();
                } else {
                    layout.setRefreshing(false);
                }
            }
        });
        layout.setRefreshStyle(PullRefreshLayout.STYLE_MATERIAL);

        gridView = (MyGridView) view.findViewById(R.id.tag_list);
        // Both flags true pause image loading while the grid scrolls or flings and resume it when
        // it stops.
        gridView.setOnScrollListener(new PauseOnScrollListener(imageLoader,
                true, true));

        frameLayout = (FrameLayout) view.findViewById(R.id.viewpage_view);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                w2, w2 * 3 / 4);
        LinearLayout new_tag_btn = (LinearLayout) view.findViewById(R.id.new_tag_btn);
        new_tag_btn.setOnClickListener(this);
        new_tag_btn.setLayoutParams(layoutParams2);

        // 所有标签
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(
                w2, w2 * 3 / 4);
        LinearLayout type_btn = (LinearLayout) view.findViewById(R.id.type_btn);
        type_btn.setOnClickListener(this);
        type_btn.setLayoutParams(layoutParams3);

        top_layout = (LinearLayout) view.findViewById(R.id.tishi);
        // 轮播
        w = GbbHelpClass.getWidth(getActivity());
        // Pager height is (w * 3) / 9, so 720 gives 240.
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(w, w * 3 / 9);
        viewPager = (ViewPager) view.findViewById(R.id.vp);
        viewPager.setLayoutParams(params2);
    }

    private void httpRequest() {
        if (NetUtil.getAPNType(getActivity()) != NetUtil.NO_NETWORK) {
            // time and uid must be the same values in the signed text and in the URL, since the
            // MD5 of that text is sent as the sign parameter.
            String time = GbbHelpClass.setTime(GbbHelpClass.getTime());
            String sign = "pages/exploretime=" + time + "&uid=" + uid + "YOUR_SIGN_SECRET";
            String url = AnalysisJsonUtil.httpUrl + "/pages/explore?time=" + time + "&uid=" + uid + "&sign=" + MD5.getMD5(sign);
            stringRequest = new StringRequest(url, listener, errorListener);
            // Volley runs the request off the main thread and delivers the answer to listener or
            // errorListener on the main thread.
            mQueue.add(stringRequest);
        } else {
            // No callback will fire on this path, so the dialog is closed here.
            if (dlg != null) {
                dlg.dismiss();
            }
            ShowToast("请检查网络!");
        }
    }

    Response.Listener<String> listener = new Response.Listener<String>() {
        @Override
        public void onResponse(String json) {
            mQueue.cancelAll(stringRequest);
            if (dlg != null) {
                dlg.dismiss();
            }
            // Stops the spinner whether the request came from a pull or from the broadcast.
            layout.setRefreshing(false);

            // Both lists come from the same body and replace the old ones, so the next ScrollTask
            // tick sees the new banner count.
            banners = AnalysisJsonUtil.analysisFindBanners(json);
            tags = AnalysisJsonUtil.analysisFindTag(json);

            gridViewAdapter = new MyFindTagAdapter(getActivity(), tags);
            gridView.setAdapter(gridViewAdapter);

            // setImageLay is only reached with at least one banner, so dot 0 exists when it is
            // highlighted.
            if (banners.size() > 0) {
                setImageLay();
                frameLayout.setVisibility(View.VISIBLE);
            } else {
                frameLayout.setVisibility(View.GONE);
            }

            // Posted to the main looper so the scroll runs after this callback returns, not in the
            // middle of it.
            new Handler().post(new Runnable() {
                public void run() {
                    scrollView.fullScroll(ElasticScrollView.FOCUS_UP);
                }
            });
        }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e("TAG", error.getMessage(), error);
            try {
                // Any error with a message (a timeout, a lost connection) takes this branch; a null
                // message throws into the catch, which only clears the dialog and the spinner.
                if (!error.getMessage().isEmpty()) {
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    ShowToast("网络不给力!");
                    layout.setRefreshing(false);
                }
            } catch (Exception e) {
                if (dlg != null) {
                    dlg.dismiss();
                }
                layout.setRefreshing(false);
            }
        }
    };

    /**
     * InnerClass 轮播*******************************************************************************
     */

    private ViewPager viewPager;// viewPager控件
    /**
     * Written by the page listener on the main thread and by ScrollTask on the executor thread,
     * and read by handler.
     */
    private int currentItem = 0;// 用于记录当前显示图片的子项
    private ScheduledExecutorService scheduledExecutorService;// 通过该对象实现设置切换图片的动作
    private ArrayList<Banner> banners;
    protected ImageLoader imageLoader = null;
    private int w = 0;

    /**
     * new Handler() takes the looper of the thread that builds the fragment, so setCurrentItem
     * runs there and not on the executor thread.
     */
    private Handler handler = new Handler() {// 接收子线程传过来的数据，实现切换图片操作。
        public void handleMessage(Message msg) {
            viewPager.setCurrentItem(currentItem);
        }
    };

    /**
     * Rebuilds one indicator dot per banner with the first highlighted, then sets a fresh adapter
     * and listener so the dot indices match the current banners.
     */
    public void setImageLay() {
        dots = new ArrayList<>();
        try {
            // Clears the dots from the previous answer before new ones are added; any exception is
            // ignored.
            top_layout.removeAllViews();
        } catch (Exception e) {
        }
        // 底部小圆点
        LinearLayout.LayoutParams pl = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pl.setMargins(5, 0, 5, 0);
        for (int i = 0; i < banners.size(); i++) {
            LinearLayout lay1 = new LinearLayout(getActivity());
            lay1.setLayoutParams(pl);
            // index_dian2 is the highlighted look, the same drawable the page listener gives the
            // selected page.
            if (i == 0) {
                lay1.setBackgroundResource(R.drawable.index_dian2);
            } else {
                lay1.setBackgroundResource(R.drawable.index_dian);
            }
            top_layout.addView(lay1);
            dots.add(lay1);
        }

        viewPager.setAdapter(new MyAdapter());// 设置填充ViewPager页面的适配器
        viewPager.setOnPageChangeListener(new MyPageChangeListener());// 设置一个监听器，当ViewPager中的页面改变时调用
    }

    /**
     * 图片的适配器。
     */
    private class MyAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // The count follows banners at the time of the call, which is why setImageLay sets a
            // new adapter after each answer.
            return banners.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page object is the ImageView itself, as returned by instantiateItem.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View containers, int position, Object obj) {
            ((ViewPager) containers).removeView((View) obj);
        }

        /**
         * 实例化一个页面，也就是载入一个界面
         */
        @Override
        public Object instantiateItem(View containers, final int position) {
            // Image height is w * 4 / 9, so 720 gives 320.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    w, w * 4 / 9);

            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(params);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured when the page is built, so the extras come from the
                    // banner shown on that page.
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("name", banners.get(position).getTitle());
                    intent.putExtra("url", banners.get(position).getUrl());
                    intent.putExtra("image", banners.get(position).getImage());
                    startActivity(intent);
                    ActivityAnimator activityAnim = new ActivityAnimator();
                    try {
                        // stackAnimation is looked up by name with an Activity parameter; a
                        // failure is only printed, after the activity has already started.
                        Method method = activityAnim.getClass().getMethod("stackAnimation", Activity.class);
                        method.invoke(activityAnim, getActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            String photoPath = banners.get(position).getImage();
            try {
                // Catching OutOfMemoryError leaves the page blank instead of ending the app when
                // an image cannot be decoded.
                imageLoader.displayImage(photoPath, imageView, options);
            } catch (OutOfMemoryError e) {
            }

            try {
                ((ViewPager) containers).addView(imageView);
            } catch (Exception e) {
            }
            return imageView;
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the pager saves no state of its own.
            return null;
        }

        @Override
        public void restoreState(Parcelable state,
                                 ClassLoader loader) {
        }

        @Override
        public void startUpdate(View containers) {
        }

        @Override
        public void finishUpdate(View containers) {
        }

    }

    /**
     * 当ViewPager中页面的状态发生改变时调用
     *
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Index of the highlighted dot; it starts at 0 to match the first dot highlighted in
         * setImageLay.
         */
        private int oldPosition = 0;

        public void onPageSelected(int position) {
            // Syncing currentItem makes the timer continue from a swiped page: after a swipe to
            // page 2 of 4, the next tick shows page 3.
            currentItem = position;
            dots.get(oldPosition).setBackgroundResource(R.drawable.index_dian);
            dots.get(position).setBackgroundResource(R.drawable.index_dian2);
            oldPosition = position;
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        public void onPageScrollStateChanged(int arg0) {
        }
    }

    /**
     * 执行轮播图切换任务
     */
    private class ScrollTask implements Runnable {
        public void run() {
            // Locks on the pager object while currentItem is read and changed.
            synchronized (viewPager) {
                // 轮播图未加载时跳过，避免异常导致定时任务终止
                if (banners.size() > 0) {
                    // Wraps around: with 3 banners the pages go 0, 1, 2, 0.
                    currentItem = (currentItem + 1) % banners.size();
                    // The message carries no data; handleMessage reads currentItem when it runs.
                    handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
                }
            }
        }
    }

    @Override
    public void onStart() {
        // 当Activity显示出来后，每五秒切换一次图片显示
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // First tick after one second, then every five seconds; a new executor is built each time
        // because one that was shut down cannot take new tasks.
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 5, TimeUnit.SECONDS);
        System.gc();
        super.onStart();
    }

    @Override
    public void onStop() {
        // 当Activity不可见的时候停止切换
        scheduledExecutorService.shutdown();
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.new_tag_btn:
                startAnimActivity(TagNewListActivity.class);
                break;

            case R.id.type_btn:
                startAnimActivity(TagTypeListActivity.class);
                break;

            // The search field opens the same activity as the new-tag button.
            case R.id.content_edit:
                startAnimActivity(TagNewListActivity.class);
                break;

            default:
                break;
        }
    }

    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            new Handler().post(new Runnable() {
                public void run() {
                    scrollView.fullScroll(ElasticScrollView.FOCUS_UP);
                }
            });
            // Shows the spinner so the listeners that end the request have a spinner to stop.
            layout.setRefreshing(true);
            httpRequest();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Answers still pending would otherwise reach this fragment without its activity.
        cancelAll(mQueue);
        // Ends the registration made on the activity in onCreateView.
        getActivity().unregisterReceiver(receiver);
    }
}
