/*
 * Shows an air-conditioner remote panel that edits a 14-character hex state string, two characters
 * per field, and posts it over HTTP as an infrared command. On creation, netWork calls
 * getLastRemoteControlStata to fetch the saved state; if a remote-infrared linkage comes back,
 * handleRemoteControlBinded seeds lastRemoteControlState, the temperature picker and the power
 * button. Each click or settled picker scroll builds a new string from lastRemoteControlState and
 * sends it with sendRemoteControl. handleSendControlOutCome then commits that string as the new
 * state only when the reply parses as success. The power button's "on"/"off" tag and the clickable
 * flags decide which controls respond, and the host activity reports bind results through
 * setBinderDeviceOutcome.
 */
package com.pb.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pb.itisforlife.DeviceActivityBase;
import com.pb.itisforlife.R;
import com.pb.utils.Constants;
import com.pb.utils.JsonAnalyle;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.simonvt.numberpicker.NumberPicker;

public class AirConditionFragment extends Fragment implements View.OnClickListener{
	/**
	 * Read from the fragment arguments, these two values go into every infrared-code URL together
	 * with linkage_flag.
	 */
	private String deviceId,deviceType; //设备的id
	private HttpUtils httpUtils;
	private ImageView image_cold,image_hot,image_left_right,image_up_down,image_on_off, //按钮
	image_jiantou_down,image_jiantou_up;
	private NumberPicker np;
	private String whereFrom; //从哪个fragment跳转而来
	public boolean isBindedFromNet;
	private View view_box;		//虚化 图像
	/**
	 * Taken from the server reply in handleRemoteControlBinded and null until then; it is passed
	 * into every control URL.
	 */
	private String linkage_flag;
	/**
	 * Base for every instruction builder. It is replaced only on load or after the server confirms
	 * a send, and it stays null until a linkage is applied, which is why the controls start
	 * unclickable.
	 */
	private String lastRemoteControlState; //上一次的控制状态
	private boolean isBinded;
	private LinearLayout linear_root;
	/**
	 * Holds the root layout's top offset, captured in the root's first pre-draw; it is zero before
	 * that.
	 */
	private int box_bottom_padding;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		httpUtils=new HttpUtils();
		deviceId=getArguments().getString("deviceId");
		whereFrom=getArguments().getString("whereFrom");
		deviceType=getArguments().getString("deviceType");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.air_condition_fragment, container,false);
		final View view_rela=view.findViewById(R.id.air_condition_box);
		// Keeps firing until box_bottom_padding is non-zero, then sets a bottom padding of a
		// quarter of it and removes itself; a top of 400 gives a padding of 100.
		view_rela.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() {
				if(box_bottom_padding!=0)
				{
					view_rela.setPadding(0, 0		//这个view底边距离linear_root底边数值，需要一开始进入获得，并想设置一个padding
							, 0, (box_bottom_padding/4)*1);
					view_rela.getViewTreeObserver().removeOnPreDrawListener(this);
				}
				return true;
			}
		});
		view_box=view_rela;
		linear_root=(LinearLayout) view.findViewById(R.id.air_condition_rootview);
		// Captures the root's top once on its first pre-draw, which the box listener above waits
		// for.
		linear_root.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() {
				box_bottom_padding=linear_root.getTop();
				linear_root.getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
		});
		image_cold=(ImageView) view.findViewById(R.id.air_condition_cold);
		image_hot=(ImageView)view.findViewById(R.id.air_condition_hot);
		image_left_right=(ImageView)view.findViewById(R.id.air_condition_left_right);
		image_up_down=(ImageView) view.findViewById(R.id.air_condition_up_down);
		image_on_off=(ImageView) view.findViewById(R.id.air_conditiion_on_off);
		// The tag "off" makes the next press send power-on; onClick chooses its instruction from
		// this tag.
		image_on_off.setTag("off"); //设置空调在打开和关闭状态下的image，用于控制
		image_jiantou_down=(ImageView) view.findViewById(R.id.air_condition_jiantou_down);
		image_jiantou_up=(ImageView) view.findViewById(R.id.air_condition_jiantou_up);
		
		
		image_cold.setOnClickListener(this);
		image_hot.setOnClickListener(this);
		image_jiantou_down.setOnClickListener(this);
		image_jiantou_up.setOnClickListener(this);
		image_left_right.setOnClickListener(this);
		image_up_down.setOnClickListener(this);
		image_left_right.setOnClickListener(this);
		image_on_off.setOnClickListener(this);
		image_on_off.setClickable(false);	//遥控器联动之前没有状态可发
		
		np=(NumberPicker)view.findViewById(R.id.numberpicker_remotecontrol);
		// The picker range is 16 to 30, and 25 is shown until the server state replaces it.
		np.setMaxValue(30);
		np.setMinValue(16);
		np.setValue(25);
		np.setFocusable(true);
		np.setFocusableInTouchMode(true);
		np.addNumberPickerMove(false);
		// Debounce: only the first change of a burst schedules message 1 after 500 ms. Later
		// changes just update newValue, so the handler sends once scrolling settles.
		np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				newValue=newVal;
				if(!isNPChanging)
				{
					isNPChanging=true;
					handle.sendEmptyMessageDelayed(1, 500);
				}
			}
		});
		//一开始的时候设置 前扇，后扇不能点击，后扇不能点击，上下扇不能。点击，电压调后不能点击，并且设置透明度
		stopOrStartClickable(false,false);setViewBoxAlpha(false);
		
		view.setTag("air0");
		netWork();
		return view;
	}
	@Override
	public void onClick(View view) {
		// Each case gives sendRemoteControl a mode code that handleSendControlOutCome reads back:
		// 2/3 power on/off, 4/5 cold/hot, 6/7 step down/up, 8/9 airflow.
		switch(view.getId())
		{
		case R.id.air_condition_cold:
			String instructionCold=getUpdateHumInstruction(0);
			sendRemoteControl(Constants.sendInfraredCode(deviceType,deviceId, linkage_flag, instructionCold),4,instructionCold,0);
			break;
		case R.id.air_condition_hot:
			String instructionHot=getUpdateHumInstruction(1);
			sendRemoteControl(Constants.sendInfraredCode(deviceType,deviceId, linkage_flag, instructionHot),5,instructionHot, 0);
			break;
		case R.id.air_condition_jiantou_down:
			// Steps from preNumber, the last confirmed temperature, not from the shown value. With
			// preNumber 25 it sends 24, and the picker moves to 24 only after success.
			int temDown=preNumber-1;
			String instructionTemDown=getUpdataTemperatureInstruction(1, temDown);
			sendRemoteControl(Constants.sendInfraredCode(deviceType,deviceId, linkage_flag, instructionTemDown),6,instructionTemDown,temDown);
			break;
		case R.id.air_condition_jiantou_up:
			int temUp=preNumber+1;
			String instructionTemUp=getUpdataTemperatureInstruction(1, temUp);
			sendRemoteControl(Constants.sendInfraredCode(deviceType,deviceId, linkage_flag, instructionTemUp),7,instructionTemUp,temUp);
			break;
		case R.id.air_condition_left_right:
			String flowLeftRight=getUpdataFlowInstruetion(1);
			sendRemoteControl(Constants.sendInfraredCode(deviceType,deviceId, linkage_flag, flowLeftRight),8,flowLeftRight,0);
			break;
		case R.id.air_condition_up_down:
			String flowUpDown=getUpdataFlowInstruetion(0);
			sendRemoteControl(Constants.sendInfraredCode(deviceType,deviceId, linkage_flag, flowUpDown),9,flowUpDown,0);
			break;
		case R.id.air_conditiion_on_off:
			String tag=(String) view.getTag();
			if(tag.equals("off"))	//关闭
			{
				Log.i("===", "打开空调");
				String instructionOn=getSwitchOnOffInstruction(0);
				sendRemoteControl(Constants.sendInfraredCode(deviceType,deviceId, linkage_flag, instructionOn),2,instructionOn,0);
			}
			else if(tag.equals("on"))
			{
				Log.i("===", "关闭空调");
				// Controls are locked before the power-off request; a failed reply restores them
				// in handleSendControlOutCome.
				stopOrStartClickable(false,false);
				image_on_off.setSelected(true);
				image_on_off.setClickable(false); //返回失败的消息之前，不让点击
				String instructionOff=getSwitchOnOffInstruction(1);
				sendRemoteControl(Constants.sendInfraredCode(deviceType,deviceId, linkage_flag, instructionOff),3,instructionOff, 0);
			}
			break;
		default:
			break;
		}
		
	}
	/**
	 * mode, instruction and temperature are carried through the callback so the outcome can be
	 * applied. The reply is checked by JsonAnalyle.jsonAnalyse, which is given handle, and the
	 * result is applied on the UI thread.
	 */
	private void sendRemoteControl(String url,final int mode,final String instruction,final int temperature)
	{
		httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (getActivity() == null) return;	//界面已关闭，没有可提示的界面
				Toast.makeText(getActivity(), "网络访问失败,请检查你的网络", Toast.LENGTH_SHORT).show();
				handleSendControlOutCome(false,mode,instruction,temperature);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				Log.i("123","控制命令发送成功"+response.result);
				final boolean flag=JsonAnalyle.jsonAnalyse(response.result, getActivity(), null,handle);
				try
				{
					// If the fragment is detached, getActivity() is null; the exception is
					// swallowed and the outcome is dropped.
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							handleSendControlOutCome(flag,mode,instruction,temperature);
						}
					});
				}catch(Exception e){}
			}
		});
	}
	//处理控制命令发送的结果，mode表示发送的控制类型(2开机,3关机,0/1/6/7改变温度),instruction具体的指令,temperature表示发送温度改变指令之后，温度的具体值
	private void handleSendControlOutCome(boolean flag,int mode,String instruction,int temperature)
	{
		// Only a success commits the instruction, so later builders start from the state the
		// device last accepted.
		if(flag)
		{
			lastRemoteControlState=instruction;
			if(mode==2)
			{
				// Power-on success enables the controls and flips the tag, so the next press sends
				// power-off.
				stopOrStartClickable(true,false);
				image_on_off.setSelected(false);
				image_on_off.setTag("on");
			}
			else if(mode==3)
			{
				// Power-off success re-enables only the power button; the other controls stay
				// locked from onClick.
				image_on_off.setClickable(true);
				image_on_off.setTag("off");
			}
			else if(mode==0||mode==1||mode==6||mode==7)
			{
				preNumber=temperature;
				np.setValue(preNumber);
			}
			
		}
		else
		{
			//关机请求失败时，恢复到开机状态
			if(mode==3)
			{
				image_on_off.setClickable(true);
				image_on_off.setSelected(false);
				image_on_off.setTag("on");
				//开启前扇，后扇，上下扇按钮
				stopOrStartClickable(true, false);
			}
		}
		
	}
//设置前扇，后扇，上下扇，冷风，暖风，降温，升温的是否可以点击和是否有emmm样式
	private void stopOrStartClickable(boolean flag,boolean isLighted)
	{
		// Toggles tapping of the six buttons and both tapping and scrolling of the picker; callers
		// handle the power button separately.
		image_cold.setClickable(flag);
		image_hot.setClickable(flag);
		image_jiantou_down.setClickable(flag);
		image_jiantou_up.setClickable(flag);
		image_left_right.setClickable(flag);
		image_up_down.setClickable(flag);
		np.setClickable(flag);
		np.addNumberPickerMove(flag);
	}
	//设置整个框的透明度
	private void setViewBoxAlpha(boolean isTranslate)
	{
		// Alpha is 1 when a linkage is applied and 0.5 otherwise.
		if(isTranslate)
			view_box.setAlpha(1);
		else view_box.setAlpha(0.5f);
	}
	private void netWork()
	{
		// The state URL is built from deviceId and whereFrom.
		getLastRemoteControlStata(Constants.ifDeviceLinkaged(deviceId,whereFrom), getActivity());
	}
	/**
	 * The host activity calls this with the bind result: success reloads state from the server,
	 * while failure locks every control, dims the box and clears isBinded.
	 */
	public void setBinderDeviceOutcome(boolean bindeOutCome)
	{
		if(bindeOutCome)
		{
			netWork();
		}
		else
		{
			stopOrStartClickable(false,false);
			image_on_off.setClickable(false);
			setViewBoxAlpha(false);
			isBinded=false;
		}
	}
	public void setRelieveBindedOutCome(boolean relieveOutome)
	{
		if(relieveOutome)
		{
			// A successful unbind is handled the same as a failed bind.
			setBinderDeviceOutcome(false);
		}
	}
	private void getLastRemoteControlStata(String url,final Activity activity)
	{
		httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(activity, "网络访问失败,请检查你的网络", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				boolean flag=JsonAnalyle.jsonAnalyse(response.result, getActivity(), null, null);
				//解析结果，可能绑定远程生生控制也可能没有绑定
				if(flag)	
				{
					// Each entry is one linkage. An empty list marks the device unbound, only
					// entries with linkage_way "1" are applied, and if several match, the last one
					// wins.
					final List<Map<String,Object>> dataList=JsonAnalyle.getIfAirconditionLinkaged(response.result, "");
					final int count=dataList.size();
					Log.i("123", "空调的结果"+response.result);
					try
					{
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if(count==0)
								{
									handleNothinglBinded(null);
								}
								for(int i=0;i<count;i++)
								{
									Map<String,Object> dataMap=dataList.get(i);
									String linkage_way=(String) dataMap.get("linkage_way");
									Log.i("123","联动方式"+linkage_way);
									if(linkage_way.equals("1"))		//1 时表示远程红外遥控
									{
										handleRemoteControlBinded(dataMap);
									}
								}
							}
						});
					}catch(Exception e){}
				}
				// The raw reply is written to storage whether or not it parsed as success.
				saveDeviceInfo(response.result);
			}
		});
	}
	protected void handleRemoteControlBinded(Map<String,Object> dataMap)
	{

		String lastState=(String) dataMap.get("last_status");		//上次的状态
		// A missing value or one that is not 14 characters long is replaced with a fixed default
		// of the right length.
		if(lastState==null||lastState.length()!=14)			//如果为空，就设置一个默认的状态
		{
			lastState="18010201010102";
		}
		linkage_flag=(String) dataMap.get("linkage_flag");
		// Characters 12–13 equal to "01" are rewritten to "02" before the state is used.
		if(lastState.substring(12, 14).equals("01"))			//最后一位为01时设置为02
		{
			StringBuilder sb=new StringBuilder(lastState);
			sb.replace(12, 14, "02");
			lastState=sb.toString();
		}
		lastRemoteControlState=lastState;
		// The first two hex characters are the temperature; "19" parses to 25.
		int lastTem=Integer.parseInt(lastState.substring(0, 2),16);
		preNumber=lastTem;
		np.setValue(lastTem);
		isBinded=true;
		image_on_off.setClickable(true);
		// Characters 8–9 equal to "00" mean power off; any other value is treated as on.
		if(lastState.substring(8, 10).equals("00"))	//电源状态
		{
			image_on_off.setTag("off");
			image_on_off.setSelected(true);
			//设置前扇，后扇，上下扇，冷风，暖风，降温，升温的是否可以点击和是否有emmm样式
			stopOrStartClickable(false,true);
		}
		else 
		{
			image_on_off.setTag("on");
			image_on_off.setSelected(false);
			//设置前扇，后扇，上下扇，冷风，暖风，降温，升温的是否可以点击和是否有emmm样式
			stopOrStartClickable(true,true);
		}
		((DeviceActivityBase) getActivity()).fragmentChangeLinkageImageButtonBg(0,true);
		// Reaching here means the linkage is applied, so the box is shown at full opacity.
		setViewBoxAlpha(true);
	}
	public boolean getBinded()
	{
		return isBinded;
	}
		private int getIntLowEightBit(int sum)
	{
		// Keeps the lowest 8 bits, so 0x1234 gives 0x34.
		return sum&0xff;
	}
	/**
	 * 根据网络端获取的状态，来设置np的值
	 * @param lastMode 网络端得到的最后的模式
	 */
	private void setNumberPickerAccordingNetData(String lastMode)
	{
		// Requires exactly 14 characters; a string starting with "1e" sets the picker to 30.
		if(lastMode.length()!=14)
		{
			throw new IllegalArgumentException("参数位数错误");
		}
		int wendu=Integer.parseInt(lastMode.substring(0, 2),16);
		np.setValue(wendu);
	}
	/**
	 * Set on load and on each successful temperature send; the picker handler compares against it
	 * to pick the mode code.
	 */
	private int preNumber;//之前的温度
	private String handleLastRemoteControl(String lastMode)
	{
		// Forces characters 12–13 to "02" whatever they held.
		StringBuilder sb=new StringBuilder(lastMode);
		sb.replace(12, 14, "02");
		return sb.toString();
	}
	/**
	 * 得到更新温度的指令。
	 * @param mode 0 表示通过滑动选择温度，1 表示通过按钮升降温度
	 * @return String类型红外指令
	 */
	private String getUpdataTemperatureInstruction(int mode,int temperature)   //temperature表示温度改变的目标，因为对一个指令进行频繁网络请求的时候，如果使 用之前保存的控制指令，那么会导致丢失一些状态，所以需要对控制指令进行单一的改变
	{
		// Starts from the previous state, so every field other than those replaced keeps its last
		// confirmed value.
		String newMode=lastRemoteControlState;				//得到上一次改变的control值
		StringBuilder sb=new StringBuilder(newMode);		
		// Always two hex digits, like every other field (25 becomes "19", 15 becomes "0f"), which
		// keeps the string 14 characters long.
		sb.replace(0, 2, String.format("%02x", temperature));		//改变温度值
		// Characters 10–11 record what changed: "06" for the picker and "07" for the step buttons.
		if(mode==0)
			sb.replace(10, 12, "06");
		else if(mode==1)
		{
			sb.replace(10, 12, "07");
		}
		return sb.toString();
	}
	
	/**
	 * 更新风向
	 * @param mode
	 * 		0 上下风
	 * 		1 左右风
	 * @return
	 */
	private String getUpdataFlowInstruetion(int mode)
	{
		String newMode=lastRemoteControlState;
		StringBuilder sb=new StringBuilder(newMode);
		// Sets the chosen airflow field to "01" and the action code at 10–11 to "04" or "05".
		if(mode==0)			//0表示改变上下风的值
		{
			sb.replace(4, 6, "01");	//更换上下风的值
			sb.replace(10, 12, "04");
		}
		else if(mode==1)
		{
			sb.replace(6, 8, "01");
			sb.replace(10, 12, "05");
		}
		return sb.toString();
	}
	/**
	 * 获取，某个开关红外指令
	 * @param mode 0 为开机指令
	 * 1为关机指令
	 * @return
	 */
	private String getSwitchOnOffInstruction(int mode)
	{
		String newMode=lastRemoteControlState;
		StringBuilder sb=new StringBuilder(newMode);
		// Power commands use action code "01" and write the power field at 8–9.
		sb.replace(10, 12, "01");
		if(mode==0)
		{
			sb.replace(8, 10, "01");
		}
		else if(mode==1)
		{
			sb.replace(8, 10, "00");
		}
		Log.i("123", "开关机的命令"+sb.toString());
		return sb.toString();
	}
	/**
	 * 
	 * @param mode 0 制冷, 1 制热
	 * @return
	 */
	private String getUpdateHumInstruction(int mode)
	{
		String newMode=lastRemoteControlState;
		StringBuilder sb=new StringBuilder(newMode);
		// Uses the same action code "01" as power and writes the mode field at 12–13: "02" for
		// cold, "05" for hot.
		sb.replace(10, 12, "01");
		if(mode==0)
		{
			sb.replace(12, 14, "02");
		}
		else if(mode==1)
		{
			sb.replace(12,14,"05");
		}
		return sb.toString();
	}
	/**
	 * Bound to the main looper, so picker checks run on the UI thread alongside the views they
	 * read.
	 */
	private Handler handle=new Handler(Looper.getMainLooper()) 
	{
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1)
			{
				// Example: a scroll from 25 to 22. After 500 ms temNumber still holds its earlier
				// value, so it stores 22 and checks again in 300 ms. If the value is still 22, one
				// command with mode 0 is sent and isNPChanging is cleared. If the value settles on
				// preNumber, nothing is sent.
				if(temNumber==newValue)		//通过这个判断当前滑动是否停止了,防止在上下切换的时候一直发命令，只发送一个最后的命令就可以了
				{
					if(preNumber>newValue)
					{
						Log.i("123", "发送降低温度的命令");
						Log.i("123", "温度是"+newValue);
						String instruction=getUpdataTemperatureInstruction(0, newValue);
						// temNumber equals newValue at this point, so it is the confirmed target
						// temperature.
						sendRemoteControl(Constants.sendInfraredCode(deviceType,deviceId, linkage_flag, instruction), 0,instruction, temNumber);
					}
					else if(preNumber<newValue)
					{
						Log.i("123","发送升高温度的命令");
						Log.i("123","温度是"+newValue);
						String instruction=getUpdataTemperatureInstruction(0, newValue);
						sendRemoteControl(Constants.sendInfraredCode(deviceType,deviceId, linkage_flag, instruction), 1, instruction,temNumber);
					}
					isNPChanging=false;
				}
				else
				{
					temNumber=newValue;
					this.sendEmptyMessageDelayed(1, 300);			//300毫秒后再次检查是否停止滑动
				}
			}
		};
		
	};
	private int newValue;
	private boolean isNPChanging=false;		//标记是否正在改变 
	/**
	 * Holds the newValue seen at the previous check; a match on the next check means scrolling
	 * stopped.
	 */
	private int temNumber; //表示温度的中间变量
	protected void handleNothinglBinded(Map<String,Object> dataMap)
	{
		isBinded=false;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * 保存设备的信息，在sd卡上
	 * @param data
	 */
	private void saveDeviceInfo(String data) 
	{
		// Writes only when external storage is mounted, into a folder under its root. File names
		// carry the time to the second, so two saves in the same second write to one name, and IO
		// errors are only printed.
		Log.i("123", "保存的地址"+Environment.getExternalStorageDirectory().getAbsolutePath());
		SimpleDateFormat   mSimpleDateFormat=new SimpleDateFormat( "yyyyMMdd_HH-mm-ss"); 
		String mTime = mSimpleDateFormat.format(new Date());
		String mFileName="kongtiao-"+mTime+".log";
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
		{
			try 
			{
				File mDirectory=new File(Environment.getExternalStorageDirectory()+"/空调信息");
				if(!mDirectory.exists())
				{
					mDirectory.mkdir();
				}
				FileOutputStream mFileOutputStream = new FileOutputStream(mDirectory+"/"+mFileName);
				BufferedWriter w=new BufferedWriter(new OutputStreamWriter(mFileOutputStream));
				w.write(data);
				w.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

}
