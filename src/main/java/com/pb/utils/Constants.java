/*
 * Builds request URLs for one HTTP server. Every method joins the shared SERVER host and port, the
 * fixed AppAction path, a function name and the caller's arguments as query parameters. Nothing is
 * sent here: callers receive a String and issue the request themselves. SERVER is a public
 * non-final static, so changing it redirects every URL built afterwards. Arguments are appended
 * exactly as given by string concatenation, so a null argument appears as the text null in the
 * query.
 */
package com.pb.utils;

/**
 * a class to store Constants used in app.
 */
public class Constants {
	public static String SERVER = "203.0.113.10:8080";

	/**
	 * user send "vertification code" to server to regiseter or log
	 * @param phoneNum user's phone number used to register or login
	 * @param find_or_log 1 represents send vertification code to phone which is used to register   0 represents send vertification code to phone which is used to find pass word
	 *                    @return
	 */
	public static String getCodeUrl(String phoneNum,String find_or_log){
		// The second argument goes into p unchanged. getCodeUrl2 and findPasspordUrl build this
		// same Getcode query with p fixed, so getCodeUrl(m, "1") equals getCodeUrl2(m).
		return "http://"+ SERVER + "/cgi-bin/appserver/AppAction?function=Getcode&m="+phoneNum+"&p="+find_or_log;  
	}


	/**
	 * user send the vertification code(vertification code) to compare, in order to regiser or login
	 * @param phoneNum
	 * @param vertification_code
	 * @return
	 */
	public static String compareCodeUrl(String phoneNum,String vertification_code){
		// The phone number goes in as m and the code as v, the same m key the Getcode builders
		// use.
		return "http://"+ SERVER + "/cgi-bin/appserver/AppAction?function=ValidateCode&m="+phoneNum+"&v="+vertification_code;  
	}
	/**
	 * user get the password by his phone number
	 * @param phoneNum
	 * @return the url to request the verification code for finding the password
	 */
	public static String findPasspordUrl(String phoneNum){
		// Identical to getCodeUrl(phoneNum, "0"), with p hard-coded to 0.
		return "http://"+ SERVER + "/cgi-bin/appserver/AppAction?function=Getcode&m="+phoneNum+"&p=0";
	}

	/**
	 * user send  phone number to server, and then he will get a vertification code
	 * @param phoneNum
	 * @return
	 */
	public static String getCodeUrl2(String phoneNum){
		// Identical to getCodeUrl(phoneNum, "1"), with p hard-coded to 1.
		return "http://"+ SERVER + "/cgi-bin/appserver/AppAction?function=Getcode&m="+phoneNum+"&p=1";
	}
	/**
	 * check if the account name is unique
	 * @param accountName the name of account
	 * @return the url to check whether this account is unique
	 */
	public static String checkAccountUnique(String accountName){
		// Only the account name is sent, as u.
		return "http://"+ SERVER + "/cgi-bin/appserver/AppAction?function=AjaxChkAcco&u="+accountName;
	}
	/**
	 * @param phoneNum
	 * @param accountName
	 * @param password
	 * @param emial
	 * @param token
	 * @param gesture
	 * @return
	 */
	public static String register(String phoneNum,String accountName,String password,String emial , String token,String gesture){
		// The six arguments map to m, u, p, e, t and g in the order they are declared.
		return "http://"+ SERVER +"/cgi-bin/appserver/AppAction?function=Register&m="+phoneNum+"&u="+accountName+"&p="+password+"&e="+emial+"&t="+token+"&g="+gesture; 
	}
	/**
	 * 查看是否绑定微信 第三方登陆
	 * @param weiXinOpenId
	 * @return
	 */
	public static String check_if_weixin_and_account_binded(String weiXinOpenId){
		// The lookup is keyed by weiXinOpenId alone, sent as o.
		return "http://"+ SERVER + "/cgi-bin/appserver/AppAction?function=Bind&o="+weiXinOpenId;
	}

	/**
	 * Sends device id d and name n to AutoMach. autoLearnInfrared produces the same URL for the
	 * same deviceId and name.
	 */
	public static String AirConditionlearnInflaredCode(String deviceId,String airconditionName){
		return "http://"+ SERVER + "/cgi-bin/appserver/AppAction?function=AutoMach&d="+deviceId+"&n="+airconditionName;
	}
	public static String AirConditionStopLearnInflaredCode(String deviceId,String s ){
		// The s value is placed before d in the query, the reverse of the argument order.
		return "http://"+ SERVER + "/cgi-bin/appserver/AppAction?function=StopAutoMach&s="+s+"&d="+deviceId;
	}
	public static String selectAirConditionName(){
		// Returns exactly the same URL as getAllAirConditionName. Neither method takes an
		// argument.
		return "http://"+ SERVER + "/cgi-bin/appserver/AppAction?function=GetAirName";
	}
	public static String InfraredTransponderLearnInfraredCode(String deviceId,String parameter){
		// The parameter value is sent as p, alongside device id d, to StudyIRCode.
		return "http://"+ SERVER + "/cgi-bin/appserver/AppAction?function=StudyIRCode&d="+deviceId+"&p="+parameter;
	}
	/**
	 * 发送红外码控制 设备
	 * @param deviceType
	 * @param deviceId
	 * @param serialNum
	 * @param airConditionState
	 * @return
	 */
	public static String sendInfraredCode(String deviceType,String deviceId,String serialNum,String airConditionState){
		// Query order differs from argument order. deviceId goes first as d, then deviceType as t,
		// serialNum as s and airConditionState as ls.
		return "http://"+ SERVER + "/cgi-bin/appserver/AppAction?function=SendIRCode&d="+deviceId+"&t="+deviceType+"&s="+serialNum+"&ls="+airConditionState;
	}
	/**
	 * 获取同组的未绑定的红外转发器
	 * 
	 * @param groupName
	 * @return
	 */
	public static String getUnbindedSocketFromGroup(String groupName){
		// The group name alone is sent, as g.
		return "http://"+ SERVER + "/cgi-bin/appserver/AppAction?function=NotLinkSock&g="+groupName;
	}
	/**
	 * 获取该品牌的空调的数据
	 * @return
	 */
	public static String getAllAirConditionName(){
		return "http://"+ SERVER + "/cgi-bin/appserver/AppAction?function=GetAirName";
	}


	/**
	 * 自动学习设备 的蓝色的按钮的url
	 * @param deviceId
	 * @param name
	 * @param parameter
	 * @return
	 */
	public static String autoLearnInfrared(String deviceId,String name,String parameter){
		// Produces the same AutoMach URL as AirConditionlearnInflaredCode for the same deviceId
		// and name.
		return "http://"+ SERVER + "/cgi-bin/appserver/AppAction?function=AutoMach&d="+deviceId+"&n="+name;
	}

	/**
	 * 数据中心  历史数据中心  折线图
	 * @param deviciId
	 * @param add_flush 加载的标志位  0 代表重新加载 最新数据， 1 代表加载更多数据
	 * @param startPosition
	 * @param page
	 * @param count
	 * @param type
	 * @return
	 */
	public static String getLineChartDateSet(String deviciId,String add_flush,String startPosition,String page, String count,String type){
		// A null page is sent as an empty p, not the text null that concatenation would produce.
		// For example, page null, count "20" and type "1" give ...&r=20&p=&t=1. startPosition
		// always goes into i and count into r.
		if(page == null){
			return "http://"+ SERVER + "/cgi-bin/appserver/AppAction?function=ParamStatistics&d="+deviciId+"&f="+add_flush+"&i="+startPosition+"&r="+count+"&p=&t="+type;
		}
		return "http://"+ SERVER + "/cgi-bin/appserver/AppAction?function=ParamStatistics&d="+deviciId+"&f="+add_flush+"&i="+startPosition+"&r="+count+"&p="+page+"&t="+type;
	}
	public static String controlSocketOnOff(String deviceType,String deviceId,String control){
		// control is sent as c, after type t and device d.
		return "http://"+ SERVER + "/cgi-bin/appserver/AppAction?function=SendControlCmd&t="+deviceType+"&d="+deviceId+"&c="+control;
	}
	/**
	 * 获取指定的当前city的 室外数据
	 * @param userId
	 * @param city
	 * @return
	 */
	public static String getCurrentCityData(String userId,String city){
		// city is sent as n before userId as u, the reverse of the argument order.
		return "http://"+ SERVER + "/cgi-bin/appserver/AppAction?function=CityEnvParam&n="+city+"&u="+userId;
	}
	public static String getEnvironmentDeviceDefaultData(String modeNum){
		// modeNum is sent as m to GetEnvModel.
		return "http://"+ SERVER + "/cgi-bin/appserver/AppAction?function=GetEnvModel&m="+modeNum;
	}
	public static String getSelectedEnvironmentMode(String userId,String mid,String devgroup){
		// userId, mid and devgroup map to u, m and g.
		return "http://"+ SERVER + "/cgi-bin/appserver/AppAction?function=GetModel&u="+userId+"&m="+mid+"&g="+devgroup;
	}

	/**
	 * from the third pannel to get the url
	 * @param userId
	 * @return
	 */
	public static String getEnvironmentMode(String userId){
		// Only the user id is needed, sent as u.
		return "http://"+ SERVER + "/cgi-bin/appserver/AppAction?function=GetModelType&u="+userId;
	}


	public static String weiXinRegister(String phoneNum, String verrification,String emial,String 
			weiXinOpenId,String  token,String gesture){
		// Unlike register, this sends the verification code as v and weiXinOpenId as o in place of
		// an account name and password. The m, e, t and g keys match register.
		return "http://"+ SERVER + "/cgi-bin/appserver/AppAction?function=WXregister&m="+phoneNum+"&v="+verrification+"&e="+emial+"&o="+weiXinOpenId+"&t="+token+"&g="+gesture;
	}
	/**
	 * 设置手势密码
	 * @param userId
	 * @param gesture
	 * @return
	 */
	public static String settingGesture(String userId,String gesture){
		// userId and gesture map to u and g.
		return "http://"+ SERVER + "/cgi-bin/appserver/AppAction?function=SetGesture&u="+userId+"&g="+gesture;
	}


	/**
	 * 修改密码
	 * @param accountName_or_phoneNum
	 * @param oldPassword
	 * @param newPassword
	 * @return
	 */
	public static String updataPassword(String accountName_or_phoneNum,String oldPassword,String newPassword){
		// The old and new passwords go in as o and n. The account name or phone number goes in as
		// u.
		return "http://"+ SERVER + "/cgi-bin/appserver/AppAction?function=UpdatePwd&u="+accountName_or_phoneNum+"&o="+oldPassword+"&n="+newPassword;
	}
	/**
	 * 修改手机号码
	 * @param newPhoneNum
	 * @param verrificationCode
	 * @param oldPhoneNum_or_accountName
	 * @return
	 */
	public static String updatePhoneNum(String newPhoneNum,String verrificationCode,String oldPhoneNum_or_accountName){
		// Query order differs from argument order: the third argument becomes u, the second v and
		// the first m.
		return "http://"+ SERVER + "/cgi-bin/appserver/AppAction?function=UpdatePhone&u="+oldPhoneNum_or_accountName+"&v="+verrificationCode+"&m="+newPhoneNum;
	}

	/**
	 * find password  step2
	 * @param phoneNum
	 * @param verrificationCode
	 * @return
	 */
	public static String findPassword2(String phoneNum, String verrificationCode){
		// The phone number goes in as m and the received code as v, sent to GetPwd.
		return "http://"+ SERVER + "/cgi-bin/appserver/AppAction?function=GetPwd&m="+phoneNum+"&v="+verrificationCode;
	}



	/**
	 * 到账户中心 2 绑定/解绑微信
	 * @param accountName_or_phoneNum
	 * @param weiXinOpenId
	 * @param bind_or_unbind
	 * @return
	 */
	public static String BindWeiXin(String accountName_or_phoneNum,String weiXinOpenId, String bind_or_unbind){
		// bind_or_unbind is sent as p, after u and o.
		return "http://"+ SERVER + "/cgi-bin/appserver/AppAction?function=CenterBind&u="+accountName_or_phoneNum+"&o="+weiXinOpenId+"&p="+bind_or_unbind;
	}
	/**
	 * url to log in
	 * @param accountName_or_phoneNum
	 * @param password
	 * @param token
	 * @param weiXinOpenId
	 * @return
	 */
	public static String login(String accountName_or_phoneNum,String password,String token,String weiXinOpenId){
		// The four arguments map to u, p, t and o in the order they are declared.
		return "http://"+ SERVER + "/cgi-bin/appserver/AppAction?function=Login&u="+accountName_or_phoneNum+"&p="+password+"&t="+token+"&o="+weiXinOpenId;
	}
	/**
	 * 设备添加需要的url
	 * @param group 分组的名称
	 * @param equipment_type 设备的类型
	 * @param equipment_num 设备的id
	 * @param user_id 用户的id
	 * @return
	 */
	public static String addEquipment(String group,String equipment_type,String equipment_num,String user_id){
		// group goes into g and the type into t. equipment_num then goes into d and user_id into
		// u.
		return "http://"+ SERVER + "/cgi-bin/appserver/AppAction?function=AddDevJudge&g="+group+"&t="+equipment_type+"&d="+equipment_num+"&u="+user_id;
	}
	/**
	 * 请求设备的最后几次遗漏的live_date 环境设备为 pm、tem、hum、lit、vol、voc，智能插座为currect、power、voltage 
	 *网关为live_data
	 * @param devid
	 * @return
	 */
	public static String getEquipmentData(String devid){
		// Only the device id is sent, as d.
		return "http://"+ SERVER + "/cgi-bin/appserver/AppAction?function=QryApplicationData&d="+devid;
	}
	/**
	 * 设备的联动 的数据反映到页面上面
	 * @param deviceId 设备的id
	 * @param parameter 联动参数
	 * @return
	 */
	public static String ifDeviceLinkaged(String deviceId,String parameter){
		// Builds exactly the same GetDevLink URL as selectDeviceLinkagedState for the same
		// arguments.
		return "http://"+ SERVER + "/cgi-bin/appserver/AppAction?function=GetDevLink&d="+deviceId+"&p="+parameter;
	}
	/**
	 * select  设备的是否联动
	 * @param deviceId
	 * @param parameter
	 * @return
	 */
	public static String selectDeviceLinkagedState(String deviceId,String parameter){
		return "http://"+ SERVER + "/cgi-bin/appserver/AppAction?function=GetDevLink&d="+deviceId+"&p="+parameter;
	}
	/**
	 * 添加智能插座的 定时任务
	 * @param deviceId
	 * @param n  0:空闲(没有定时任务)/1:定时任务1/2:定时任务2    没有定时任务 
	 * @param w 周一到周七
	 * @param on  打开的时间 格式18:09
	 * @param off 关闭的时间 格式18:09
	 * @param ito 时间 0 表示一直都循环定时,    时间3  3天 定时任务 
	 * @return
	 */
	public static String setSocketTimerTask(String deviceId, String n, String w,String on,String off,String ito){
		// The weekday and the on and off times are passed through as strings. on, off and ito keep
		// their multi-letter query keys.
		return "http://"+ SERVER + "/cgi-bin/appserver/AppAction?function=SetSockTask&d="+deviceId+"&n="+n+"&w="+w+"&on="+on+"&off="+off+"&ito="+ito;
	}
	/**
	 * 删除智能插座的定时任务
	 * @param deviceId
	 * @param n  表示的是序号  0:空闲(没有定时任务)/1:定时任务1/2:定时任务2
	 * @return
	 */
	public static String deleteSocketTimerTask(String deviceId, String n){
		// n selects which task slot the DeleteSockTask request targets.
		return "http://"+ SERVER + "/cgi-bin/appserver/AppAction?function=DeleteSockTask&d="+deviceId+"&n="+n;
	}
	/**
	 * 查看插座的任务
	 * @param deviceId
	 * @return
	 */
	public static String selectSocketTimerTask(String deviceId){
		return "http://"+ SERVER + "/cgi-bin/appserver/AppAction?function=GetSockTask&d="+deviceId;
	}
	/**
	 * 智能插座的设备的联动
	 * @param devideId
	 * @param parameter
	 * @param f   f：执行联动 0:空闲(没有联动)/1:联动条件1成立/2:联动条件2成立
	 * @return
	 */
	public static String socketLinkage(String devideId, String parameter, String f){
		// f carries the linkage flag. getDlelteDeviceLinkage reuses the same f key for its
		// linkageMode.
		return "http://"+ SERVER + "/cgi-bin/appserver/AppAction?function=SockLinkage&d="+devideId+"&p="+parameter+"&f="+f;
	}

	/**
	 * delet the linkage
	 * @param deviceId
	 * @param parameter
	 * @param linkageMode
	 * @return
	 */
	public static String getDlelteDeviceLinkage(String deviceId, String parameter,String linkageMode){
		// linkageMode is sent as f, with device d and parameter p, to DelSockLinkage.
		return "http://"+ SERVER + "/cgi-bin/appserver/AppAction?function=DelSockLinkage&d="+deviceId+"&p="+parameter+"&f="+linkageMode;
	}

}
