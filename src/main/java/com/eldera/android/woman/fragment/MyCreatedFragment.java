/*
 * Shows the topics one user has created, loaded page by page from a signed tag/created request
 * sent through Volley. onCreateView reads both ids, builds the request queue and registers a
 * broadcast receiver, then init wires up the list, the pull-down layout and the loading, failure
 * and empty views. A resume, a pull-down, a retry tap or the broadcast resets page to 1 before
 * calling gzListHttpRequest, while onLoadMore raises page first. Answers arrive in gz_l or el,
 * which share page, tags and adapter with the rest of the class and switch between the loading,
 * failure and empty layouts.
 */
package com.eldera.android.woman.fragment;

import android.annotation.SuppressLint;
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

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.baoyz.widget.PullRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.eldera.android.woman.adapter.MyDYTagAdapter;
import com.eldera.android.woman.db.UserDAO;
import com.eldera.android.woman.help.ActivityAnimator;
import com.eldera.android.woman.help.AnalysisJsonUtil;
import com.eldera.android.woman.help.FragmentBase;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.help.MD5;
import com.eldera.android.woman.help.NetUtil;
import com.eldera.android.woman.model.Banner;
import com.eldera.android.woman.model.Tag;
import com.eldera.android.woman.ui.R;
import com.eldera.android.woman.ui.TagFeedListActivity;
import com.eldera.android.woman.ui.TagNewListActivity;
import com.eldera.android.woman.view.XListView;

import java.util.ArrayList;

/**
 * 用户创建的话题碎片
 */
@SuppressLint("ValidFragment")
public class MyCreatedFragment extends FragmentBase implements XListView.IXListViewListener, View.OnClickListener {
    public XListView listView = null;
    private PullRefreshLayout layout = null;
    /**
     * Read in onCreateView from the record UserDAO.findByAll returns, then sent as uid in both the
     * query and its signature.
     */
    private String uid = "";
    /**
     * Page number sent with each request, starting at 1. onLoadMore raises it, and it drops back
     * again when a later page fails, so it always names the last page asked for.
     */
    private int page = 1;
    private MyDYTagAdapter adapter = null;
    /**
     * Rows the adapter shows. A first-page answer replaces this list, and later pages are appended
     * to it.
     */
    private ArrayList<Tag> tags = null;

    private ArrayList<Banner> banners = null;
    private ImageView loadingImage;///加载动画
    private LinearLayout loadingLay;//加载的布局
    private LinearLayout loadingFailLay;
    private LinearLayout nodata;
    private TextView nodata_text;

    private MyReceiver receiver;//receiver

    private String user_id="";//用户的id
    private RequestQueue mQueue;//消息队列
    private StringRequest stringRequest;//请求对象

    /**
     * The id stored here is read back in onCreateView as user_id, the user whose topics are
     * listed, so onCreateView needs these arguments to be set.
     */
    public static MyCreatedFragment newInstance(String user_id) {
        MyCreatedFragment fragment = new MyCreatedFragment();
        Bundle bundle = new Bundle();
        bundle.putString("user_id",user_id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Everything later code relies on is built here: the queue, both ids, the empty tag list
        // and the receiver. init must run before any request, because the listeners touch its
        // views.
        View view = inflater.inflate(R.layout.fragment_gz, null);
        mQueue = Volley.newRequestQueue(getActivity());
        user_id = getArguments().getString("user_id");
        uid = new UserDAO(getActivity()).findByAll().getId();
        tags = new ArrayList<Tag>();
        banners = new ArrayList<Banner>();
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("pyq_refreshList");
        // This registration is paired with the unregister in onDestroyView, as the view may be
        // created again. Keep the two in step, or the receiver leaks or unregistering throws.
        getActivity().registerReceiver(receiver, filter);
        init(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is requested again from its first page on every resume, not only the first time
        // the fragment is shown.
        page = 1;
        gzListHttpRequest();
    }

    private void init(View view) {
        listView = (XListView) view.findViewById(R.id.gz_feed_list);
        // Paging comes from the list's pull-up footer. Pull-down refresh is left to the
        // surrounding PullRefreshLayout, which is why onRefresh below does nothing.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
        listView.setRefreshTime("未刷新");
        listView.setXListViewListener(this);
        // Pauses image loading while the list scrolls and while it flings.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        layout = (PullRefreshLayout) view.findViewById(R.id.gz_swipeRefreshLayout);
        layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network the spinner is stopped at once, since no answer will come back
                // to stop it.
                if (NetUtil.getAPNType(getActivity()) != NetUtil.NO_NETWORK) {
                    page = 1;
                    gzListHttpRequest();
                } else {
                    layout.setRefreshing(false);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), TagFeedListActivity.class);
                // List positions run one ahead of the tag index, so position 1 opens tags[0].
                intent.putExtra("tag_id", tags.get(position - 1).getId());
                startActivity(intent);
                ActivityAnimator activityAnim = new ActivityAnimator();
                try {
                    // startActivity has already run, so a failure in this reflective call only
                    // loses the transition animation, and the exception is printed.
                    activityAnim.getClass().getMethod("stackAnimation", Activity.class).invoke(activityAnim, getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        layout.setRefreshStyle(PullRefreshLayout.STYLE_MATERIAL);
        loadingImage = (ImageView) view.findViewById(R.id.loading_image);
        Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.tip);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        if (operatingAnim != null) {
            loadingImage.startAnimation(operatingAnim);
        }
        loadingLay = (LinearLayout) view.findViewById(R.id.loading_layout);
        loadingFailLay = (LinearLayout) view.findViewById(R.id.loading_fail_layout);
        loadingFailLay.setOnClickListener(this);
        loadingLay.setVisibility(View.VISIBLE);
        loadingFailLay.setVisibility(View.GONE);
        nodata = (LinearLayout) view.findViewById(R.id.nodata);
        nodata_text = (TextView) view.findViewById(R.id.nodata_text);
        nodata_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAnimActivity(TagNewListActivity.class);
            }
        });
        nodata_text.setText("她还没有创建话题,去看看吧!");
    }

    /**
     * 获取这个用户创建的话题
     */
    public void gzListHttpRequest() {
        if (NetUtil.getAPNType(this.getActivity()) != NetUtil.NO_NETWORK) {
            String time = GbbHelpClass.setTime(GbbHelpClass.getTime());
            // The signature string is the endpoint path, then the parameters in name order (page,
            // time, uid, user_id), then a fixed suffix. It is passed through MD5.getMD5 and sent
            // as sign, so any new parameter must be added to both this string and the query.
            String sign = "tag/created" + "page=" + page
                    + "&time=" + time
                    + "&uid=" + uid
                    + "&user_id="+user_id+ "YOUR_SIGN_SECRET";
            String path = AnalysisJsonUtil.httpUrl + "/tag/created" + "?uid=" + uid + "&sign=" + MD5.getMD5(sign)
                    + "&time=" + time + "&page=" + page+"&user_id="+user_id;
            // The answer goes to gz_l or el, which read the current page to decide between
            // replacing and appending.
            stringRequest = new StringRequest(path, gz_l, el);
            mQueue.add(stringRequest);
        } else {
            // The footer and any dialog are stopped here, since no request was sent that could
            // stop them.
            if (dlg != null) dlg.dismiss();
            listView.stopLoadMore();
            ShowToast("请检查网络!");
            loadingLay.setVisibility(View.GONE);
            loadingFailLay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 请求监听
     */
    Response.Listener<String> gz_l = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            mQueue.cancelAll(stringRequest);
            if (dlg != null) {
                dlg.dismiss();
            }
            layout.setRefreshing(false);
            // A null result is treated as a failed load, but an empty list is still a valid
            // answer.
            ArrayList<Tag> tagList = AnalysisJsonUtil.analysisDyTag(response);
            if (tagList != null) {
                loadingLay.setVisibility(View.GONE);
                loadingFailLay.setVisibility(View.GONE);
                // Later pages are added to the same list the adapter was built on, so
                // notifyDataSetChanged is enough. An adapter is only created here if none exists
                // yet.
                if (page != 1) {
                    for (Tag tag : tagList) {
                        tags.add(tag);
                    }
                    // A page shorter than 10 is taken as the last one. For example, 7 tags turn
                    // the pull-up footer off, while a full 10 keep it on.
                    if (tagList.size() < 10) {
                        listView.setPullLoadEnable(false);
                    } else {
                        listView.setPullLoadEnable(true);
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter = new MyDYTagAdapter(getActivity(), tags);
                        listView.setAdapter(adapter);
                    }
                } else {
                    listView.setPullLoadEnable(true);
                    tags.clear();
                    // A first page swaps in the returned list and gets a fresh adapter, which
                    // drops whatever earlier pages had loaded.
                    tags = tagList;
                    // An empty first page shows the nodata message and turns the footer off, since
                    // there is nothing further to page through.
                    if (tagList.size() == 0) {
                        listView.setPullLoadEnable(false);
                        nodata.setVisibility(View.VISIBLE);
                    } else {
                        nodata.setVisibility(View.GONE);
                    }
                    adapter = new MyDYTagAdapter(getActivity(), tags);
                    listView.setAdapter(adapter);
                }
            } else {
                // An unreadable later page is given back just like a failed request, so the next
                // pull-up asks for the same page number again.
                if (page > 1) {
                    page--;
                }
                loadingLay.setVisibility(View.GONE);
                loadingFailLay.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * 请求错误监听
     */
    Response.ErrorListener el = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e("TAG", error.getMessage(), error);
            // A failed load-more gives its page back, so the next attempt asks for it again.
            if (page > 1) {
                page--;
            }
            try {
                // Any error with a message (a timeout, a lost connection) takes this branch; a null
                // message throws into the catch, which resets the UI the same way.
                if (!error.getMessage().isEmpty()) {
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    layout.setRefreshing(false);
                    listView.stopLoadMore();
                    loadingLay.setVisibility(View.GONE);
                    loadingFailLay.setVisibility(View.VISIBLE);
                    ShowToast("网络不给力!");
                }
            } catch (Exception e1) {
                if (dlg != null) {
                    dlg.dismiss();
                }
                layout.setRefreshing(false);
                listView.stopLoadMore();
                loadingLay.setVisibility(View.GONE);
                loadingFailLay.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loading_fail_layout:
                // The loading view shows first. Without a network it stays for one second, and
                // then the failure view comes back.
                loadingLay.setVisibility(View.VISIBLE);
                loadingFailLay.setVisibility(View.GONE);
                if (NetUtil.getAPNType(getActivity()) != NetUtil.NO_NETWORK) {
                    page = 1;
                    gzListHttpRequest();
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingLay.setVisibility(View.GONE);
                            loadingFailLay.setVisibility(View.VISIBLE);
                        }
                    },1000);
                }
                break;
        }
    }

    @Override
    public void onRefresh() {}

    @Override
    public void onLoadMore() {
        if (NetUtil.getAPNType(this.getActivity()) != NetUtil.NO_NETWORK) {
            // page is raised before the request is sent, and gz_l or el lower it again if that
            // page fails. For example, page 2 failing puts page back to 1, so the next pull-up
            // asks for 2 again.
            page++;
            gzListHttpRequest();
        } else {
            listView.stopLoadMore();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Answers still pending would otherwise reach this fragment without its activity.
        cancelAll(mQueue);
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * 接受广播刷新UI
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A pyq_refreshList broadcast scrolls back to the top and reloads from page 1. The
            // spinner it starts is stopped by gz_l or el.
            listView.setSelection(0);
            page = 1;
            layout.setRefreshing(true);
            gzListHttpRequest();
        }
    }
}
