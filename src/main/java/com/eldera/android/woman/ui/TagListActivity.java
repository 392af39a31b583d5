/*
 * Lets the user pick a topic: it shows recommended tags fetched from the server, switches to
 * server search results as text is typed, and on a tap broadcasts the chosen name with action
 * set_content before closing. Every request is signed with an MD5 over the path, its parameters
 * and a constant suffix. tags backs the adapter and is refilled in place, while recommendedTags
 * holds the last recommendations. onTextChanged switches between the two modes and cancels tagged
 * searches first; the response listeners fill tags and refresh the adapter, and the error listener
 * and the retry click swap the loading and failure views.
 */
package com.eldera.android.woman.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.eldera.android.woman.R;
import com.eldera.android.woman.adapter.MyTagAdapter;
import com.eldera.android.woman.db.UserDAO;
import com.eldera.android.woman.help.AnalysisJsonUtil;
import com.eldera.android.woman.help.BaseActivity;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.help.MD5;
import com.eldera.android.woman.help.NetUtil;
import com.eldera.android.woman.model.Tag;
import com.eldera.android.woman.view.ClearEditText;
import com.eldera.android.woman.view.MyListView;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 话题列表
 */
public class TagListActivity extends BaseActivity implements TextWatcher{

    private MyListView listView;
    private ClearEditText editText;
    /**
     * tags is the list shown by the adapter and is always changed in place, never replaced. recommendedTags
     * keeps the recommended tags so they can be restored when the search text is cleared.
     */
    private ArrayList<Tag> tags,recommendedTags;
    private MyTagAdapter adapter;
    private RequestQueue mQueue;
    /**
     * The signed-in user's id from UserDAO, sent as uid in both requests and included in each
     * sign.
     */
    private String uid = "";
    /**
     * The current search text; "" means recommendation mode, which decides how list_l fills tags
     * and which request a retry sends.
     */
    private String keywords = "";
    /**
     * The most recent request of either kind; only searches carry a tag, so only they can be
     * cancelled from onTextChanged.
     */
    private StringRequest stringRequest;
    /**
     * At most one of these shows: loading while waiting, failure after an error, neither once a
     * response parses.
     */
    private LinearLayout loadingFailLay,loadingLay;
    private ImageView loadingImage;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_list);
        mQueue = Volley.newRequestQueue(getApplicationContext());
        uid = new UserDAO(getApplicationContext()).findByAll().getId();

        tags = new ArrayList<Tag>();
        // Both lists exist before the adapter is given tags and before the first response fills
        // them.
        recommendedTags = new ArrayList<Tag>();

        init();
        // Built before any response arrives, so the listeners normally find the adapter non-null
        // and only call refresh.
        adapter = new MyTagAdapter(TagListActivity.this, tags, keywords);
        listView.setAdapter(adapter);

        // The loading view shown in initLayout stays up until this request answers or fails.
        tagListHttpRequest();
    }

    @Override
    public void initLayout() {
        listView = (MyListView) findViewById(R.id.tag_list);
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        editText = (ClearEditText) findViewById(R.id.tag_name);

        loadingImage = (ImageView) findViewById(R.id.loading_image);
        Animation operatingAnim = AnimationUtils.loadAnimation(TagListActivity.this, R.anim.tip);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        if (operatingAnim != null) {
            loadingImage.startAnimation(operatingAnim);
        }

        loadingLay = (LinearLayout) findViewById(R.id.loading_layout);
        loadingFailLay = (LinearLayout) findViewById(R.id.loading_fail_layout);

        loadingLay.setVisibility(View.VISIBLE);
        loadingFailLay.setVisibility(View.GONE);
    }

    @Override
    public void initListener() {
        findViewById(R.id.back_btn).setOnClickListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int i, long arg3) {
                Intent it = new Intent();
                // Sends the tapped row's name, which for the placeholder row added after an empty
                // search is the typed text itself.
                it.putExtra("tag_name", tags.get(i).getName());
                it.setAction("set_content");
                sendBroadcast(it);
                backAnimActivity();
            }
        });

        editText.addTextChangedListener(this);

        loadingFailLay.setOnClickListener(this);
    }

    Response.Listener<String> list_l = new Response.Listener<String>() {
        @Override
        public void onResponse(String o) {
            mQueue.cancelAll(stringRequest);

            //判断对话框是否显示
            if (dlg != null) {
                dlg.dismiss();
            }

            // A null result shows the failure view; an empty but non-null list still hides both
            // status views.
            ArrayList<Tag> tagList = AnalysisJsonUtil.analysisTagList(o);
            if (tagList != null) {
                loadingLay.setVisibility(View.GONE);
                loadingFailLay.setVisibility(View.GONE);

                // Recommendations go into both lists: tags for display while no search text is
                // typed, recommendedTags as the copy restored on empty input. A reload replaces the earlier copy.
                tags.removeAll(recommendedTags);
                recommendedTags.clear();
                for (Tag t : tagList) {
                    // While search text is typed, new recommendations are only stored and the
                    // search results on screen are kept.
                    if (keywords.equals("")) {
                        tags.add(t);
                    }
                    recommendedTags.add(t);
                }

                //为listview 绑定adapter
                if (adapter != null) {
                    adapter.refresh(keywords);
                } else {
                    adapter = new MyTagAdapter(TagListActivity.this, tags, keywords);
                    listView.setAdapter(adapter);
                }
            } else {
                loadingLay.setVisibility(View.GONE);
                loadingFailLay.setVisibility(View.VISIBLE);
            }
        }
    };

    //列表///////////////////////////////////////////////
    public void tagListHttpRequest() {
        // Without a connection no request is sent and the failure view shows at once, so its click
        // can retry.
        if (NetUtil.getAPNType(TagListActivity.this) != NetUtil.NO_NETWORK) {
            String timestr = GbbHelpClass.setTime(GbbHelpClass.getTime());
            // The sign joins the path, the parameters in alphabetical order (time, uid) and a
            // constant suffix; the same timestr goes into the URL so both parts match.
            String sign = "tag/recommends" + "time=" + timestr + "&uid=" + uid + "YOUR_SIGN_SECRET";
            String url = AnalysisJsonUtil.httpUrl + "/tag/recommends" + "?uid=" + uid + "&sign=" + MD5.getMD5(sign) + "&time=" + timestr;
            // This request has no tag, so cancelAll(this) in onTextChanged does not stop it.
            stringRequest = new StringRequest(url, list_l, el);
            mQueue.add(stringRequest);
        } else {
            if (dlg != null) {
                dlg.dismiss();
            }
            ShowToast("请检查网络!");

            loadingLay.setVisibility(View.GONE);
            loadingFailLay.setVisibility(View.VISIBLE);
        }
    }

    Response.ErrorListener el = new Response.ErrorListener() {
        // Shared by both request kinds, so a failed search also shows the failure view, whose
        // click resends the search.
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e("TAG", error.getMessage(), error);
            // A non-null but empty message passes neither branch and leaves the loading view up.
            try {
                // Any error with a message (a timeout, a lost connection) takes this branch; a null
                // message throws into the catch.
                if (!error.getMessage().isEmpty()) {
                    if (dlg != null) {
                        dlg.dismiss();
                    }

                    loadingLay.setVisibility(View.GONE);
                    loadingFailLay.setVisibility(View.VISIBLE);

                    ShowToast("网络不给力!");
                }
            }catch (Exception e) {
                if (dlg != null) {
                    dlg.dismiss();
                }

                loadingLay.setVisibility(View.GONE);
                loadingFailLay.setVisibility(View.VISIBLE);
            }
        }
    };

    Response.Listener<String> search_list_l = new Response.Listener<String>() {
        @Override
        public void onResponse(String o) {
            mQueue.cancelAll(stringRequest);

            //判断对话框是否显示
            if (dlg != null) {
                dlg.dismiss();
            }

            // Search responses go through a different parser from recommendations.
            ArrayList<Tag> tagList = AnalysisJsonUtil.analysisTagNewList(o);
            if (tagList != null) {
                loadingLay.setVisibility(View.GONE);
                loadingFailLay.setVisibility(View.GONE);

                // tags was cleared in onTextChanged when this search was sent, so these results
                // replace what was shown.
                if (tagList.size() != 0) {
                    for (Tag t : tagList) {
                        tags.add(t);
                    }


                    //刷新列表
                    if (adapter != null) {
                        adapter.refresh(keywords);
                    }
                } else {
                    // With no match, a single row named after the typed text is added, so tapping
                    // it still sends that text as tag_name.
                    Tag t = new Tag();
                    t.setGbb_bg("");
                    t.setName(keywords);
                    t.setContent("");
                    tags.add(t);

                    adapter.refresh(keywords);
                }
            } else {
                loadingLay.setVisibility(View.GONE);
                loadingFailLay.setVisibility(View.VISIBLE);
            }
        }
    };

    //搜索列表///////////////////////////////////////////////
    public void tagSearchListHttpRequest(String keywordsStr) {
        if (NetUtil.getAPNType(TagListActivity.this) != NetUtil.NO_NETWORK) {
            String timestr = GbbHelpClass.setTime(GbbHelpClass.getTime());
            // keywords joins the signed parameters ahead of time and uid in alphabetical order; it
            // is signed raw but URL-encoded in the query with the platform's default charset.
            String sign = "tag/search" + "keywords=" + keywordsStr + "&time=" + timestr + "&uid=" + uid + "YOUR_SIGN_SECRET";
            String url = AnalysisJsonUtil.httpUrl + "/tag/search" + "?uid=" + uid + "&sign=" + MD5.getMD5(sign) + "&time=" + timestr + "&keywords=" + URLEncoder.encode(keywordsStr);
            stringRequest = new StringRequest(url, search_list_l, el);
            // Tagging with the activity lets onTextChanged cancel this search when the text
            // changes again; Volley delivers no response for a cancelled request.
            stringRequest.setTag(this);
            mQueue.add(stringRequest);
        } else {
            if (dlg != null) {
                dlg.dismiss();
            }
            ShowToast("请检查网络!");

            loadingLay.setVisibility(View.GONE);
            loadingFailLay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                backAnimActivity();
                break;
            case R.id.loading_fail_layout:
                loadingLay.setVisibility(View.VISIBLE);
                loadingFailLay.setVisibility(View.GONE);
                // A retry sends the search again while search text is typed, else reloads the
                // recommendations. Without a connection the loading view shows for 1 second before
                // the failure view returns.
                if (NetUtil.getAPNType(getApplicationContext()) != NetUtil.NO_NETWORK) {
                    if (keywords.equals("")) {
                        tagListHttpRequest();
                    } else {
                        tagSearchListHttpRequest(keywords);
                    }
                } else {
                    // The Handler is created on the UI thread here, so the delayed Runnable
                    // changes the views on that thread.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingLay.setVisibility(View.GONE);
                            loadingFailLay.setVisibility(View.VISIBLE);
                        }
                    }, 1000);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every text change cancels the searches still in flight and clears the displayed list
        // first. Empty input restores it from recommendedTags right away. Any other input sends a search
        // whose results are appended to tags when the response arrives.
        mQueue.cancelAll(this);
        tags.clear();

        // keywords is updated before the branch so the adapter, the retry click and later
        // responses all see the new text.
        keywords = editText.getText().toString();
        if (keywords.equals("")) {
            for (Tag t : recommendedTags) {
                tags.add(t);
            }

            adapter.refresh(keywords);
        } else {
            tagSearchListHttpRequest(keywords);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
