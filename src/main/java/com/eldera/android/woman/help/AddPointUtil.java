/*
 * Decides, from the locally stored record for a user and business type, whether an award is still
 * allowed, then asks AddPointHelpClass to send it. Each handled call writes the record anew. It is
 * deleted and then re-added, either as a new counter or, once the cap is reached, as the old
 * record unchanged. When daysBetween reports a gap of 1 or more, the counter restarts at 1.
 * Otherwise it climbs to 10 for "publish_photo" and to 3 for other types, after which no request
 * is sent.
 */
package com.eldera.android.woman.help;

import android.app.Activity;

import com.eldera.android.woman.db.PointDAO;
import com.eldera.android.woman.db.UserDAO;
import com.eldera.android.woman.model.PointModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AddPointUtil {

	/**
	 * 加积分
	 */
	public static void addPoint(Activity mActivity,String businessType,String point){
		
		String nowTime = GbbHelpClass.getTime2();
		// Needs a stored user: the result of findByAll() is dereferenced directly.
		String uid = new UserDAO(mActivity).findByAll().getId();
		PointDAO pdao = new PointDAO(mActivity);
		PointModel point_model = pdao.findByClassId(businessType,uid);
		if(point_model!=null){
			// The serial joins the current time, the uid and the previous counter, for example
			// counter "2" on the third award; a brand-new record uses 0 instead.
			String serial = GbbHelpClass.getTime()+uid+point_model.getNum();
			
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
			try {
				// Both dates are parsed before the delete, so a ParseException leaves the stored
				// record untouched and sends nothing.
				Date nowDate=sdf.parse(nowTime);
				Date lastDate=sdf.parse(point_model.getTime());
				//删除数据
				pdao.deleteModel(businessType, uid);
				//判断今天与上次发送时间是否超过一天(大于1表示超过一天)
				if(GbbHelpClass.daysBetween(lastDate, nowDate)>1){
					PointModel pm = new PointModel();
					pm.setBs(businessType);
					pm.setNum("1");
					pm.setUid(uid);
					pm.setTime(nowTime);
					pm.setOne_day_time(nowTime);
					pdao.addModel(pm);
					//调用积分
					AddPointHelpClass aphc = new AddPointHelpClass(mActivity,businessType);
					aphc.addPointHttpRequest(point,serial,uid);
				}
				//判断今天与上次发送时间是否超过一天(等于1表示超过一天)
				else if(GbbHelpClass.daysBetween(lastDate, nowDate)==1){
					// Unlike the branch above, a gap of exactly 1 keeps the old one_day_time,
					// while still resetting the counter to 1.
					PointModel pm = new PointModel();
					pm.setBs(businessType);
					pm.setNum("1");
					pm.setUid(uid);
					pm.setTime(nowTime);
					pm.setOne_day_time(point_model.getOne_day_time());
					pdao.addModel(pm);
					//调用积分
					AddPointHelpClass aphc = new AddPointHelpClass(mActivity,businessType);
					aphc.addPointHttpRequest(point,serial,uid);
				}
				
				else{
					//发布图片判断
					if(businessType.equals("publish_photo")){
						PointModel pm = new PointModel();
						pm.setBs(businessType);
						
						// The counter steps from "1" to "10", and a null counter starts at 1. A
						// stored "9" becomes "10" and sends; the next call in the same period
						// finds "10", restores the old record and returns without a request.
						if(point_model.getNum()==null){
							pm.setNum("1");
						}else if(point_model.getNum().equals("1")){
							pm.setNum("2");
						}else if(point_model.getNum().equals("2")){
							pm.setNum("3");
						}else if(point_model.getNum().equals("3")){
							pm.setNum("4");
						}else if(point_model.getNum().equals("4")){
							pm.setNum("5");
						}else if(point_model.getNum().equals("5")){
							pm.setNum("6");
						}else if(point_model.getNum().equals("6")){
							pm.setNum("7");
						}else if(point_model.getNum().equals("7")){
							pm.setNum("8");
						}else if(point_model.getNum().equals("8")){
							pm.setNum("9");
						}else if(point_model.getNum().equals("9")){
							pm.setNum("10");
						}else{
							pdao.addModel(point_model);
							return;
						}
						
						pm.setUid(uid);
						pm.setTime(nowTime);
						pm.setOne_day_time(point_model.getOne_day_time());
						pdao.addModel(pm);
						//调用积分
						AddPointHelpClass aphc = new AddPointHelpClass(mActivity,businessType);
						aphc.addPointHttpRequest(point,serial,uid);
					}
					//其他加分
					else{
						PointModel pm = new PointModel();
						pm.setBs(businessType);
						
						// Same scheme capped at 3: a stored "2" becomes "3" and sends, and a later
						// "3" stops.
						if(point_model.getNum()==null){
							pm.setNum("1");
						}else if(point_model.getNum().equals("1")){
							pm.setNum("2");
						}else if(point_model.getNum().equals("2")){
							pm.setNum("3");
						}else{
							pdao.addModel(point_model);
							return;
						}
						
						pm.setUid(uid);
						pm.setTime(nowTime);
						pm.setOne_day_time(point_model.getOne_day_time());
						pdao.addModel(pm);
						//调用积分
						AddPointHelpClass aphc = new AddPointHelpClass(mActivity,businessType);
						aphc.addPointHttpRequest(point,serial,uid);
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}else{
			String serial = GbbHelpClass.getTime()+uid+0;
			PointModel pm = new PointModel();
			pm.setBs(businessType);
			pm.setNum("1");
			pm.setUid(uid);
			pm.setTime(nowTime);
			pm.setOne_day_time(nowTime);
			pdao.addModel(pm);
			//调用积分
			AddPointHelpClass aphc = new AddPointHelpClass(mActivity,businessType);
			aphc.addPointHttpRequest(point,serial,uid);
		}
	}
}
