/*
 * Checks activation on a background thread: it fetches text from MainActivity.path, parses it as
 * JSON, sets the shared MainActivity.isActive flag from "state" and stores "code" as the username
 * preference. Any failure, whether network, parsing or a missing key, posts a what=1 message
 * carrying a text to the activity's handler, which shows it as a toast on the main thread.
 */
package com.valrono.xingzhan;

import android.os.Message;

import org.json.JSONObject;

/**
 * 子线程，验证激活
 * 通过网络获得信息
 */
class ActivateRunnable implements Runnable{
	final  MainActivity activity;

	ActivateRunnable(MainActivity mainActivity) {
		activity=mainActivity;
	}

	@Override
	public void run() {
		//连网获取数据，判断是否操作成功
		try {
			String text=NetTool.getTextContent(MainActivity.path, "UTF-8");
			JSONObject obj=new JSONObject(text);
			MainActivity.isActive=obj.getBoolean("state");
			//保存返回的code
			PreferenceHelper.setUsername(activity,obj.getString("code"));

		} catch (Exception e) {
			e.printStackTrace();
			//发送消息处理
			activity.handler.removeMessages(1);
			//获取一个空的message
			Message msg=activity.handler.obtainMessage();
			msg.obj="联网失败!";
			msg.what=1;
			activity.handler.sendMessage(msg);
		}		
	}

}
