/*
 * Wraps pairs of enter and exit transition resources for Activity.overridePendingTransition, one
 * method per style, so a caller picks a transition by calling a method. Each must be called right
 * after startActivity or finish for its pair to apply. BaseActivity looks up stackAnimation and
 * stackBackAnimation by name through reflection.
 */
package com.eldera.android.woman.help;

import android.app.Activity;

import com.eldera.android.woman.ui.R;

/**
 * Activity切换动画
 */
public class ActivityAnimator {

	/**
	 * 放大动画
	 */
   public void unzoomAnimation(Activity mActivity){
	   mActivity.overridePendingTransition(R.anim.zoomin,R.anim.zoomout);
   }
   
   /**
	 * 放大向后退回动画
	 */
   public void unzoomBackAnimation(Activity mActivity){
	   // Plays the same zoom pair as unzoomAnimation.
	   mActivity.overridePendingTransition(R.anim.zoomin,R.anim.zoomout);
   }
   
   /**
    * 左右叠加
    */
   public void stackAnimation(Activity mActivity){
	   mActivity.overridePendingTransition(R.anim.slide_right_in2,R.anim.slide_left_out2);
   }
   
   /**
    * 左右叠加
    */
   public void stackBackAnimation(Activity mActivity){
	   mActivity.overridePendingTransition(R.anim.slide_left_in2,R.anim.slide_right_out2);
   }
   
   
   /**
    * 上下叠加
    */
   public void slideTopBottomAnimation(Activity mActivity){
	   mActivity.overridePendingTransition(R.anim.slide_top_in,R.anim.slide_bottom_out);
   }
   
   /**
    * 上下叠加
    */
   public void slideTopBottomBackAnimation(Activity mActivity){
	   mActivity.overridePendingTransition(R.anim.slide_bottom_in,R.anim.slide_top_out);
   }
}
