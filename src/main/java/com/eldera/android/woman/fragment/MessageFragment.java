/*
 * Shows the signed-in user's message screen: a pull-to-refresh list of feed items plus three badge
 * counters for new follows, likes and comments. onCreateView reads the local user id, registers a
 * broadcast receiver and sends the feed-list request, while onResume sends the counter request
 * each time the fragment returns to view. Both requests share one Volley queue and are signed with
 * an MD5 of the path, the parameters and a secret. Their listener fields refill the shared feeds
 * list, set the badges and switch between the loading and failure layouts. Tapping a row or a
 * counter opens a detail or list activity with a transition from ActivityAnimator.
 */
package com.eldera.android.woman.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.baoyz.widget.PullRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.eldera.android.woman.adapter.MyMessageAdapter;
import com.eldera.android.woman.db.UserDAO;
import com.eldera.android.woman.help.ActivityAnimator;
import com.eldera.android.woman.help.AnalysisJsonUtil;
import com.eldera.android.woman.help.FragmentBase;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.help.MD5;
import com.eldera.android.woman.help.NetUtil;
import com.eldera.android.woman.model.Feed;
import com.eldera.android.woman.ui.FsListActivity;
import com.eldera.android.woman.ui.MessageCommentListActivity;
import com.eldera.android.woman.ui.MessageLikeListActivity;
import com.eldera.android.woman.ui.NewFeedInfoActivity;
import com.eldera.android.woman.ui.R;
import com.eldera.android.woman.view.MyListView;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragment extends FragmentBase implements View.OnClickListener {

    public PullRefreshLayout layout = null;
    public MyListView listView = null;
    private LinearLayout gz_layout, like_layout, comment_layout;
    /**
     * Empty until onCreateView fills it from the local user record; both requests and the
     * follow-list intent send it.
     */
    private String uid = "";
    private TextView like_num, comment_num, gz_num;
    /**
     * Both request methods overwrite this field, so it always holds the most recently queued
     * request, and both listeners hand it to cancelAll.
     */
    private StringRequest stringRequest;
    /**
     * The adapter displays this same list object, so the response listener refills it in place
     * instead of assigning a new list.
     */
    private ArrayList<Feed> feeds;
    private MyMessageAdapter adapter;
    /**
     * Every refresh path resets this to 1.
     */
    private int page = 1;
    private RequestQueue mQueue;
    private MyReceiver receiver;

    private LinearLayout nodata;
    private ImageView loadingImage;
    private LinearLayout loadingLay, loadingFailLay;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_message, null);
        mQueue = Volley.newRequestQueue(getActivity());
        uid = new UserDAO(getActivity()).findByAll().getId();
        feeds = new ArrayList<Feed>();

        // The receiver is registered here and unregistered in onDestroy; a broadcast with action
        // message_refreshList scrolls to the top and reloads the list.
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("message_refreshList");
        getActivity().registerReceiver(receiver, filter);

        // init runs before the first request so that the layout, list and loading views the
        // listeners touch already exist when an answer arrives.
        init(view);
        listHttpRequest();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the fragment, so the badge counts are refetched each time while
        // the list is fetched only at creation or on refresh.
        getNumHttpRequest();
    }

    private void init(View view) {
        listView = (MyListView) view.findViewById(R.id.gz_feed_list);
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        layout = (PullRefreshLayout) view.findViewById(R.id.gz_swipeRefreshLayout);
        layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh() {
                // With a network both requests start and the spinner stays until a listener stops
                // it; without one it is stopped at once because no listener will run.
                if (NetUtil.getAPNType(getActivity()) != NetUtil.NO_NETWORK) {
                    page = 1;
                    listHttpRequest();
                    getNumHttpRequest();
                } else {
                    layout.setRefreshing(false);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3)
            {
                Intent intent = new Intent(getActivity(), NewFeedInfoActivity.class);
                // arg2 is the tapped position, used directly as an index into feeds, the list the
                // adapter shows.
                intent.putExtra("feed_id",feeds.get(arg2).getId());
                intent.putExtra("isClickCommentBtn", "false");
                getActivity().startActivity(intent);
                ActivityAnimator activityAnim = new ActivityAnimator();
                try {
                    // The transition is looked up by name through reflection; if lookup or invoke
                    // throws, the trace is printed and the new activity still opens without it.
                    Method m = activityAnim.getClass().getMethod("stackAnimation", Activity.class);
                    m.invoke(activityAnim, getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        layout.setRefreshStyle(PullRefreshLayout.STYLE_MATERIAL);
        gz_layout = (LinearLayout) view.findViewById(R.id.gz_layout);
        gz_layout.setOnClickListener(this);
        like_layout = (LinearLayout) view.findViewById(R.id.like_layout);
        like_layout.setOnClickListener(this);
        comment_layout = (LinearLayout) view.findViewById(R.id.comment_layout);
        comment_layout.setOnClickListener(this);

        loadingImage = (ImageView) view.findViewById(R.id.loading_image);
        // The tip animation is given a linear interpolator so the loading image turns at a steady
        // speed.
        Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.tip);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        if (operatingAnim != null) {
            loadingImage.startAnimation(operatingAnim);
        }
        loadingLay = (LinearLayout) view.findViewById(R.id.loading_layout);
        loadingFailLay = (LinearLayout) view
                .findViewById(R.id.loading_fail_layout);
        loadingFailLay.setOnClickListener(this);
        // The screen starts in the loading state until the first list response or error replaces
        // it.
        loadingLay.setVisibility(View.VISIBLE);
        loadingFailLay.setVisibility(View.GONE);

        gz_num = (TextView) view.findViewById(R.id.gz_new_num);
        like_num = (TextView) view.findViewById(R.id.like_new_num);
        comment_num = (TextView) view.findViewById(R.id.comment_new_num);
    }

    @Override
    public void onClick(View v) {
        ActivityAnimator activityAnim=new ActivityAnimator();
        switch (v.getId()) {
            case R.id.loading_fail_layout:
                loadingLay.setVisibility(View.VISIBLE);
                loadingFailLay.setVisibility(View.GONE);
                // Without a network the loading view stays up for 1000 ms and then the failure
                // view returns, so a retry tap gives visible feedback.
                if (NetUtil.getAPNType(getActivity()) != NetUtil.NO_NETWORK) {
                    page=1;
                    listHttpRequest();
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingLay.setVisibility(View.GONE);
                            loadingFailLay.setVisibility(View.VISIBLE);
                        }
                    }, 1000);
                }
                break;

            case R.id.gz_layout:
                Intent intent = new Intent(getActivity(),FsListActivity.class);
                intent.putExtra("user_id", uid);
                // The follow list receives the own user id plus an isMessage flag passed as the
                // string "true", not a boolean.
                intent.putExtra("isMessage", "true");
                startActivity(intent);
                try {
                    Method m = activityAnim.getClass().getMethod("stackAnimation", Activity.class);
                    m.invoke(activityAnim, getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.like_layout:
                Intent intent2 = new Intent(getActivity(), MessageLikeListActivity.class);
                startActivity(intent2);
                try {
                    Method m = activityAnim.getClass().getMethod("stackAnimation", Activity.class);
                    m.invoke(activityAnim, getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.comment_layout:
                Intent intent3 = new Intent(getActivity(), MessageCommentListActivity.class);
                startActivity(intent3);
                try {
                    Method m = activityAnim.getClass().getMethod("stackAnimation", Activity.class);
                    m.invoke(activityAnim, getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Handles the feed-list answer: stops the dialog and spinner, parses the JSON into Feed items
     * and replaces the whole list with them.
     */
    Response.Listener<String> feedListResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String json) {
            // Removes the request held in stringRequest from the queue once an answer has come
            // back.
            mQueue.cancelAll(stringRequest);
            if (dlg != null) {
                dlg.dismiss();
            }
            layout.setRefreshing(false);
            ArrayList<Feed> feedList = AnalysisJsonUtil.analysisFeedsToFb(json);
            if (feeds != null) {
                loadingLay.setVisibility(View.GONE);
                loadingFailLay.setVisibility(View.GONE);
                // Clearing and re-adding keeps the adapter's reference valid; the list always
                // shows one response's items, never an appended page.
                feeds.clear();
                for (Feed f : feedList) {
                    feeds.add(f);
                }

                // The adapter is built on the first answer and reused after that, so later answers
                // only need a data-set notification.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter = new MyMessageAdapter(getActivity(), feeds);
                    listView.setAdapter(adapter);
                }
            } else {
                loadingLay.setVisibility(View.GONE);
                loadingFailLay.setVisibility(View.VISIBLE);
            }

        }
    };

    /**
     * Handles the counter answer and shows each count as a badge, hiding it when the count is
     * zero.
     */
    Response.Listener<String> num_l = new Response.Listener<String>() {
        @Override
        public void onResponse(String json) {
            System.out.println(json);
            mQueue.cancelAll(stringRequest);
            if (dlg != null) {
                dlg.dismiss();
            }
            try {
                // All three getString calls run before any badge changes, so a missing key throws
                // JSONException and leaves every badge as it was.
                JSONObject jsonObject = new JSONObject(json);
                String likes = jsonObject.getString("like");
                String comments = jsonObject.getString("comment");
                String follows = jsonObject.getString("follow");
                // Counts are compared as strings: for {"like":"3","comment":"0","follow":"12"} the
                // like badge shows 3, the comment badge hides and the follow badge shows 12.
                if(!likes.equals("0")) {
                    like_num.setText(likes);
                    like_num.setVisibility(View.VISIBLE);
                }else {
                    like_num.setVisibility(View.GONE);
                }
                if(!comments.equals("0")) {
                    comment_num.setText(comments);
                    comment_num.setVisibility(View.VISIBLE);
                }else {
                    comment_num.setVisibility(View.GONE);
                }
                if(!follows.equals("0")) {
                    gz_num.setText(follows);
                    gz_num.setVisibility(View.VISIBLE);
                }else {
                    gz_num.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Shared by both requests, so a failed counter request also hides the loading view and shows
     * the failure layout.
     */
    Response.ErrorListener feedListErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e("TAG", error.getMessage(), error);
            try {
                // A null message throws here, and the catch then does the same cleanup without the
                // toast.
                if (!error.getMessage().isEmpty()) {
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    layout.setRefreshing(false);
                    loadingLay.setVisibility(View.GONE);
                    loadingFailLay.setVisibility(View.VISIBLE);
                    ShowToast("网络不给力!");
                }
            } catch (Exception e) {
                if (dlg != null) {
                    dlg.dismiss();
                }
                layout.setRefreshing(false);
                loadingLay.setVisibility(View.GONE);
                loadingFailLay.setVisibility(View.VISIBLE);
            }
        }
    };

    public void listHttpRequest() {
        if (NetUtil.getAPNType(getActivity()) != NetUtil.NO_NETWORK) {
            // The same time string goes into both the signature and the query so the two match.
            String time = GbbHelpClass.setTime(GbbHelpClass.getTime());
            // Request signature: MD5 over endpoint, parameters and the shared secret
            String sign = "feed" + "/" + "user" + "time=" + time + "&uid="
                    + uid + "&"
                    + "user_id" + "=" + "6" + "YOUR_SIGN_SECRET";
            // The query carries uid, time and user_id=6, the same values that were signed, plus
            // the MD5 sign.
            String path = AnalysisJsonUtil.httpUrl + "/" + "feed"
                    + "/" + "user" + "?uid=" + uid + "&sign="
                    + MD5.getMD5(sign) + "&time=" + time + "&" + "user_id" + "="
                    + "6";
            // A StringRequest built from only a URL and listeners is a GET; the answer reaches
            // feedListResponseListener or feedListErrorListener.
            stringRequest = new StringRequest(path,
                    feedListResponseListener, feedListErrorListener);
            mQueue.add(stringRequest);
        } else {
            // With no network the failure layout appears at once and no request is queued.
            if (dlg != null) {
                dlg.dismiss();
            }
            ShowToast("请检查网络!");
            loadingLay.setVisibility(View.GONE);
            loadingFailLay.setVisibility(View.VISIBLE);
        }
    }

    public void getNumHttpRequest() {
        if (NetUtil.getAPNType(getActivity()) != NetUtil.NO_NETWORK) {
            String time = GbbHelpClass.setTime(GbbHelpClass.getTime());
            // Unlike the feed signature, the secret is appended directly after uid with no user_id
            // parameter, matching this request's shorter query.
            String sign = "pages" + "/" + "my" + "time=" + time + "&uid="
                    + uid + "YOUR_SIGN_SECRET";
            String path = AnalysisJsonUtil.httpUrl + "/" + "pages"
                    + "/" + "my" + "?uid=" + uid + "&sign="
                    + MD5.getMD5(sign) + "&time=" + time;
            // The answer goes to num_l, while failures share the feed list's error listener.
            stringRequest = new StringRequest(path,
                    num_l, feedListErrorListener);
            mQueue.add(stringRequest);
        } else {
            if (dlg != null) {
                dlg.dismiss();
            }
            // Offline, only a toast appears; the badges and layouts keep their current state.
            ShowToast("请检查网络!");
        }
    }

    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Jumps to the top and shows the refresh spinner before reloading; the response or
            // error listener stops the spinner.
            listView.setSelection(0);
            page=1;
            layout.setRefreshing(true);
            listHttpRequest();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Answers still pending would otherwise reach this fragment without its activity.
        cancelAll(mQueue);
        // Pairs with the registration in onCreateView; it relies on getActivity() still returning
        // the activity at this point.
        getActivity().unregisterReceiver(receiver);
    }

}
