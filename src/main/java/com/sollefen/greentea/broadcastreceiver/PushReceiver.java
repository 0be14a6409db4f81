/*
 * Reacts to JPush broadcasts: registration events are ignored, custom messages and received
 * notifications are only printed, and any unmatched action is logged. When the user opens a
 * notification, its extra JSON is parsed, and a type of 1 opens ActivityInfoDetail for the JSON
 * id; other types do nothing.
 */
package com.sollefen.greentea.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.sollefen.common.LogUtils;
import com.sollefen.greentea.activity.ActivityInfoDetail;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle bundle = intent.getExtras();

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			System.out
					.println("收到了自定义消息。消息内容是："
							+ bundle.getString(JPushInterface.EXTRA_MESSAGE));
			// 自定义消息不会展示在通知栏，完全要开发者写代码去处理

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			System.out.println("收到了通知");
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			System.out.println("用户点击打开了通知");
			// 在这里可以自己写代码去定义用户点击后的行为
			String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
			LogUtils.log(extra);
			try {
				JSONObject ob = new JSONObject(extra);
				// E.g. extra {"type":1,"id":42} starts ActivityInfoDetail with info_id 42; a
				// missing type or id throws JSONException, caught below.
				if (ob.getInt("type")==1) {
					ob.get("id");
					Intent i=new Intent(context,ActivityInfoDetail.class);
					i.putExtra("info_id", ob.getInt("id"));
					// Needed because the receiver's context is not an activity, and starting an
					// activity from such a context requires a new task.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}				
				 
			} catch (JSONException e) {
				LogUtils.log("收到的通知解析异常");
				e.printStackTrace();
				
			}                                       
			
		} else {
			Log.d("xxx", "Unhandled intent - " + intent.getAction());
		}
	}
}
