/*
 * Parses server JSON replies into maps, lists and beans, and turns an errcode into feedback for
 * the user. Most readers hand a key list to JsonHelper: jsonStringToMap for single objects and
 * jsonStringToList over the data array. The bean readers pull data out with org.json and feed it
 * to Gson. jsonAnalyse finds the errcode in the parallel keys and notice arrays and reports the
 * matching text through a Handler or, with no Handler, as a Toast. keys and notice share one
 * index, so they must stay the same length and order.
 */
package com.pb.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pb.helper.JsonHelper;
import com.landetro.myequipment.bean.DeviceMode;
import com.landetro.myequipment.bean.EnvironmentMode;
import com.landetro.myequipment.bean.LineChartDate;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonAnalyle {
	  /**
	   * Returns true only when errcode is "0". Any other listed code, an unlisted code or a
	   * missing errcode returns false. The loop finds the index i of errcode in keys, and
	   * notice[i] is its text; for example, "50003" gives i 4 and notice[4]. Index 1, the success
	   * code, never produces a message or a Toast.
	   */
	  public static boolean jsonAnalyse(final String data,final Context context,final String key,Handler handle){
		  // key is passed through as JsonHelper's third argument, where the other readers pass
		  // null or data.
		  String errcode=(String) JsonHelper.jsonStringToMap(data, new String[]{"errcode"},key).get("errcode");
		  for(int i=0;i<keys.length;i++){
			  if(keys[i].equals(errcode)){//有该错误
				  // A final copy of i, needed because the anonymous Runnable below cannot capture
				  // the loop variable.
				  final int n = i;
				  // Index 6 is keys "50005". When its errmsg mentions mobile, a different text is
				  // sent and the method returns early, skipping the generic branch below.
				  if(i==6){
					  String errmsg=(String) JsonHelper.jsonStringToMap(data, new String[]{"errmsg"},key).get("errmsg");
					  if(errmsg.contains("mobile")){
						  if(handle==null||i==1){
						  }else{
							 Message mes=Message.obtain();
							 mes.arg2=i;
							 mes.obj="手机号不存在";
							 handle.sendMessage(mes);
						  }
						  return false;
					  }
				  }
				  // Posts notice[i] with arg2 set to 6. The mobile branch above also sets arg2 to
				  // 6, so only obj tells the two messages apart.
				  if(handle==null||i==1){
				  }else{
						 Message mes=Message.obtain();
						 mes.arg2=6;
						 mes.obj=notice[i];
						 handle.sendMessage(mes);
				  }
				  // A Toast is shown only when no Handler was given, and only if context is an
				  // Activity. Any other Context gets no feedback.
				  if(handle ==null){
					  if(context==null ||i==1){
						  
					  }else{
						  if(context instanceof Activity){
							  Activity activity=(Activity)context;
							  // A Toast has to be shown on the UI thread; runOnUiThread lets
							  // jsonAnalyse be called from another thread.
							  activity.runOnUiThread(new Runnable() {
								  
					                @Override
					               public void run() {
					                   Toast.makeText(context, notice[n], Toast.LENGTH_SHORT).show();
					               }
					            });
						  }	
					  }
				  
				  }
				  // keys[1] holds "0", so this is the only path that returns true.
				  if(keys[i].equals("0")){
					  return true;
				  }else{
					  return false;
				  }
			  }
		  } 
		  // Reached when no entry matched, including when errcode is null, so the reply counts as
		  // failed.
		  return false;
	  }

	  
	 public static String getErrcode(String data,String key){
		 // Reads errcode the same way jsonAnalyse does, but shows nothing.
		 return (String) JsonHelper.jsonStringToMap(data, new String[]{"errcode"},key).get("errcode");
	 }
	  /**
	   * 
	   * @param data   
	   * @param key  联动的
	   * @return
	   */
	 public static List<Map<String, Object>> getIfLinkaged(String data,String key){
		 // Reads these six fields from each element of the data array.
		 String[] keys={"devid","linkage_way","linkage_flag","last_status","param","switch"};
		 return JsonHelper.jsonStringToList(data,keys,"data");
	 }
	 public static List<Map<String, Object>> getIfAirconditionLinkaged(String data,String key){
		 // Same fields as getIfLinkaged, minus switch.
		 String[] keys={"devid","linkage_way","linkage_flag","last_status","param"};
		 return JsonHelper.jsonStringToList(data,keys,"data");
	 }
	 public static Map registerSuccess(String data){
			String[] keys={"userid","hsacco","openid"};
			// Passes null where the list readers pass "data".
			return JsonHelper.jsonStringToMap(data,keys,null);
	 }
	
	 public static Map logSuccess(String data){
			// Reads gesture, mobile, email and account in addition to the fields registerSuccess
			// reads.
			String[] keys={"userid","hsacco","openid","gesture","mobile","email" ,"account"};
			return JsonHelper.jsonStringToMap(data,keys,null);
	 }
	 public static Map ifWeiXinbinded(String data){
			String[] keys={"userid","hsacco","openid","gesture","mobile","email","p","acco"};
			return JsonHelper.jsonStringToMap(data,keys,null);
	 }
	 public static Map weiXinLogSuccess(String data){
			String[] keys={"userid","hsacco","p"};
			return JsonHelper.jsonStringToMap(data,keys,null);
	 }
	 public static Map gateWayInfo(String data){
			// gateWayInfo, environmentDetectorInfo and socketInfo all read mtime and devType, each
			// with its own value fields.
			String[] keys={"voltage","mtime","devType"};
			return JsonHelper.jsonStringToMap(data,keys,null);
	 }
	 public static Map environmentDetectorInfo(String data){
			String[] keys={"val_pm","val_tmp","val_hum","val_voc","val_lit","val_vol","mtime","devType"};
			return JsonHelper.jsonStringToMap(data,keys,null);
	 }
	 public static Map socketInfo(String data){
			String[] keys={"switch","mtime","devType"};
			return JsonHelper.jsonStringToMap(data,keys,null);
	 }
	  public static List<DeviceMode> environmentMode(String data,Context context){
			 String temJson = null;
			 try {
				 // Extracts the data array and re-serialises it so that Gson can parse it as a
				 // typed list.
				 JSONObject temObject = new JSONObject(data);
				 JSONArray tempArray = temObject.getJSONArray("data");
				 temJson = tempArray.toString();
			 } catch (JSONException e) {
				 // After a parse error temJson stays null, so Gson returns null and this method
				 // returns null, not an empty list.
				 Toast.makeText(context, "网络请求出错", Toast.LENGTH_SHORT).show();
				 e.printStackTrace();
			 }
			 List<DeviceMode> deviceModeList = new ArrayList<DeviceMode>();
			 Gson gson = new Gson();
			 List<DeviceMode> bean = gson.fromJson(temJson,
					 new TypeToken<List<DeviceMode>>() {
					 }.getType());
			 // The size read is guarded because bean is null after a parse error.
			 Log.i("===", "bean的size"+ (bean == null ? 0 : bean.size()));
			 return bean;
	 }
	  /**
	   * 获取未绑定 的智能插座的数据
	   * @param data
	   * @return
	   */
	 public static List<Map<String,Object>> getUnbinedSocketFromGroup(String data){
			 String[] keyNames = {"devid","name"};
			 return JsonHelper.jsonStringToList(data, keyNames, "data");
			 
	 }
	
	 public static List<Map<String, Object>> getAllAirConditionName(String data){
		 String[] keyNames = { "devbrand","number"};
		 List<Map<String, Object>> list = JsonHelper.jsonStringToList(data, keyNames, "data");
		 // Logs how many brand entries came back.
		 Log.i("123", "空调的品牌的数据"+list.size());
		 return list;
	 }
	 public static Map<String,Object> getRemoteControlLinkAgeOutcome(String data){
		 String[] keys={"rc","ls"};
		 return JsonHelper.jsonStringToMap(data, keys, null);
		 
	 }
	 


	 public static List<Map<String, Object>> getTimerTask(String data){
		// For each task: its on and off times, enabled flag, weekday and slot number no.
		String[] keys={"on_time","off_time","is_task_on","weekday","no"};
		return JsonHelper.jsonStringToList(data, keys, "data");
	 }
	 public static List<LineChartDate> getLineChartDataSet(String data,Context context){
		 List<LineChartDate> lineDate = new LinkedList<LineChartDate>();
		Gson gson = new Gson();
			String temJson = null;
			try {
				// Same extraction as environmentMode, but a missing or malformed data array ends
				// in an empty list instead of null.
				JSONObject temObject = new JSONObject(data);
				JSONArray tempArray = temObject.getJSONArray("data");
				temJson = tempArray.toString();
			} catch (JSONException e) {
				Toast.makeText(context, "网络请求出错", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			//将得到的数据解析封装到类中
			List<LineChartDate> bean = gson.fromJson(temJson,
					new TypeToken<List<LineChartDate>>() {
					}.getType());
			// 没有data数组时给空列表
			return bean == null ? lineDate : bean;
	 }
	 public static Map<String,Object> getCurrentCityDate(String data){
		 String[] keys={"update","hum","tmp","pm25"};
		 // Unlike the other map readers, this one passes "data" as the third argument.
		 return JsonHelper.jsonStringToMap(data, keys, "data");
	 }
	 public static EnvironmentMode getEnvironmentDeviceDefaultData(String data){
		 EnvironmentMode environmentMode= null;
		 Gson gson = new Gson();
		 try {
			 // Parses the whole reply into one bean. Any exception is swallowed and the method
			 // returns null.
			 environmentMode = gson.fromJson(data, EnvironmentMode.class);
			
		 } catch (Exception e) {
		 }
		 return environmentMode;
	 }
	 public static Map<String,Object> getSelectedEnvironmentModeData(String data){
		 // Reads only the selected field.
		 String[] keys={"selected"};
		 return JsonHelper.jsonStringToMap(data, keys, null);
	 }
	 // notice[i] 为错误码 keys[i] 对应的提示
	 public static String[] keys = { "-1","0","50001","50002", "50003",
		 "50004", "50005", "50006","50007", "50008", "50009","50010", "50011", "50012", 
		 "50013", "50014","50015", "50016","50017","50018","50019"
		 ,"50020","50021","50022","50023","50024","50025"};
		 /**
		  * notice[i] must stay aligned with keys[i]. Both arrays hold 27 entries, so a new code
		  * has to be added to both at the same position.
		  */
		 public static String[] notice={"系统繁忙","请求成功","该手机号已注册，请直接登录！","手机号不存在","用户账号已注册，请尝试其他用户名！",
			 "验证码不匹配","验证码已失效","未绑定系统用户！","账号或密码不正确，登录失败","设备已添加到其他分组",
			 "分组添加网关时，分组中已有网关","分组添加终端时，分组中无网关","用户不存在","用户已在其他移动设备登录APP","用户已被邀请"
			 ,"不能邀请自己","此账户已绑定其他授权微信帐号","此授权微信账号已绑定其他账户","网络异常","同组无红外转发器","添加失败"
			 ,"删除失败","发送控制失败","发送红外码失败","不是智能插座或者该智能插座不在该组中","入网失败！","开始学习"};

}
