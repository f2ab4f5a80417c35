/*
 * Manages a contacts group for numbers read from the file at FileUtil.PHONE_TXT. When the view is
 * created, initData loads that file into the static phoneList on a worker thread, and the group
 * with a fixed title is looked up or inserted so its id is known. The add and import buttons run
 * AddTask, which inserts the next slice of phoneList as contacts in that group, starting at the
 * persisted history count, and then advances that count. The clear button runs ClearTask to delete
 * every member of the group, and the delete button only resets the count. Every action needs
 * MainActivity.isActive to be true.
 */
package com.valrono.xingzhan;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 主界面
 * 用于导入、添加号码，删除导入号码
 */
public class HomeFragment extends Fragment implements View.OnClickListener{
	
	private View homeLayout;
	private EditText numEdt;
	private Button importBtn,clearBtn,addBtn,deleteBtn;
	private LinearLayout msgLayout;
	private ImageView msgIV;
	private TextView msgTxt;
	private TextView totleNumTxt,historyNumTxt;
	//号码列表
	private static volatile List<String> phoneList=new ArrayList<>();
	private ContentResolver resolver;
	//默认是-1
	private long groupId=-1L;
	
	/*
	 * 初始化
	 * (non-Javadoc)
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		homeLayout=inflater.inflate(R.layout.home_layout, container, false);
		initView();
		initData();
		resolver=getActivity().getContentResolver();
		//查找是否已经新建了造粉神器组
		//查找指定类型的数据cur，
		//select _ID from groups where title=“造粉神器” 
		Cursor c=resolver.query(Groups.CONTENT_URI,new String[] { Groups._ID },"title=?",new String[] { "造粉神器" },null); 
		// An empty cursor reports isAfterLast as true, so no match leads to creating the group; if
		// several groups share the title, the first row's id is used.
		if (!c.isAfterLast()) {
			c.moveToFirst();
			groupId=c.getLong(c.getColumnIndex(Groups._ID));
			c.close();
		}else {
			c.close();
			//新建分组
			ContentValues v=new ContentValues();
			v.put(Groups.TITLE, "造粉神器");
			Uri uri=resolver.insert(Groups.CONTENT_URI, v);
			// parseId reads the numeric id at the end of the URI returned by the insert.
			groupId=ContentUris.parseId(uri);
		}
		return homeLayout;
	}

	/**
	 * 获得控件
	 */
	private void initView() {
		numEdt=(EditText) homeLayout.findViewById(R.id.numEdt);
		importBtn=(Button) homeLayout.findViewById(R.id.importBtn);
		importBtn.setOnClickListener(this);
		clearBtn=(Button) homeLayout.findViewById(R.id.clearBtn);
		clearBtn.setOnClickListener(this);
		addBtn=(Button) homeLayout.findViewById(R.id.addBtn);
		addBtn.setOnClickListener(this);
		deleteBtn=(Button) homeLayout.findViewById(R.id.deleteBtn);
		deleteBtn.setOnClickListener(this);
		msgLayout=(LinearLayout) homeLayout.findViewById(R.id.msgLayout);
		msgIV=(ImageView)homeLayout.findViewById(R.id.msgIV);
		msgIV.setVisibility(View.GONE);
		msgTxt=(TextView) homeLayout.findViewById(R.id.msgTxt);
		msgTxt.setVisibility(View.GONE);
		totleNumTxt=(TextView) homeLayout.findViewById(R.id.totleNumTxt);
		historyNumTxt=(TextView) homeLayout.findViewById(R.id.historyNumTxt);
		// The history count is the number of phoneList entries already imported, so it doubles as
		// the start index for the next import.
		int historyNum=PreferenceHelper.getHistoryNum(getActivity());
		historyNumTxt.setText(""+historyNum);
	}

	/**
	 * 初始化数据
	 * 读取号码库，展示号码库总号码数量
	 */
	public void initData(){
		// File reading runs off the UI thread, and every touch of the views or toasts goes back
		// through runOnUiThread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				//先判断文件存不存在
				File f=new File(FileUtil.PHONE_TXT);
				if (!f.exists()) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getActivity(), "请先生成号码库", Toast.LENGTH_SHORT).show();
						}
					});
				}else {
					try {
						//读完再换上新列表，正在导入的任务仍读旧列表
						List<String> list=new ArrayList<>();
						FileReader fr=new FileReader(f);
						BufferedReader br=new BufferedReader(fr);
						String line="";
						while ((line=br.readLine())!=null) {
							// Each line is split on single spaces and every piece is kept, so "a
							// b" adds two entries and "a  b" adds three, one of them empty.
							String str[]=line.split(" ");
							list.addAll(Arrays.asList(str));
						}
						br.close();
						// The list is published only once fully read, so phoneList.size() never
						// shows a partial count.
						phoneList=list;
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								totleNumTxt.setText(phoneList.size()+"");
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		// isActive is set by MainActivity.check from preferences or by ActivateRunnable after the
		// network check; until then every button only shows a toast.
		if(MainActivity.isActive){
			switch (v.getId()) {
			case R.id.importBtn:
			case R.id.addBtn:		//导入和添加通讯录执行相同的操作
				String numStr=numEdt.getText().toString();
				if(numStr!=null&&numStr.length()>0){
					int num=Integer.parseInt(numStr);
					// Accepts 1 to 1000; AddTask receives the number as its single parameter.
					if (num<=0||num>1000) {
						Toast.makeText(getActivity(), "请输入生成数量范围在1-1000之间", Toast.LENGTH_SHORT).show();
					}else {
						AddTask task=new AddTask();
						task.execute(num);
					}
				}else {
					Toast.makeText(getActivity(), "请输入导入数量", Toast.LENGTH_SHORT).show();
				}
				
				break;
			case R.id.clearBtn:
				ClearTask task=new ClearTask();
				task.execute();
				break;
				
			case R.id.deleteBtn:
				// Only the counter is reset; contacts already added stay, and the next import
				// starts again from index 0 of phoneList.
				PreferenceHelper.setHistoryNum(getActivity(), 0);
				historyNumTxt.setText("0");
				msgLayout.setBackgroundResource(R.drawable.msg_bg_red);
				msgIV.setVisibility(View.VISIBLE);
				msgTxt.setVisibility(View.VISIBLE);
				msgTxt.setText("清空历史完成");
				break;
			default:
				break;
			}
		}else {
			Toast.makeText(getActivity(), "未激活，请先激活", Toast.LENGTH_SHORT).show();
		}
	}
	
	/*
	 * AsyncTask类
	 * 后台添加号码
	 */
	private class AddTask extends AsyncTask<Integer, Void, Integer>{

		private ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			//显示进度条
			dialog=ProgressDialog.show(getActivity(), "添加通讯录", "正在添加，请稍后...", true,true);
		}
		@Override
		protected Integer doInBackground(Integer... params) {
			int num=params[0];
			//后台添加联系人，返回实际添加的数量，失败时为null
			return batchAddContact(num);
		}
		@Override
		protected void onPostExecute(Integer result) {
			dialog.dismiss();
			// Null means the final batch failed, so the history count is left as it was.
			if(result==null){
				Toast.makeText(getActivity(), "添加通讯录失败", Toast.LENGTH_SHORT).show();
				return;
			}
			numEdt.setText("");
			//更新主界面
			int historyNum=result+PreferenceHelper.getHistoryNum(getActivity());
			historyNumTxt.setText(""+historyNum);
			//保存信息，持久化处理
			PreferenceHelper.setHistoryNum(getActivity(), historyNum);
			msgLayout.setBackgroundResource(R.drawable.msg_bg_blue);
			msgIV.setVisibility(View.VISIBLE);
			msgTxt.setVisibility(View.VISIBLE);
			msgTxt.setText("添加通讯录完成");
		}
		
	}
	
	/*
	 * AsyncTask类
	 * 后台清空通讯录
	 */
	private class ClearTask extends AsyncTask<Void, Void, Boolean>{

		private ProgressDialog dialog;
		
		@Override
		protected void onPreExecute() {
			//显示进度条
			dialog=ProgressDialog.show(getActivity(), "清空通讯录", "正在清空，请稍后...", true,true);
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			//后台删除联系人
			return delContactsByGroup();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			// A false result leaves the message area unchanged.
			if(!result){
				Toast.makeText(getActivity(), "清空通讯录失败", Toast.LENGTH_SHORT).show();
				return;
			}
			msgLayout.setBackgroundResource(R.drawable.msg_bg_green);
			msgIV.setVisibility(View.VISIBLE);
			msgTxt.setVisibility(View.VISIBLE);
			msgTxt.setText("清空通讯录完成");
		}
		
	}
	
	/**
	 * 删除这个组的联系人
	 * @return 是否删除成功
	 */
	public boolean delContactsByGroup(){
		// Pairs of raw-contact ids and contact ids collected from the group's membership rows;
		// both lists grow together, so they always have the same length.
		List<String> list=new ArrayList<String>();
		//联系人(聚合)表按联系人id删除
		List<String> contactList=new ArrayList<String>();
		//1.查询这个组的所有联系人
		String where=GroupMembership.GROUP_ROW_ID+" = ? AND "+ContactsContract.Data.MIMETYPE+"='"+GroupMembership.CONTENT_ITEM_TYPE+"'";
		String[] selectionArgs=new String[] {groupId+""};
		Cursor cursor=resolver.query(ContactsContract.Data.CONTENT_URI, new String[] {ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.Data.CONTACT_ID}, where, selectionArgs, null); 
		while (cursor.moveToNext()) {
			String id=cursor.getString(0);
			list.add(id);
			contactList.add(cursor.getString(1));
			// The check comes after each add, so a batch is sent once 501 ids have been gathered.
			if(list.size()>500){
				//每超过500条执行一次批量删除
				ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
				//批量删除联系人
				String selection = " in(";
				for (int i = 0; i < list.size(); i++) {
					selection += "?,";
				}
				selection = selection.substring(0, selection.length() - 1);
				selection = selection+")";

				String[] rawContactIds=list.toArray(new String[] {});
				// Passing CALLER_IS_SYNCADAPTER=true makes the provider remove the rows outright
				// instead of only marking raw contacts as deleted.
				Uri deleteUri = Uri.parse(Data.CONTENT_URI.toString() + "?" + ContactsContract.CALLER_IS_SYNCADAPTER + "=true");
				ContentProviderOperation operation = ContentProviderOperation
						.newDelete(deleteUri)
						.withSelection("raw_contact_id" + selection,	rawContactIds).withYieldAllowed(true).build();
				operations.add(operation);
				deleteUri = Uri.parse(RawContacts.CONTENT_URI.toString() + "?" + ContactsContract.CALLER_IS_SYNCADAPTER + "=true");
				operation = ContentProviderOperation.newDelete(deleteUri)
						.withSelection("_id" + selection, rawContactIds).withYieldAllowed(true)
						.build();
				operations.add(operation);
				deleteUri = Uri.parse(Contacts.CONTENT_URI.toString() + "?" + ContactsContract.CALLER_IS_SYNCADAPTER + "=true");
				// Aggregated contacts are deleted by contact id; the placeholder count still
				// matches because contactList is as long as list.
				operation = ContentProviderOperation.newDelete(deleteUri).withSelection("_id" + selection, contactList.toArray(new String[] {})).withYieldAllowed(true).build();
				operations.add(operation);
				try {
					// If a batch throws, batches already sent stay deleted; the cursor is closed
					// and false is returned.
					resolver.applyBatch("com.android.contacts", operations);
				} catch (Exception e) {
					e.printStackTrace();
					cursor.close();
					return false;
				}
				// Fresh lists start the next batch of up to 501.
				list=new ArrayList<String>();
				contactList=new ArrayList<String>();
			}
		}
		cursor.close(); 
		
		//剩下的直接删除
		if(list.size()>0){
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			//批量删除联系人
			String selection = " in(";
			for (int i = 0; i < list.size(); i++) {
				selection += "?,";
			}
			selection = selection.substring(0, selection.length() - 1);
			selection = selection+")";
			
			String[] rawContactIds=list.toArray(new String[] {});
			Uri deleteUri = Uri.parse(Data.CONTENT_URI.toString() + "?" + ContactsContract.CALLER_IS_SYNCADAPTER + "=true");
			ContentProviderOperation operation = ContentProviderOperation.newDelete(deleteUri)
							.withSelection("raw_contact_id" + selection,rawContactIds).withYieldAllowed(true).build();
			operations.add(operation);
			deleteUri = Uri.parse(RawContacts.CONTENT_URI.toString() + "?" + ContactsContract.CALLER_IS_SYNCADAPTER + "=true");
			operation = ContentProviderOperation.newDelete(deleteUri).withSelection("_id" + selection, rawContactIds).withYieldAllowed(true)
					.build();
			operations.add(operation);
			deleteUri = Uri.parse(Contacts.CONTENT_URI.toString() + "?" + ContactsContract.CALLER_IS_SYNCADAPTER + "=true");
			operation = ContentProviderOperation.newDelete(deleteUri).withSelection("_id" + selection, contactList.toArray(new String[] {})).withYieldAllowed(true).build();
			operations.add(operation);
			try {
				resolver.applyBatch("com.android.contacts", operations);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
	
	
	/**
	 * 批量添加联系人
	 * @param num
	 * @return 实际添加的数量，添加失败时为null
	 */
	public Integer batchAddContact(int num){
		ArrayList<ContentProviderOperation> ops=new ArrayList<ContentProviderOperation>();
		//1.初始化通信录，获取一批号码，重起等情况下，从历史导入数量开始获取
		int index=PreferenceHelper.getHistoryNum(getActivity());
		int last=index+num;
		// Clamps the end to the list size, e.g. index 100, num 50 and 120 numbers gives last 120,
		// so only 20 are added.
		if(index+num>phoneList.size()){
			last=phoneList.size();
		}
		for (int i = index; i <last; i++) {
			//获得插入RawContacts表的索引
			int rawContactInsertIndex=ops.size();
			ops.add(ContentProviderOperation
					//rawcontacts表的URI
					.newInsert(RawContacts.CONTENT_URI)
					//账户类型
					.withValue(RawContacts.ACCOUNT_TYPE, null)
					//账户名
					.withValue(RawContacts.ACCOUNT_NAME, null)
					//允许在此操作后让出事务
					.withYieldAllowed(true)
					//创建一条插入RawContacts表的ContentProviderOperation
					.build());
			
			//添加联系人姓名
			ops.add(ContentProviderOperation
					//插入Data表
					.newInsert(Data.CONTENT_URI)
					//设置rawContactId
					.withValueBackReference(Data.RAW_CONTACT_ID, rawContactInsertIndex)
					//设置mimetype为StructuredName,创建冲纯文本行(联系人姓名)
					.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
					//设置联系人姓名
					.withValue(StructuredName.DISPLAY_NAME, phoneList.get(i))
					//允许在此操作后让出事务
					.withYieldAllowed(true)
					//创建一条插入Data表的ContentProviderOperation
					.build());
			
			//添加号码
			ops.add(ContentProviderOperation
					//往data表中添加一个联系人
					.newInsert(Data.CONTENT_URI)
					//设置rawContactId
					.withValueBackReference(Data.RAW_CONTACT_ID, rawContactInsertIndex)
					//设置mimetype为Phone,创建单纯文本行(电话)
					.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
					//设置数据1，单纯文本(电话号码)
					.withValue(Data.DATA1, phoneList.get(i))
					//设置数据2，单纯文本(类型)
					.withValue(Data.DATA2, Phone.TYPE_MOBILE)
					.withYieldAllowed(true)
					//创建一条插入Data表的ContentProviderOperation
					.build());

			//添加到分组
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
			.withValueBackReference(GroupMembership.RAW_CONTACT_ID, rawContactInsertIndex)
			.withValue(GroupMembership.DATA1, groupId)
			.withValue(GroupMembership.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE)
			.withYieldAllowed(true)
			.build());
			
			//操作数超过2000时执行一次批量插入
			if(ops.size()>2000){ 
				try{
					resolver.applyBatch("com.android.contacts", ops); 
					ops=new ArrayList<ContentProviderOperation>();  
				}catch(Exception e){ 
					e.printStackTrace();
				}
			}
		}
		if(ops.size()>0){     
	        try{        
	        	resolver.applyBatch("com.android.contacts", ops); 
	        }catch(Exception e){ 
	        	e.printStackTrace();
	        	return null;
	        }      
		}
		// If the stored index is already past the list end, last becomes smaller than index and
		// the loop never runs, so Math.max returns 0 instead of a negative count.
		return Math.max(last-index, 0);
	}

}
