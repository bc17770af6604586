/*
 * A device screen with two pages in a ViewPager: page 0 for the yaokong tab and page 1 for the
 * chazuo tab. A header button shows the bind state through its drawable level, 0 for unbound and 1
 * for bound. onCreate reads whereFrom, deviceId and gname, builds the views, and calls the
 * initFragment hook to fill fragmentList. Only then is the pager adapter attached, so any
 * fragments must be added inside initFragment. A click at level 0 on page 1 fetches sockets for
 * group gname and lists them in a dialog. A click at level 1 opens the unbind confirmation dialog,
 * whose confirm button calls the handleRelieveLinkAgeClick hook.
 */
package com.pb.itisforlife;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.pb.adapter.AirConditionPagerAdapter;
import com.pb.adapter.SocketGridViewAdapter;
import com.pb.itisforlife.application.App;
import com.pb.utils.Constants;
import com.pb.utils.JsonAnalyle;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DeviceActivityBase extends FragmentActivity implements OnClickListener{
	 private TextView textView_chazuo;
	 private TextView textView_yaokong;
	 protected ImageView image_chazuo;
	 private ImageView image_yaokong;
	 private View view;
	 private ImageView image_back;
	 protected ImageView image_linkage;
	 private TextView text_merge_diatance;
	 private TextView text_title;
	 private View root_view;

	 protected ViewPager viewPager;
	 
	 
	 protected Dialog relieveDialog;        //解除绑定dialog
	 protected View relieveContentView;
	 protected View relieveView;
	 protected Dialog relieveLinkageDialog; //解除绑定过程时的progressdialog
	 protected AnimationDrawable relieveLinkageAn;
	 
	 protected Dialog relieveProgressDialog;
	 
	 protected String whereFrom;            //从哪个界面跳转过来
	 protected String environmentDeviceId;  //设备的id  
	 protected String gname;
	 
	 protected LinkedList<Fragment> fragmentList;  
	 
	 private AlertDialog lingage_dialog;
     protected HttpUtils httpUtils = new HttpUtils();
     
	 /**
	  * Acts only on messages whose arg2 is 6, showing obj as a String toast; all other messages
	  * are ignored. It is passed to JsonAnalyle and SocketGridViewAdapter so that they can post
	  * such messages.
	  */
	 protected Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if (msg.arg2 == 6) {
				Toast.makeText(DeviceActivityBase.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
			}
		}
		 
	 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, otherwise it
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.link_age);
		App.getInstance().getAllActivity().add(this);
        // On API 19 and later the layout draws under a translucent status bar, so initView pads
        // the header by the status bar height.
        if (Build.VERSION.SDK_INT >= 19) {
        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
        
        // The list must exist before initFragment adds to it and before initViewPager passes it to
        // the adapter; getArguements must also run before initView, which reads whereFrom.
        fragmentList = new LinkedList<Fragment>();
        getArguements(savedInstanceState);
        initView();
        initFragment();
        initViewPager();
       
	}
	
	 /**
	  * A fresh launch reads the intent extras, which must be present; a recreated activity reads
	  * the bundle that onSaveInstanceState wrote under the same three keys.
	  */
	 private void getArguements(Bundle savedInstanceState){
			if (savedInstanceState == null) {
				Bundle bundle = getIntent().getExtras();
				whereFrom = bundle.getString("whereFrom");           //从哪个界面跳转过来
				environmentDeviceId = bundle.getString("deviceId");  //设备的id
				gname = bundle.getString("gname");                   //设备所在的组
			}else {
				whereFrom = savedInstanceState.getString("whereFrom");
				environmentDeviceId = savedInstanceState.getString("deviceId");
				gname = savedInstanceState.getString("gname");
			}
	}
	 
	 private void initView(){
			
			view = findViewById(R.id.linkage_merge_linear);               //头部的控件
			text_merge_diatance = (TextView) findViewById(R.id.linkage_merge_dis);        //测距
			root_view = findViewById(R.id.linkage_root);                  //页面root_view
		    int height = App.getInstance().getStatusBarHeight(this);
		    // Applies the padding once, just before the first draw, then unregisters itself so it
		    // does not run on every frame; returning true lets that draw go ahead.
		    view.getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener() {
				
				@Override
				public boolean onPreDraw() {
					view.setPadding(0, height, 0, 0);
					view.getViewTreeObserver().removeOnPreDrawListener(this);
					return true;
				}
			});
		    
		    text_title = (TextView) findViewById(R.id.linkage_wherefrom);           //页面的标题，根据页面来源改变
		    // whereFrom must be non-null here. "val_hum" gets the humidifier title, and "val_pm"
		    // or "val_voc" get the air purifier title; any other value keeps the title from the
		    // layout.
		    if (whereFrom.equals("val_hum")) {
		    	text_title.setText("加湿器");
			}else if (whereFrom.equals("val_pm")||whereFrom.equals("val_voc")) {
				text_title.setText("空气净化器");
			}

			image_chazuo = (ImageView) findViewById(R.id.tab_indicator_imageView_chazuo); //插座的标签图标
			image_yaokong =  (ImageView) findViewById(R.id.tab_indicator_imageview_yaokong);
			textView_chazuo = (TextView) findViewById(R.id.tab_indicator_textview_chazuo);
			textView_yaokong = (TextView) findViewById(R.id.tab_indicator_textview_yaokong);
			image_back = (ImageView) findViewById(R.id.linkage_image_back);
			image_linkage = (ImageView) findViewById(R.id.linkage_image_linkage); //绑定的按钮
			
			textView_chazuo.setOnClickListener(this);
			textView_yaokong.setOnClickListener(this);
			image_back.setOnClickListener(this);
			image_linkage.setOnClickListener(this);
			
			// Highlights the yaokong tab to match the pager's initial page 0.
			textView_yaokong.setSelected(true);
			image_yaokong.setSelected(true);
		}
	 
	
	 protected void initFragment(){
		 
	 }


	private void initViewPager(){
			viewPager = (ViewPager) findViewById(R.id.linkage_viewpager);
			AirConditionPagerAdapter pagerAdapter = new AirConditionPagerAdapter(getSupportFragmentManager(),fragmentList);
			viewPager.setAdapter(pagerAdapter);
			// Keeps the tab highlight and the button hook in step when the user swipes; positions
			// other than 0 and 1 are ignored.
			viewPager.setOnPageChangeListener(new OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int pos) {
					
					if (pos == 0) {
						setViewSelected(0);
						changeLinkageImageButtonBg(0);
					}else if (pos == 1) {
						setViewSelected(1);
						changeLinkageImageButtonBg(1);
					}
				}
				
				@Override
				public void onPageScrolled(int position, float arg1, int arg2) {
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
					
				}
			});
			
			
		}
	
   protected void  changeLinkageImageButtonBg(int pos){
	   
   }
   
   /**
    * Lets a page report its bind state, which is applied only if that page is the current one. For
    * example, with the current item at 1, a call with (0, true) changes nothing, while (1, true)
    * sets level 1 (bound).
    */
   public void fragmentChangeLinkageImageButtonBg(int pos,boolean isBinder){
	   Log.i("123", "修改图片"+pos+isBinder);
	   if (viewPager.getCurrentItem() == pos) {
		   if (isBinder) {
			image_linkage.setImageLevel(1);
		  } else {
			image_linkage.setImageLevel(0);
		 }
	}
   }
   
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		   case R.id.linkage_image_back:
			  finish();
			  Log.i("123", "activityfinish");
			break;
		  case R.id.linkage_image_linkage:
			  // The level doubles as state: 0 starts binding, 1 opens the unbind dialog, and any
			  // other level does nothing.
			  int level = image_linkage.getDrawable().getLevel();
			  if (level == 0) {                 //未绑定
				  handleLinkAgeClick();
			}else if (level == 1) {             //已绑定
				Log.i("123", "解除绑定");
				showRelieveLinkageDialog();
			}
			  break;
			// The yaokong tab maps to page 0 and chazuo to page 1. When the page actually changes,
			// onPageSelected repeats the same two calls.
			case R.id.tab_indicator_textview_yaokong:
				setViewSelected(0);
				viewPager.setCurrentItem(0);
				changeLinkageImageButtonBg(0);
				break;
			case R.id.tab_indicator_textview_chazuo:
				setViewSelected(1);
				viewPager.setCurrentItem(1);
				changeLinkageImageButtonBg(1);
				break;
		}
	}
	
	
	/**
	 * Mode 0 highlights yaokong and mode 1 highlights chazuo; any other value leaves the selection
	 * unchanged.
	 */
	private void setViewSelected (int mode){
		  if (mode==0) {
			  textView_chazuo.setSelected(false);
			  image_chazuo.setSelected(false);
			  textView_yaokong.setSelected(true);
			  image_yaokong.setSelected(true);
		  }else if (mode == 1) {
			  textView_chazuo.setSelected(true);
			  image_chazuo.setSelected(true);
			  textView_yaokong.setSelected(false);
			  image_yaokong.setSelected(false);
		  }
	}
	
	/**
	 * An empty list shows the no-socket text and hides the grid. A non-empty list gets an adapter
	 * carrying the device id, whereFrom and the handler. A null list leaves an empty grid. The
	 * dialog is kept in lingage_dialog so that dismissDialog can close it once a bind result
	 * arrives.
	 */
	protected void socketLinkAgeDilalog(List<Map<String, Object>> socketList){
		View socket_link_dialog_view = getLayoutInflater().inflate(R.layout.select_socket_bind_dialog, null);
		GridView gridView = (GridView) socket_link_dialog_view.findViewById(R.id.socket_bind_gridview);
		if (socketList != null && socketList.size() == 0) {         //表示取到的组里无可配对插座
			socket_link_dialog_view.findViewById(R.id.socket_bind_text_nosocket).setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
		}else if (socketList != null && socketList.size() > 0) {    //表示有可配对插座
			SocketGridViewAdapter socketAdapter = new SocketGridViewAdapter(socketList, this, environmentDeviceId,whereFrom, handler);
			gridView.setAdapter(socketAdapter);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		lingage_dialog = builder.create();
		 lingage_dialog.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface arg0) {
				
			}
		});
		lingage_dialog.setCancelable(true);
		// show() creates the dialog and installs the AlertDialog layout, so the custom view is set
		// afterwards to replace it; the window is then sized to wrap its content.
		lingage_dialog.show();
		lingage_dialog.setContentView(socket_link_dialog_view);
		WindowManager.LayoutParams lp = lingage_dialog.getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
	    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lingage_dialog.getWindow().setAttributes(lp);
	}
	
	
	/**
	 * Sends a POST to the URL with no body. On failure it toasts a network error. On success
	 * JsonAnalyle first checks the response, which may post a message to the handler, and the
	 * socket list is parsed and shown only if that check passes. The button is made clickable
	 * again in both outcomes.
	 */
	private void getUnbindedSocketCode(String url,final Activity activity){
		httpUtils.send(HttpMethod.POST, url,  new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				image_linkage.setClickable(true);
				Toast.makeText(activity, "网络访问失败,请检查你的网络", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				boolean flag = JsonAnalyle.jsonAnalyse(responseInfo.result, DeviceActivityBase.this, null,handler);
				image_linkage.setClickable(true);
				Log.i("===", "返回的是可配对的插座"+responseInfo.result);
				if (flag) {
				final List<Map<String,Object>> dataList = JsonAnalyle.getUnbinedSocketFromGroup(responseInfo.result);
				// Ensures the dialog is built on the main thread, whatever thread the callback
				// runs on.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						socketLinkAgeDilalog(dataList);
					}
				});
		       }
					
		    }
		});
	
	 } 
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Uses the same keys that getArguements reads when the activity is recreated.
		outState.putString("whereFrom", whereFrom);
		outState.putString("deviceId", environmentDeviceId);
		outState.putString("gname", gname);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs after onCreate, so it only reassigns the values getArguements already read from the
		// same bundle.
		whereFrom = savedInstanceState.getString("whereFrom");
		environmentDeviceId = savedInstanceState.getString("deviceId");
		gname = savedInstanceState.getString("gname");
	}
	
	
	 /**
	  * Forwards with pos 1, so the socket dialog is closed whether flag is true or false.
	  */
	 public void setBinderDeviceOutcome(boolean flag){
		  handleLinkAgeOutCome(flag,1);
	 }
	 
	 /**
	  * Packs the three identifiers under the keys used throughout, for handing on to other
	  * components.
	  */
	 protected Bundle getBundle(){
			Bundle bundle = new Bundle();
			bundle.putString("whereFrom", whereFrom);
			bundle.putString("deviceId", environmentDeviceId);
			bundle.putString("gname", gname);
			return bundle;
		}
	 
	 /**
	  * By default only page 1 (chazuo) starts a request, for the unbound sockets of group gname;
	  * on page 0 a click does nothing unless this method is overridden.
	  */
	 protected void handleLinkAgeClick (){
		 if (viewPager.getCurrentItem() == 1) {
			 getUnbindedSocketCode(Constants.getUnbindedSocketFromGroup(gname), this);
		}
		 
	 };  //处理绑定链接的点击事件
	 
	 protected void handleRelieveLinkAgeClick(){
		 
	 }
	 
	 /**
	  * Only a successful result resets the button to unbound and clickable; a failure leaves it as
	  * it is. pos is not used here.
	  */
	 protected void handleRelieveLinkAgeOutCome(int pos,boolean outCome){
		 if (outCome) {
			image_linkage.setImageLevel(0);
			image_linkage.setClickable(true);
		}
	 }
	 
	 /**
	  * Only pos 1 closes the socket selection dialog; other positions do nothing by default.
	  */
	 protected void handleLinkAgeOutCome(boolean flag,int pos){
		 if (pos == 1) {
			 dismissDialog();
		}
	 }
	 
	 private void dismissDialog(){
		 if (lingage_dialog!=null && lingage_dialog.isShowing()) {
			 lingage_dialog.dismiss();
		}
	 }
	 
	 @Override
	public void finish() {
			// The activity is removed from App's list both here and in onDestroy, so it leaves the
			// list whether it is closed by finish or destroyed by the system.
			App.getInstance().getAllActivity().remove(this);
			super.finish();
	}
	 
	 @Override
	protected void onDestroy() {
			App.getInstance().getAllActivity().remove(this);
			super.onDestroy();
	}
	 
	 /**
	  * The dialog cannot be cancelled, so only its two buttons act. Cancel dismisses it and
	  * re-enables the header button. Confirm only calls handleRelieveLinkAgeClick and leaves the
	  * dialog open for that hook to close. The inflated view is kept in relieveView for later
	  * reuse.
	  */
	 protected Dialog createRelieveLinkageDialog(){
			final Dialog dialog = new Dialog(this,R.style.dialog);
			dialog.setCancelable(false);
			
			relieveView = LayoutInflater.from(this).inflate(R.layout.relieve_device_dialog, null);
			TextView text_cancle = (TextView) relieveView.findViewById(R.id.relieve_dialog_cancle);
			text_cancle.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (dialog!=null && dialog.isShowing()) {
						dialog.dismiss();
						image_linkage.setClickable(true);
					}	
				}
			});
			
			TextView text_certain = (TextView) relieveView.findViewById(R.id.relieve_dialog_certain);
			text_certain.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					handleRelieveLinkAgeClick();
				}
			});
			
			dialog.show();
			dialog.setContentView(relieveView);
			dialog.getWindow().setBackgroundDrawableResource(R.drawable.linkage_dialog_bg);
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		    lp.gravity = Gravity.CENTER;
			dialog.getWindow().setAttributes(lp);

			return dialog;
		}
		
		/**
		 * The first call finds relieveDialog null and creates the dialog, which shows it. Later
		 * calls re-show the stored dialog with the saved relieveView, restyling the window each
		 * time.
		 */
		protected void showRelieveLinkageDialog(){
			if (relieveDialog!=null && !relieveDialog.isShowing()) {
				relieveDialog.show();
				relieveDialog.getWindow().setBackgroundDrawableResource(R.drawable.linkage_dialog_bg);
				relieveDialog.setContentView(relieveView);
				WindowManager.LayoutParams lp = relieveDialog.getWindow().getAttributes();
				lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			    lp.gravity = Gravity.CENTER;
				relieveDialog.getWindow().setAttributes(lp);
			}else {
				relieveDialog = createRelieveLinkageDialog();
			}
		}
		
		protected void dismissRelieveLinkageDialog(){
			if (relieveDialog != null) {
				relieveDialog.dismiss();
			}
		}
		
		/**
		 * The drawable in rotate_image_view must be an AnimationDrawable for this cast. The
		 * animation starts only after the content and size are set.
		 */
		protected Dialog createRelieveLinkageProgressDialog(){
			Dialog dialog = new Dialog(this,R.style.dialog);
			dialog.setCancelable(false);
			
			relieveContentView = LayoutInflater.from(this).inflate(R.layout.rotate_image_view, null);
			ImageView imageView = (ImageView) relieveContentView.findViewById(R.id.dialog_rotate_drawable);
			relieveLinkageAn = (AnimationDrawable) imageView.getDrawable();
			
			dialog.show();
			dialog.setContentView(relieveContentView);
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		    lp.gravity = Gravity.CENTER;
			dialog.getWindow().setAttributes(lp);
			relieveLinkageAn.start();
		    
			return dialog;
		}
		
		/**
		 * Reuses the stored dialog and view once it exists, restarting the animation each time it
		 * is shown.
		 */
		protected void showRelieveLinkageProgressDialog(){
			if (relieveLinkageDialog != null) {
				relieveLinkageDialog.show();
				relieveLinkageDialog.setContentView(relieveContentView);
				WindowManager.LayoutParams lp = relieveLinkageDialog.getWindow().getAttributes();
				lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			    lp.gravity = Gravity.CENTER;
				relieveLinkageDialog.getWindow().setAttributes(lp);
			    relieveLinkageAn.start();
			}else {
				relieveLinkageDialog = createRelieveLinkageProgressDialog();
			}
			
							
		}
		
		/**
		 * Stops the animation together with the dismissal, so it does not keep running while
		 * hidden.
		 */
		protected void dismissRelieveLinkageProgressDialog(){
			if (relieveLinkageDialog != null) {
				relieveLinkageDialog.dismiss();
				relieveLinkageAn.stop();
			}
		}
}
