/*
 * Settings screen for the logged-in user. It shows the stored nickname and avatar, measures the
 * cache in a background task, and routes buttons to other screens. Clearing the cache deletes two
 * directories off the main thread, then empties the FeedDAO table and resets the size label.
 * Logging out shows a loading dialog and sends a signed unbind request. Only when the server
 * answers error 0 does it wipe the stored binding values and the local user, finish MainActivity
 * and this screen, and open the login screen. The user record must be loaded in onCreate before
 * init() builds the layout.
 */
package com.eldera.android.woman.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eldera.android.woman.db.FeedDAO;
import com.eldera.android.woman.db.UserDAO;
import com.eldera.android.woman.help.ActivityAnimator;
import com.eldera.android.woman.help.AnalysisJsonUtil;
import com.eldera.android.woman.help.BaseActivity;
import com.eldera.android.woman.help.ExitApplication;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.help.MD5;
import com.eldera.android.woman.help.NetUtil;
import com.eldera.android.woman.help.Options;
import com.eldera.android.woman.help.Storage;
import com.eldera.android.woman.model.User;
import com.eldera.android.woman.view.CircleImageView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;
import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity {

    /**
     * These view fields are public static, so code outside this activity can reach them; each
     * initLayout overwrites them with the views of the newest instance.
     */
    public static CircleImageView user_logo;       //头像
    public static TextView nickname;              //昵称
    private RelativeLayout clear_btn;             //清理缓存
    private TextView cache_size;          //缓存大小
    private ProgressBar clear_cache_pro;          //进度条
    private Button exit_login;
    public static LinearLayout addPointLayout = null;

    public static TextView addPointText = null;
    /**
     * Set in onCreate before init(), because initLayout reads its nickname and avatar.
     */
    private User user = null;
    private UserDAO dao = null;
    protected ImageLoader imageLoader = null;
    /**
     * Display settings handed to the image loader for the avatar.
     */
    private DisplayImageOptions options2 = null;
    private String uid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ExitApplication.getInstance().addActivity(this);

        imageLoader = ImageLoader.getInstance();
        options2 = Options.getListOptions2();

        dao = new UserDAO(this);
        user = dao.findByAll();

        // This local dao shadows the field; uid comes from a second lookup of the same stored
        // user.
        UserDAO dao = new UserDAO(getApplicationContext());
        uid = dao.findByAll().getId();

        init();
    }

    @Override
    public void initLayout() {

        nickname = (TextView) findViewById(R.id.nickname);
        nickname.setText(user.getNickname());                     //昵称

        clear_btn = (RelativeLayout) findViewById(R.id.clear_btn);
        cache_size = (TextView) findViewById(R.id.cache_size);
        clear_cache_pro = (ProgressBar) findViewById(R.id.clear_cache_pro);
        exit_login = (Button) findViewById(R.id.exit_login);

        // The avatar is a square one fifth of the screen width, e.g. a 1080 px wide screen gives
        // 216 px.
        int w = GbbHelpClass.getWidth(this) / 5;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, w);
        lp.setMargins(40, 40, 40, 40);
        lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        user_logo = (CircleImageView) findViewById(R.id.user_logo);
        user_logo.setLayoutParams(lp);
        imageLoader.displayImage(user.getAvatar(), user_logo, options2);

        addPointLayout = (LinearLayout) this.findViewById(R.id.add_point_layout);
        addPointText = (TextView) this.findViewById(R.id.add_point_text);

        //设置缓存大小

		new setCacheSizeAsync().execute();
    }

    @Override
    public void initListener() {
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.yaoqing_btn).setOnClickListener(this);
        findViewById(R.id.about_btn).setOnClickListener(this);
        findViewById(R.id.tick_btn).setOnClickListener(this);
        findViewById(R.id.edit_btn).setOnClickListener(this);
        clear_btn.setOnClickListener(this);
        exit_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                backAnimActivity();
                break;
            case R.id.edit_btn:
                // 编辑个人资料
                Intent editIntent = new Intent(this.getApplicationContext(), EditUserInfoActivity.class);
                // The edit screen receives isinpage set to "me" and is started from the
                // application context.
                editIntent.putExtra("isinpage", "me");
                startActivity(editIntent);
                ActivityAnimator ani = new ActivityAnimator();
                try {
                    // Called by reflection; a missing or failing stackAnimation only prints a
                    // trace, and the edit screen is already started.
                    ani.getClass().getMethod("stackAnimation", Activity.class).invoke(ani, SettingActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.yaoqing_btn:
                //邀请有钱
                startAnimActivity(InviteMoneyActivity.class);
                break;
            // The progress bar replaces the size label until ClearCacheAsync finishes and swaps
            // them back.
            case R.id.clear_btn:
                //清理缓存
                clear_cache_pro.setVisibility(View.VISIBLE);
                cache_size.setVisibility(View.GONE);
                //清理缓存
				
					new ClearCacheAsync().execute();
				
                break;
            case R.id.tick_btn:
                //留下意见
                startAnimActivity(TicklingActivity.class);
                break;
            case R.id.about_btn:
                //关于我们
                startAnimActivity(AboutActivity.class);
                break;
            case R.id.exit_login:
                //退出登录
                showLoadingDialog(this);
                // The loading dialog opened just before is dismissed by whichever path ends the
                // attempt: no network, the success listener or the error listener.
                deleteBdIdHttpRequest();
                break;
            default:
                break;
        }
    }

    /**
     * 退出登录
     */
    private void deleteBdIdHttpRequest() {

        if (NetUtil.getAPNType(getApplicationContext()) != NetUtil.NO_NETWORK) {
            String time = GbbHelpClass.setTime(GbbHelpClass.getTime());
            String strPara = "account/unbind-bdid";
            String staticKeycode = "SIGN_KEY_PLACEHOLDER";
            // Signed like the other requests: the MD5 of the endpoint name, time=…&uid=… and the
            // fixed key. The URL repeats sign, time and uid.
            String sign = MD5.getMD5(strPara + "time=" + time + "&uid=" + uid + staticKeycode);

            String path = AnalysisJsonUtil.httpUrl + "/account/unbind-bdid?" + "sign=" + sign + "&time=" + time + "&uid=" + uid;
            // A new request queue is created for each logout attempt.
            RequestQueue mQueue = Volley.newRequestQueue(this);
            StringRequest stringRequest = new StringRequest(path, logoutListener, errorListener);
            mQueue.add(stringRequest);
        } else {
            if (dlg != null) {
                dlg.dismiss();
            }
            ShowToast("请检查网络!");
        }
    }

    // 退出登录
    Response.Listener<String> logoutListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String arg0) {
            // The raw reply is logged before parsing; the dialog is closed for every reply,
            // whatever its content.
            ShowLog(arg0);

            if (dlg != null) {
                dlg.dismiss();
            }

            try {
                JSONObject jsonObject = new JSONObject(arg0);
                // Only error "0" logs out. Any other code shows a failure toast and leaves the
                // user record and the stored values as they are.
                if (jsonObject.getString("error").equals("0")) {

                    // Both stored binding values are reset to empty strings before the local user
                    // row is deleted.
                    Storage.saveString(getApplicationContext(), "is_bind_baidu_user_id", "");
                    Storage.saveString(getApplicationContext(), "baidu_user_id", "");

                    dao.deleteModel();
                    // MainActivity is finished through its static reference and the shared adapter
                    // in DemoApplication is cleared. This activity then finishes and the login
                    // screen is started, leaving it in front.
                    MainActivity.activity.finish();
                    DemoApplication.adapter = null;

                    SettingActivity.this.finish();
                    startAnimActivity(LoginActivity.class);
                } else {
                    ShowToast("退出失败!");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    // 错误响应监听器
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError arg0) {
            Log.e("TAG", arg0.getMessage(), arg0);

            try {
                // The toast appears only for a non-empty message; a null message throws here and
                // the catch just dismisses the dialog.
                if (!arg0.getMessage().isEmpty()) {
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    ShowToast("网络不给力!");
                }
            } catch (Exception e) {
                if (dlg != null) {
                    dlg.dismiss();
                }
            }
        }
    };

    /**
     * Measures the app cache directory on external storage off the main thread and writes the
     * result into cache_size. Any exception while measuring yields null, which is shown as 0 M.
     */
    public class setCacheSizeAsync extends AsyncTask<Void, BigDecimal, BigDecimal> {

        @Override
        protected BigDecimal doInBackground(Void... params) {
            String path = GbbHelpClass.getSDPath() + "/Android/data/com.eldera.android.woman.ui/cache/";
            File file = new File(path);
            BigDecimal bigDecimal = null;
            try {
                // The folder size is narrowed to float before being wrapped in BigDecimal.
                float cache_size = (float) (GbbHelpClass.getFolderSize(file));
                bigDecimal = new BigDecimal(cache_size);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bigDecimal;
        }

        @Override
        protected void onPostExecute(BigDecimal result) {
            super.onPostExecute(result);
            if (result != null) {
                // Rounds up to two decimals from the float's exact value, so 1.2341 is shown as
                // 1.24 M.
                cache_size.setText(result.setScale(2, BigDecimal.ROUND_CEILING) + " M");
            } else {
                cache_size.setText("0 M");
            }
        }
    }

    /**
     * Deletes the cache directory and the woman directory on external storage in the background.
     * Then, on the main thread, it empties the FeedDAO table and swaps the progress bar back for
     * the size label.
     */
    public class ClearCacheAsync extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            String picPath = GbbHelpClass.getSDPath() + "/Android/data/com.eldera.android.woman.ui/cache/";
            File file = new File(picPath);
            GbbHelpClass.RecursionDeleteFile(file);

            picPath = GbbHelpClass.getSDPath() + "/woman/";
            file = new File(picPath);
            GbbHelpClass.RecursionDeleteFile(file);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            //清理缓存
            //数据库数据清理
            FeedDAO dao = new FeedDAO(getApplicationContext());
            // The database rows are removed in onPostExecute, after both directory deletions have
            // finished.
            dao.deleteModel();

            clear_cache_pro.setVisibility(View.GONE);
            cache_size.setVisibility(View.VISIBLE);
            Toast.makeText(SettingActivity.this, "清除缓存成功!", Toast.LENGTH_LONG).show();
            // The label is set to 0 M directly instead of measuring the folders again.
            cache_size.setText("0 M");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SSO handler is looked up by requestCode in the shared controller; when none matches,
        // nothing more is done.
        UMSsoHandler ssoHandler = DemoApplication.mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The analytics agent is told of every resume, and onPause reports the matching pause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
