/*
 * Hosts three tabs whose fragments are created on first selection and then hidden or shown in
 * later fragment transactions, so each keeps its state. On creation it derives the device id, a
 * key and the activation URL into static fields, and it starts ActivateRunnable unless the
 * "active" preference is already true. Worker threads report back through handler, which shows
 * toasts on the main thread. The static flags isActive and fresh are read by HomeFragment and the
 * home tab. Pressing back twice within two seconds ends the process.
 */
package com.valrono.xingzhan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 主界面
 */
public class MainActivity extends Activity implements View.OnClickListener{
	//是否刷新主界面
	public static boolean fresh=false;
	//是否已激活
	public static boolean isActive=false;
	
	/**
	 * All three are filled in by check: no holds the device id, key is derived from it and path is
	 * the activation URL that ActivateRunnable fetches.
	 */
	public static String no,key,path;
	
	/**
	 * True only during the two seconds after a first back press; a TimerTask sets it back to
	 * false.
	 */
	private static Boolean isExit = false;  
	
	private FragmentManager fragmentManager;
	
	private GenerateFragment generateFragment;
	private HomeFragment homeFragment;
	private SettingFragment settingFragment;
	
	private View homeLayout,generateLayout,settingLayout;
	private ImageView homeImage,generateImage,settingImage;
	private TextView homeText,generateText,settingText;
	
	//在UI线程中处理消息
	@SuppressLint("HandlerLeak")
	final Handler handler=new Handler(){
		//处理消息
		public void handleMessage(Message msg) {
			int action=msg.what;
			switch (action) {
			case 1:
				//显示提示
				Toast.makeText(MainActivity.this,msg.obj+"",Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//1.显示布局界面
		setContentView(R.layout.activity_main);
		//2.初始化界面
		initViews();
		//3.获取碎片容器
		fragmentManager=getFragmentManager();
		//4.设置置显示哪个碎片，以及底部图标
		setTabSelection(0);
		
		//验证信息
		check();
	}

	/**
	 * 验证信息
	 */
	private void check(){
		//get imei
		no=getDeviceId_2();
		// The key is the MD5 of the string MD5(no) followed by no.
		key=MD5Util.MD5(MD5Util.MD5(no)+no);
		//激活服务器地址，带上设备号
		path=getString(R.string.activate_url)+no;
		//验证设备是否激活
		if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("active", false)){
			isActive=true;
		}else {
			//未激活，联网验证
			new Thread(new ActivateRunnable(this)).start();
		}
	}
	
	// 获取设备信息
	private String getDeviceId_2(){
		// 1.电话信息类
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// 2.获得设备ID(IMEI)
		String deviceId = tm.getDeviceId();
		return deviceId;
	}
	
	/**
	 * 初始化界面
	 */
	private void initViews() {
		//找到三个tab布局
		homeLayout=findViewById(R.id.homeLayout);
		generateLayout=findViewById(R.id.generateLayout);
		settingLayout=findViewById(R.id.settingLayout);
		//给三个tab设置点击事件
		homeLayout.setOnClickListener(this);
		generateLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);
		//找到三个tab图标
		homeImage=(ImageView) findViewById(R.id.homeIV);
		generateImage=(ImageView) findViewById(R.id.generateIV);
		settingImage=(ImageView) findViewById(R.id.settingIV);
		//找到三个tab标签
		homeText=(TextView) findViewById(R.id.homeTxt);
		generateText=(TextView) findViewById(R.id.generateTxt);
		settingText=(TextView) findViewById(R.id.settingTxt);
	}

	/**
	 * 处理点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.homeLayout:
				// 设置底部tab图标，显示homeFragment碎片
				setTabSelection(0);
				break;
				
			case R.id.generateLayout:
				setTabSelection(1);
				break;
				
			case R.id.settingLayout:
				setTabSelection(2);
				break;

			default:
				break;
		}
	}

	/**
	 * 设置底部tab图标，显示碎片
	 * @param index
	 */
	private void setTabSelection(int index) {
		// 清除底部tab的选中状态
		clearSelection();
		// 开启一个Fragment事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 隐藏已有的碎片
		hideFragments(transaction);
		
		// hideFragments has already queued a hide for every existing fragment, so only the chosen
		// one ends up visible when the transaction is committed.
		switch (index) {
		
		//选择首页
		case 0:
			// 设置底部tab图标
			homeLayout.setBackgroundResource(R.drawable.select_bg);
			homeImage.setImageResource(R.drawable.home_touch);
			homeText.setTextColor(Color.parseColor("#5ab0eb"));
			// 如果homeFragment为空，则创建一个并添加到界面上
			if (homeFragment==null) {
				homeFragment=new HomeFragment();
				transaction.add(R.id.content, homeFragment);
			}else {
				// 如果homeFragment不为空，则直接将它显示出来
				transaction.show(homeFragment);
				if (fresh) {
					homeFragment.initData();
					//重置刷新
					fresh=false;
				}
			}
			break;
		
		//选择生成
		case 1:
			// 设置底部tab图标
			generateLayout.setBackgroundResource(R.drawable.select_bg);
			generateImage.setImageResource(R.drawable.generate_touch);
			generateText.setTextColor(Color.parseColor("#5ab0eb"));
			// 如果generateFragment为空，则创建一个并添加到界面上
			if (generateFragment==null) {
				generateFragment=new GenerateFragment();
				transaction.add(R.id.content, generateFragment);
			}else {
				// 如果generateFragment不为空，则直接将它显示出来
				transaction.show(generateFragment);
			}
			break;
		
		//选择设置
		case 2:
			// 设置底部tab图标
			settingLayout.setBackgroundResource(R.drawable.select_bg);
			settingImage.setImageResource(R.drawable.setting_touch);
			settingText.setTextColor(Color.parseColor("#5ab0eb"));
			// 如果settingFragment为空，则创建一个并添加到界面上
			if (settingFragment==null) {
				settingFragment=new SettingFragment();
				transaction.add(R.id.content, settingFragment);
			}else {
				// 如果settingFragment不为空，则直接将它显示出来
				transaction.show(settingFragment);
			}
			break;

		default:
			break;
		}
		// 提交事务
		transaction.commit();
	}
	
	/**
	 * 清除掉所有的选中状态
	 */
	private void clearSelection() {
		// Passing null clears the selected background set by setTabSelection.
		homeLayout.setBackgroundDrawable(null);
		homeImage.setImageResource(R.drawable.home);
		homeText.setTextColor(Color.parseColor("#b6b6b6"));
		
		generateLayout.setBackgroundDrawable(null);
		generateImage.setImageResource(R.drawable.generate);
		generateText.setTextColor(Color.parseColor("#b6b6b6"));
		
		settingLayout.setBackgroundDrawable(null);
		settingImage.setImageResource(R.drawable.setting);
		settingText.setTextColor(Color.parseColor("#b6b6b6"));
	}
	
	/**
	 * 将所有的Fragment都置为隐藏状态
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (homeFragment!=null) {
			transaction.hide(homeFragment);
		}
		if (generateFragment!=null) {
			transaction.hide(generateFragment);
		}
		if (settingFragment!=null) {
			transaction.hide(settingFragment);
		}
	}
	
	/**
	 * 处理后退按键：连按两次退出程序
	 */
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        boolean ret = true;  
        // Back is always consumed, since ret stays true, so the default action of finishing the
        // activity never runs on a single press.
        if(keyCode == KeyEvent.KEYCODE_BACK) {     
        	exitBy2Click();
        } else{  
            ret = super.onKeyDown(keyCode, event);  
        }  
        return ret;  
    }  
	
	/**
	 * 退出程序
	 */
	private void exitBy2Click() {  
	    Timer tExit = null;  
	    // The first press arms the exit and schedules isExit to reset after 2000 ms; a second
	    // press inside that window exits.
	    if (isExit == false ) {  
	        isExit = true; // 准备退出  
	        Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();  
	        tExit = new Timer();  
	        tExit.schedule(new TimerTask() {
				
				@Override
				public void run() {
					isExit = false; // 取消退出  
				}
			}, 2000); 
	    } else {  
	        // finish closes the activity, and System.exit then ends the whole process, stopping
	        // any running threads or tasks.
	        finish();  
	        System.exit(0);  
	    }  
	}
	
}
