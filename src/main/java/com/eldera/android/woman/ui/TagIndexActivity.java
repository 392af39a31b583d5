/*
 * Shows three pages of fragments for one user in a ViewPager, with a row of radio-button tabs
 * above it and a cursor image that slides under the checked tab. Tabs and pages are kept in step
 * both ways: checking a button moves the pager to the page whose index equals the button's id, and
 * selecting a page clicks the matching button. initTabContent builds the buttons and initTabValue
 * adds them to the group, and setListener attaches both listeners after init() in onCreate.
 */
package com.eldera.android.woman.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.eldera.android.woman.R;
import com.eldera.android.woman.adapter.IndexFragmentPagerAdapter;
import com.eldera.android.woman.fragment.MyCreatedFragment;
import com.eldera.android.woman.fragment.MyGzFragment;
import com.eldera.android.woman.fragment.MyPostedFragment;
import com.eldera.android.woman.help.BaseActivity;
import com.eldera.android.woman.help.GbbHelpClass;
import com.eldera.android.woman.view.SyncHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子主页
 */
public class TagIndexActivity extends BaseActivity {

    private SyncHorizontalScrollView mhsv;    //自定义 HorizontalScrollView 解决滑动冲突
    private RelativeLayout rl_scroll;    //单选按钮存放容器
    private ImageView cursor;    //单选按钮下的ImageView --> 需要自己切它
    private int cursorWidth;    //cursor宽度= 屏幕宽度 / 6.这里是一个tab按钮宽度为六分之一，而cursor肯定要跟这个tab一样宽的啦
    private int mCurrentCheckedRadioLeft;    //当前单选按钮的left坐标，方便切换时做动画
    private RadioGroup group = null;    //单选按钮
    private ViewPager vPager;    //ViewPager
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();    //对应的fragment
    private List<RadioButton> rb_pages = new ArrayList<RadioButton>();    // TAB集合
    /**
     * Tab labels in page order: entry i labels the button with id i, which shows fragment i.
     */
    private String[] tagNames = new String[] {"订阅","参与","创建"};
    private ImageView main_iv_right,main_iv_left;

    /**
     * Replaced in onCreate by the intent's user_id extra, which is null when that extra is absent;
     * that value goes to all three fragments.
     */
    private String user_id = "";

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_index_main);
        user_id = getIntent().getStringExtra("user_id");
        init();
        // setListener dereferences group and vPager, so it must run after the views are found.
        setListener();
    }

    @Override
    public void initLayout() {
        group = (RadioGroup) findViewById(R.id.tags);
        // If getWidth returns 1080, each tab button and the cursor are 180 wide.
        cursorWidth = GbbHelpClass.getWidth(getApplicationContext()) / 6;    //cursor宽度= 屏幕宽度 / 6.这里是一个tab按钮宽度为六分之一，而cursor肯定要跟这个tab一样宽的啦

        mhsv = (SyncHorizontalScrollView) findViewById(R.id.mhsv2);    //自定义 HorizontalScrollView 解决滑动冲突
        rl_scroll = (RelativeLayout) findViewById(R.id.rl_scroll2);    //单选按钮存放容器
        cursor = (ImageView) findViewById(R.id.cursor2);    //单选按钮下的ImageView --> 需要自己切它
        main_iv_left = (ImageView) findViewById(R.id.main_iv_left);
        main_iv_right = (ImageView) findViewById(R.id.main_iv_right);

        vPager = (ViewPager) findViewById(R.id.vPager2);    //ViewPager

        // With three pages, a limit of 2 keeps every other page attached from any current page, so
        // switching tabs does not recreate fragments.
        vPager.setOffscreenPageLimit(2);

        ViewGroup.LayoutParams cursor_Params = cursor.getLayoutParams();
        cursor_Params.width = cursorWidth;    //cursor初始化宽度
        cursor.setLayoutParams(cursor_Params);

        //自定义 HorizontalScrollView 解决滑动冲突
        mhsv.setSomeParam(rl_scroll, main_iv_left, main_iv_right, this);

        fragments.add(MyGzFragment.newInstance(user_id));
        fragments.add(MyPostedFragment.newInstance(user_id));
        fragments.add(MyCreatedFragment.newInstance(user_id));

        IndexFragmentPagerAdapter mainAdapter = new IndexFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        vPager.setAdapter(mainAdapter);
        vPager.setCurrentItem(0);

        // initTabContent must run first so rb_pages is filled. initTabValue then adds one button
        // per entry in fragments, so rb_pages needs at least that many.
        initTabContent();
        initTabValue();
    }

    @Override
    public void initListener() {
        findViewById(R.id.back_btn).setOnClickListener(this);
    }

    //点击单选按钮事件
    private RadioGroup.OnCheckedChangeListener tab_onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        // The ids set in initTabContent equal child positions, so checkedId serves as both the
        // child index and the page index.
        @Override public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

            try {
                // getChildAt returns null for an index outside 0 to childCount − 1, such as −1
                // when the check is cleared, so such changes are ignored.
                if (radioGroup!=null&&radioGroup.getChildCount() > 0&&radioGroup.getChildAt(checkedId)!=null) {

                    //位移动画
                    TranslateAnimation translateAnimation =
                            new TranslateAnimation(
                                    mCurrentCheckedRadioLeft,
                                    ((RadioButton) radioGroup.getChildAt(checkedId)).getLeft(), 0, 0);
                    translateAnimation.setInterpolator(new LinearInterpolator());
                    translateAnimation.setDuration(100);
                    // setFillAfter keeps the cursor drawn at the new button's left after the 100
                    // ms slide; mCurrentCheckedRadioLeft then records that position as the start
                    // of the next slide.
                    translateAnimation.setFillAfter(true);
                    cursor.startAnimation(translateAnimation);

                    vPager.setCurrentItem(checkedId);    //切换对应的fragment
                    mCurrentCheckedRadioLeft = ((RadioButton) radioGroup.getChildAt(checkedId)).getLeft();

                    // The target is the checked button's left for ids above 1, else 0, minus the
                    // third button's left; with lefts 0, 180 and 360, id 2 gives 360 − 360 = 0 and
                    // ids 0 or 1 give 0 − 360 = −360.
                    mhsv.smoothScrollTo(
                            (checkedId > 1 ? ((RadioButton) radioGroup.getChildAt(checkedId)).getLeft() : 0) - ((RadioButton) radioGroup.getChildAt(2)).getLeft(),
                            0);
                }
            } catch (Exception e) {
                // Any exception thrown above is only printed, and the steps already done before it
                // stay in effect.
                e.printStackTrace();
            }
        }
    };

    //实现viewpager的切换监听
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override public void onPageSelected(int position) {
            // The size check skips a page position that has no button.
            if (rb_pages!=null&&rb_pages.size()>position) {
                // Clicking checks the button and fires tab_onCheckedChangeListener, whose
                // setCurrentItem then targets the page already shown, so the two listeners do not
                // keep calling each other.
                rb_pages.get(position).performClick();    //viewpager滑动时调用该方法，选中对应的单选按钮
            }
        }

        @Override public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override public void onPageScrollStateChanged(int arg0) {
        }
    }

    //注册监听
    private void setListener() {
        group.setOnCheckedChangeListener(tab_onCheckedChangeListener);
        vPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    private void initTabContent() {
        for (int i = 0; i < tagNames.length; i++) {
            // Each button is inflated without a parent; its size is given explicitly below as one
            // tab wide.
            RadioButton radioButton = (RadioButton) LayoutInflater.from(this).inflate(R.layout.tabgroup_item2, null);

            // The id equals the index, which onCheckedChanged relies on to find both the child and
            // the page.
            radioButton.setId(i);
            if (i == 0) {
                // Only tab 0 starts checked, matching page 0 set in initLayout, while
                // mCurrentCheckedRadioLeft starts at 0.
                radioButton.setChecked(true);
            }
            radioButton.setText(tagNames[i]);
            radioButton.setLayoutParams(new RelativeLayout.LayoutParams(cursorWidth, ViewGroup.LayoutParams.WRAP_CONTENT));    //通过计算得出每个单选按钮的宽度

            rb_pages.add(radioButton);
        }
    }

    //暂时按照3个类型写
    private void initTabValue() {
        // Clearing first leaves the group holding only these buttons, in page order, so each
        // child's position matches its id.
        group.removeAllViews();
        for (int i = 0; i < fragments.size(); i++) {
            group.addView(rb_pages.get(i));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                backAnimActivity();
                break;
            default:
                break;
        }
    }
}
