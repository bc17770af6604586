/*
 * Hosts the home screen: three bottom tabs swap fragments in one frame, and the home tab shows
 * either a device pager or a placeholder, depending on whether any environment devices were
 * loaded. On create it posts the user's device-mode request. An accepted reply is parsed, sorted
 * by devtype into three lists and written to a timestamped file. The first load (mode 0) builds
 * the initial fragment. Reloads (mode 1), started by result code 1 or by a broadcast on the
 * receiver action, clear and refill the lists and refresh the tab being shown. The home fragment
 * reads environmentDeviceList back through the listener methods here, by index, and a push
 * broadcast marks the message tab unread until that tab is opened.
 */
package com.pb.itisforlife;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pb.fragment.HometTabFragment;
import com.pb.fragment.MessageTabFragment;
import com.pb.fragment.NothingFragment;
import com.pb.fragment.PersonalCenterTabFragment;
import com.pb.itisforlife.application.App;
import com.pb.utils.Constants;
import com.pb.utils.JsonAnalyle;
import com.landetro.myequipment.bean.DeviceMode;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class HomePageActivity extends FragmentActivity implements View.OnClickListener, HometTabFragment.EnvironmentDateListener, HometTabFragment.ViewPagerChangedListener,MessageTabFragment.OnSelectWarningMessage
{
	private HometTabFragment home_fragment;
	private MessageTabFragment messge_fragment;
	private PersonalCenterTabFragment person_fragment;
	private NothingFragment nothing_fragment;
	protected TextView text_home;
	private TextView text_fragment_title;
	private FragmentManager fragmentManager;
	private FragmentTransaction ft;
	private TextView text_message;
	private boolean hasMessage;			//用于设置显示底部标签消息显示icon
	/**
	 * Starts true so no unread mark shows before a push arrives; MessageReceiver sets it false,
	 * and opening the message tab while a message is pending sets it back to true.
	 */
	private boolean hasClicked = true;
	private TextView text_personnal_center;
	/**
	 * Holds devtype 2 devices, plus devtype 7 devices that have no devtype 2 device in the same
	 * group; the home fragment indexes it by pager position.
	 */
	private List<DeviceMode> environmentDeviceList;
	private List<DeviceMode> gateWayDeviceList;
	private List<DeviceMode> socketDecviceList;
	/**
	 * Bundle keys under which the support and framework activities save fragment state;
	 * getArgument removes both.
	 */
	private  String FRAGMENTS_TAG = "android:support:fragments";
	private String FRAGMENTS_TAG1 = "android:fragments"  ;//用于处理，恢复创建碎片数据
	private MyReceiver receiver;
	private MessageReceiver mMessageReceiver;
	
	public static final String NOTICEFY_OPEN_ACTION ="com.pb.itisforlife.NOTICEFY_OPEN_ACTION";
	public static final String NOTICEFY_RECEIVED_ACTION ="com.pb.itisforlife.NOTICEFY_RECEIVED_ACTION";
	
	private HttpUtils httpUtils = new HttpUtils();
	
	/**
	 * Toasts msg.obj when it is a non-empty string, and a null text is skipped; with arg2 == 6 it
	 * toasts again with the activity as context, so a non-empty text with arg2 6 shows two toasts.
	 */
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			String text = (String) msg.obj;
			if(!("".equals(text))&&text!=null)
			{
				Toast.makeText(getApplication(), (String) msg.obj, Toast.LENGTH_SHORT).show();
			}
			if(msg.arg2 == 6)
			{
				Toast.makeText(HomePageActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
			}
		}
		
	};
	
	protected void onCreate(Bundle savedInstanceState)
	{
		// Must run before super.onCreate, which restores fragments from this bundle; removing the
		// keys first stops fragments being rebuilt that the still-null fragment fields here would
		// not track.
		getArgument(savedInstanceState);
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    SDKInitializer.initialize(getApplicationContext());
	    setContentView(R.layout.home_page);
	    App.getInstance().getAllActivity().add(this);
	   
       //沉浸式状态栏
	   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
	   {
           Window window = getWindow();   
           window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
       }
       
       // initView must run first: it creates the lists and fragmentManager that the network
       // callback started by netWork relies on.
       initView();
       initReceiver();
       netWork();
	}

	/**
	 * Adds or shows the first fragment after the initial load: the placeholder when no environment
	 * devices were found, otherwise the home pager with this activity as its listener.
	 * commitAllowingStateLoss does not throw if state was already saved, which can be the case
	 * since this runs after an asynchronous reply.
	 */
	private void intiFragment() 
	{
		ft = fragmentManager.beginTransaction();
		if(environmentDeviceList.size() == 0)
		{
			if(nothing_fragment == null)
			{
				nothing_fragment = new NothingFragment();
				ft.add(R.id.home_page_frame,nothing_fragment);
			}else
			{
				ft.show(nothing_fragment);
			}
		}else
		{
			if(home_fragment == null)
			{
				home_fragment = new HometTabFragment();
				home_fragment.setViewPagerChangedListener(this);
				home_fragment.setEnvironmentDataDisplayListener(HomePageActivity.this);
				ft.add(R.id.home_page_frame,home_fragment);
			}else
			{
				ft.show(home_fragment);
			}
		}
		ft.commitAllowingStateLoss();
	}
	
	private void initView()
	{
		environmentDeviceList = new ArrayList<DeviceMode>();
		gateWayDeviceList = new ArrayList<DeviceMode>();
		socketDecviceList = new ArrayList<DeviceMode>();
		text_fragment_title = (TextView)findViewById(R.id.home_page_fragment_title);
		text_home = (TextView)findViewById(R.id.home_page_text_home);
		text_home.setOnClickListener(this);
		text_home.setSelected(true);
		text_message = (TextView)findViewById(R.id.home_page_text_message);
		text_message.setOnClickListener(this);
		text_personnal_center = (TextView)findViewById(R.id.home_page_text_personal_center);
		text_personnal_center.setOnClickListener(this);
		fragmentManager= this.getSupportFragmentManager();
	}

	private void initReceiver() 
	{
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.pb.itisforlife.receiver");
		registerReceiver(receiver, filter);
		registerMessageReceiver();
	}
	
	private void netWork()
	{
		// Mode 0 marks the first load, which ends by building the initial fragment.
		String url=Constants.getEnvironmentMode(App.getInstance().getUserId_2());
		getCode_All(url,this,0);
	}
	
	//点击控件处理事件
	public void onClick(View v)
	{
		// Each tab click first hides every created fragment and clears all three tab selections,
		// so only the tapped tab ends up selected and only its fragment is visible.
		FragmentTransaction ft = fragmentManager.beginTransaction();
		hiddenFragment(ft);
		setSelect();
		switch (v.getId())
		{
			case R.id.home_page_text_home:
				v.setSelected(true);
				// Called after the new selection is set, so the message mark is computed for the
				// tab now shown.
				changeMessageTextBg();
				text_fragment_title.setText("首页");
				
				// Decided on every click, so after a reload empties or fills the list the home tab
				// switches between placeholder and pager.
				if(environmentDeviceList.size() == 0)
				{
					if(nothing_fragment == null)
					{
						nothing_fragment = new NothingFragment();
						ft.add(R.id.home_page_frame,nothing_fragment);
					}else
					{
						ft.show(nothing_fragment);
					}
				}else
				{
					if(home_fragment == null)
					{
						home_fragment = new HometTabFragment();
						home_fragment.setViewPagerChangedListener(this);
						home_fragment.setEnvironmentDataDisplayListener(HomePageActivity.this);
						ft.add(R.id.home_page_frame,home_fragment);
					}else
					{
						// Only an existing pager is refreshed here, since it may still show data
						// from before a reload.
						home_fragment.notifyDataChanged();
						ft.show(home_fragment);
					}
				}
			break;
			case R.id.home_page_text_message:
				v.setSelected(true);
				changeMessageTextBg();
				text_fragment_title.setText("消息");
				if(messge_fragment == null)
				{
					messge_fragment = new MessageTabFragment();
					ft.add(R.id.home_page_frame,messge_fragment);
				}else
				{
					ft.show(messge_fragment);
				}
			break;
			case R.id.home_page_text_personal_center:
				v.setSelected(true);
				changeMessageTextBg();
				text_fragment_title.setText("设置");
				if(person_fragment == null)
				{
					person_fragment = new PersonalCenterTabFragment();
					ft.add(R.id.home_page_frame,person_fragment);
				}else
				{
					ft.show(person_fragment);
				}
			break;
		}
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * Sets the level of the message tab's top compound drawable (index 1 of left, top, right,
	 * bottom), which the layout must provide: 2 while a message is unread and another tab is
	 * shown, 1 whenever the message tab is selected, otherwise 0. Example: a push arrives on the
	 * home tab, so level 2; tapping messages gives level 1 and sets hasClicked true; going back
	 * home then gives 0, because hasClicked now blocks level 2 although hasMessage stays true.
	 */
	private void changeMessageTextBg()
	{
		if(hasMessage&&(!text_message.isSelected())&&!hasClicked)	//如果当前有消息未读，并且不是在显示消息界面
		{
			text_message.getCompoundDrawables()[1].setLevel(2);
		}else if(text_message.isSelected())	//打开消息，或选择其他页面
		{
			if(hasMessage)
			{hasClicked = true;}
			text_message.getCompoundDrawables()[1].setLevel(1);
		}else if(!text_message.isSelected())//设置默认背景
		{
			text_message.getCompoundDrawables()[1].setLevel(0);
		}
	}
	
	private void setSelect()
	{
		text_home.setSelected(false);
		text_message.setSelected(false);
		text_personnal_center.setSelected(false);
	}
	
	//获取当前页面
	private int getSelectedPage()
	{
		int i = 0;
		if(!text_home.isSelected())
		{
			if(text_message.isSelected())
			{
				i = 1;
			}else if(text_personnal_center.isSelected())
			{
				i = 2;
			}
		}
		return i;
	}
	
	private void hiddenFragment(FragmentTransaction ft)
	{
		if(home_fragment != null)
		{
			ft.hide(home_fragment);
		}
		if(person_fragment != null)
		{
			ft.hide(person_fragment);
		}
		
		if(messge_fragment != null)
		{
			ft.hide(messge_fragment);
		}
		
		if(nothing_fragment != null)
		{
			ft.hide(nothing_fragment);
		}
	}
	
	/**
	 * Starts a reload in mode 1; the devices arrive later through deviceList2Sort, so the returned
	 * value is always null.
	 */
	private List<DeviceMode> refreshAllDeviceMode()
	{
		String url = Constants.getEnvironmentMode(App.getInstance().getUserId_2());
		getCode_All(url,this,1);
		return null;
	}
	
	/**
	 * Sorts devices by devtype: 2 to the environment list, 0 to the gateway list, 4 to the socket
	 * list, 7 to the environment list only through deleteWedDevice; any other type is dropped.
	 * With update false it appends to the current lists; with update true it clears them first and
	 * afterwards refreshes the visible UI. Each getDevtype must hold a decimal integer, or
	 * Integer.valueOf throws NumberFormatException.
	 */
	private void deviceList2Sort(List<DeviceMode> dataList,boolean update)
	{
		if(environmentDeviceList == null)
		{
			environmentDeviceList = new ArrayList<DeviceMode>();
		}
		if(gateWayDeviceList == null)
		{
			gateWayDeviceList = new ArrayList<DeviceMode>();
		}
		if(socketDecviceList == null)
		{
			socketDecviceList = new ArrayList<DeviceMode>();
		}
		// Clearing happens before the loop reads dataList, so a caller must not pass one of these
		// lists itself.
		if(update)
		{
			environmentDeviceList.clear();
			gateWayDeviceList.clear();
			socketDecviceList.clear();
		}
		
		if(dataList != null)
		{
			int size = dataList.size();
			for(int i = 0;i < size;i++)
			{
				DeviceMode mode = dataList.get(i);
				int devType = Integer.valueOf(mode.getDevtype());
				if(devType == 2)	//devtype为2为传感器分类
				{
					environmentDeviceList.add(mode);
				}else if(devType == 0)
				{
					gateWayDeviceList.add(mode);
				}else if(devType == 4)
				{
					socketDecviceList.add(mode);
				}else if(devType == 7)
				{
					deleteWedDevice(mode,dataList);
				}
			}
			
			// When home is showing, clicking it again rebuilds the tab and swaps placeholder and
			// pager as needed; otherwise the hidden pager is refreshed and its timer restarted so
			// it is current when shown.
			if(update&&environmentDeviceList.size()!= 0)
			{
				if(getSelectedPage() == 0)
				{
					text_home.performClick();
				}else
				{
					if(home_fragment != null)
					{
						home_fragment.notifyDataChanged();
						//启动定时任务刷新环境数据和开关状态
						home_fragment.startTimerTask();
					}
				}	
			}else if(update&&environmentDeviceList.size() == 0)
			{
				// With no environment devices left, a shown home tab swaps in the placeholder
				// through the click, while a hidden pager only has its polling task cancelled.
				if(getSelectedPage() == 0)
				{
					text_home.performClick();
				}else 
				{
					if(home_fragment != null&&home_fragment.getDeviceDateTask != null) //当前环境数据与开关采集、轮序任务不为空情况下停止
					{
						home_fragment.getDeviceDateTask.cancel();
					}
				}
			}
		}
	}
	
	//仅当列表中没有同组的传感器设备时，才把该设备加入环境设备列表
	private void deleteWedDevice(DeviceMode mode,List<DeviceMode> dataList)
	{
		// Example: for a devtype 7 device in group g1, any devtype 2 device in g1 anywhere in
		// dataList makes it skipped; with none, it is added. Every entry's devtype must parse here
		// too.
		for(int i = 0;i < dataList.size(); i++)
		{
			DeviceMode temDevice = dataList.get(i);
			int devType = Integer.valueOf(temDevice.getDevtype());
			if(devType == 2)
			{
				if(temDevice.getDevgroup().equals(mode.getDevgroup()))
				{
					return;
				}
			}
		}
		environmentDeviceList.add(mode);
	}
	
	/**
	 * POSTs to url; if JsonAnalyle.jsonAnalyse accepts the reply, it parses it into devices and
	 * sorts them on the UI thread, where mode 0 appends and builds the first fragment and mode 1
	 * replaces the lists. On failure it toasts and resorts the current environment list in the
	 * same mode, so mode 0 still builds the first screen without network. A rejected reply or a
	 * null parse result leaves the lists unchanged.
	 */
	private void getCode_All(final String url, final Activity activity, final int mode)
	{
			// Filled only for the device count logged below.
			final LinkedList<DeviceMode> dataList = new LinkedList<DeviceMode>();
			
						httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>()
						{
							@Override
							public void onFailure(HttpException arg0,
									String arg1)
							{
								Toast.makeText(activity, "网络访问失败,请检查你的网络", Toast.LENGTH_SHORT).show();
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if(mode == 0)
										{
											deviceList2Sort(environmentDeviceList,false);
											intiFragment();
										}else if(mode == 1)
										{
											// Passed as a copy because update true clears
											// environmentDeviceList before reading the input.
											deviceList2Sort(new ArrayList<DeviceMode>(environmentDeviceList),true);
										}
									}
								});
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> response)
							{
								if(JsonAnalyle.jsonAnalyse(response.result, HomePageActivity.this,null,null))
								{
									final List<DeviceMode> temList = JsonAnalyle.environmentMode(response.result, HomePageActivity.this);
									
									if(temList != null) dataList.addAll(temList);
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if(temList != null)
											{
												Log.i("===", "先前设备获取成功了共有"+dataList.size()+"个设备");
												
												if(mode == 0)
												{
													deviceList2Sort(temList,false);
													intiFragment();
												}else if(mode == 1)
												{
													deviceList2Sort(temList,true);
												}
											}
										}
									});
									// Runs for every accepted reply, even when parsing gives null.
									saveDeviceInfo(response.result);
								}
							}
						});
	}
	
	public String viewPagerChanged(int position)	
	{
		return null;
	}

	/**
	 * The page count equals the environment device count; a null list is first replaced with an
	 * empty one.
	 */
	@Override
	public int getViewPagerItemCount()
	{
		if(environmentDeviceList != null)
		{
			return environmentDeviceList.size();
		}else
		{
			environmentDeviceList = new ArrayList<DeviceMode>();
			return 0;
		}
	}

	/**
	 * getGnames, getRoom, getMid and getDviceType return arrays parallel to environmentDeviceList,
	 * so index i in each describes page i; getGnames holds each device's devgroup and getRoom its
	 * gname. A null list gives a one-element array holding an empty string, not an empty array.
	 */
	@Override
	public String[] getGnames()
	{
		String[] name ;
		if(environmentDeviceList != null)
		{
			name = new String[environmentDeviceList.size()];
			for (int i = 0; i < name.length; i++)
			{
				name[i] = environmentDeviceList.get(i).getDevgroup();
			}
			return name;
		}else
		{
			return new String[]{""};
		}
	}

	@Override
	public String[] getRoom()
	{
		String[] name ;
		if(environmentDeviceList != null)
		{
			name = new String[environmentDeviceList.size()];
			for (int i = 0; i < name.length; i++)
			{
				name[i] = environmentDeviceList.get(i).getGname();
			}
			return name;
		}else
		{
			return new String[]{""};
		}
	}
	
	@Override
	public String[] getMid()
	{
		String[] name ;
		if(environmentDeviceList != null)
		{
			name = new String[environmentDeviceList.size()];
			for (int i = 0; i < name.length; i++)
			{
				name[i] = environmentDeviceList.get(i).getMid();
			}
			return name;
		}else
		{
			return new String[]{""};
		}
	}

	@Override
	public String[] getDviceType()
	{
		String[] name;
		if(environmentDeviceList != null)
		{
			name = new String[environmentDeviceList.size()];
			for (int i = 0; i < name.length; i++)
			{
				name[i] = environmentDeviceList.get(i).getDevtype();
			}
			return name;
		}else
		{
			return new String[]{""};
		}
	}
	
	/**
	 * Type 0 returns the devid at position, or null past the end; type 1 returns the DeviceMode
	 * itself without a bounds check, so an out-of-range position throws; any other type returns an
	 * empty string.
	 */
	@Override
	public Object getEnvironmentDevoceInfo(int type,int position) 
	{
		if(type == 0)
		{
			Log.i("===", "position"+position);
			if(position < environmentDeviceList.size())
			{return environmentDeviceList.get(position).getDevid();}else
			{
				return null;
			}
		}else if(type == 1)
		{
			return environmentDeviceList.get(position);
		}
		return "";
	}

	private void ContextNotifiDeviceCountChanged()
	{
		refreshAllDeviceMode();
	}
	
	/**
	 * Removes the saved fragment-state entries from the bundle when present; a null bundle is
	 * ignored.
	 */
	private void getArgument(Bundle bundle)
	{
		if(bundle != null)
		{
			//处理base重新创建碎片问题
			if(bundle.containsKey(FRAGMENTS_TAG))
			{
				Log.i("===", "homepage回复碎片");
				bundle.remove(FRAGMENTS_TAG);
			}
			
			if(bundle.containsKey(FRAGMENTS_TAG1))
			{
				bundle.remove(FRAGMENTS_TAG1);
				Log.i("123", "homepage回复碎片1");
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		// Stripped here as well because this bundle also reaches the base restore.
		getArgument(savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override 
    protected void onSaveInstanceState(Bundle outState)
    {
		 // Only strips the fragment keys from outState; the base implementation is not called
		 // here.
		 getArgument(outState);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 from a started activity reloads the device list in mode 1.
		if(resultCode == 1)
		{
			ContextNotifiDeviceCountChanged();
		}
		//修改手机号码
		if(resultCode == 105 && person_fragment != null)
		{
			// Without the settings tab (not opened yet, or the activity was recreated) the tab
			// shows the stored number when it is created.
			person_fragment.setMobileShow();
		}
	}
	
	protected void onStart()
	{
		super.onStart();
	}
	
	protected void onRestart()
	{
		super.onRestart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	@Override
	protected void onDestroy()
	{
		App.getInstance().getAllActivity().remove(this);
		super.onDestroy();
		try
		{
			// finish already unregisters both receivers, so after it these calls throw
			// IllegalArgumentException, which is caught and logged.
			unregisterReceiver(receiver);
			unregisterReceiver(mMessageReceiver);
		} catch (IllegalArgumentException e)
		{
			Log.i("123", "广播接受器已经注销过了");
		}
	}
	
	@Override
	public void onSelectedWarningMessage(String houseName)
	{
		// The click's transaction runs at once, so a home_fragment it creates has its rooms before
		// changeHouse. Without environment devices it shows the placeholder and home_fragment stays null.
		text_home.performClick();
		fragmentManager.executePendingTransactions();
		if(home_fragment != null) home_fragment.changeHouse(houseName);
	}
	
	/**
	 * Any broadcast with the action registered in initReceiver reloads the devices in mode 1.
	 */
	private class MyReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			ContextNotifiDeviceCountChanged();
		}
		
	}
	
	@Override
	public void finish()
	{
		App.getInstance().getAllActivity().remove(this);
		super.finish();
		unregisterReceiver(receiver);
		unregisterReceiver(mMessageReceiver);
	}
    
    public class MessageReceiver extends BroadcastReceiver {

 		@Override
 		public void onReceive(Context context, Intent intent) {
 			// 收到推送的消息:消息标签显示未读
 			if (NOTICEFY_RECEIVED_ACTION.equals(intent.getAction())) {
 				hasMessage = true;
 				hasClicked = false;
 				changeMessageTextBg();
 			}
 		}
 	}
    
    /**
     * Priority 1000 affects only ordered broadcasts.
     */
    public void registerMessageReceiver(){
       mMessageReceiver = new MessageReceiver();
       IntentFilter filter = new IntentFilter();
       filter.setPriority(1000);
       filter.addAction(NOTICEFY_RECEIVED_ACTION);
       registerReceiver(mMessageReceiver, filter);
    }
    
    
    /**
     * Writes each accepted raw reply to SheBeiInfos/Shebei-<yyyyMMdd_HH-mm-ss>.log in the app's
     * private files directory. The name has one-second resolution, so two replies within the same
     * second share a file and the later one replaces the earlier. Errors are only printed.
     */
    private void saveDeviceInfo(String data)
    {
    	File mDirectory = new File(getFilesDir(), "SheBeiInfos");
    	Log.i("123", "保存的地址"+mDirectory.getAbsolutePath());
    	SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyyMMdd_HH-mm-ss");
    	String mTime = mSimpleDateFormat.format(new Date());
    	String mFileName  = "Shebei-"+mTime+".log";
    	{
    		try
			{
				if(!mDirectory.exists())
				{
					// mkdir creates just this one level, which is enough because getFilesDir
					// already exists.
					mDirectory.mkdir();
				}
				FileOutputStream mFileOutputStream = new FileOutputStream(new File(mDirectory, mFileName));
				BufferedWriter w = new BufferedWriter(new OutputStreamWriter(mFileOutputStream));
				w.write(data);
				w.close();
			} catch (FileNotFoundException e)
			{
				e.printStackTrace();
			} catch (IOException e) 
			{
				e.printStackTrace();
			}
    	}
    }
}
