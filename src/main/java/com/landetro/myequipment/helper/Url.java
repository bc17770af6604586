/*
 * Builds the request URLs the app sends to its backend: each static method joins the SERVER host,
 * a cgi-bin action path, a function name and that function's own query keys, then returns the
 * string without making any request. The methods share only SERVER, so changing it redirects every
 * URL built afterwards. Free-text values such as names, notes and colours go through encode. Ids,
 * codes and numbers are appended as given, and ints are written in decimal by string
 * concatenation.
 */
package com.landetro.myequipment.helper;

/**
 * 获取各种url的帮助类，通过调用这个类的函数获得相应功能的url
 * */
public class Url {
	/**
	 * Host part of every URL, read at each call rather than cached. Being public, static and not
	 * final, it can be reassigned at runtime, which affects only URLs built after that.
	 */
	public static String SERVER = "203.0.113.7";
	/**
	 * 获取该用户已经有的分组信息
	 * @param userId 用户号码
	 * @param selectId 操作用的code
	 * 
	 * @return String url地址
	 * 
	 * */
	public static String selectAllGroups(int userId, int selectId){
		// For example, selectAllGroups(5, 2) yields the base address followed by
		// function=SelectGroup&u=5&p=2.
		return "http://"+SERVER+"/cgi-bin/appserver/AppAction?function=SelectGroup&u="+userId+"&p="+selectId;
	}
	
	/**
	 * 获取该分组内所有的设备的基本信息
	 * @param groupNum 分组的组号
	 * @param userId 用户的唯一标识
	 * 
	 * @return String url地址
	 * */
	public static String requestGroupEquipment(int groupNum, int userId){
		return "http://"+SERVER+"/cgi-bin/appserver/AppAction?function=DevGroup&g="+groupNum+"&u="+userId;
	}
	/**
	 * 创建新的用户分组
	 * @param groupName 新增组的分组名称
	 * @param userId 用户的唯一标识
	 * 
	 * @return String url地址
	 * */
	public static String createGroup(String groupName, int userId){
		// The group name is escaped so that characters such as &, = or spaces cannot break the
		// query. URLEncoder writes a space as +, so "my group" becomes n=my+group.
		return "http://"+SERVER+"/cgi-bin/appserver/AppAction?function=CreateGroup&u="+userId+"&n="+encode(groupName);
	}
	
	/** 用户输入的值按UTF-8转义后放进地址 */
	private static String encode(String value) {
		try {
			return java.net.URLEncoder.encode(value, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return value;
		}
	}
	
	/**
	 * 删除分组信息
	 * @param groupNum 将要删除、解散的组号
	 * @param userId 用户的唯一标识
	 * @return String url地址
	 * */
	public static String deleteGroup(int groupNum, int userId){
		return "http://"+SERVER+"/cgi-bin/appserver/AppAction?function=DeleteGroup&u="+userId+"&g="+groupNum;
	}
	
	/**
	 * 替换组名信息
	 * @param groupNum 需要改名称的分组编号
	 * @param newGroupName 需要替换的新组名称
	 * 
	 * @return String url地址
	 * */
	public static String replaceGroupName(int groupNum, String newGroupName){
		// Only the group number identifies the target; no user id is sent.
		return "http://"+SERVER+"/cgi-bin/appserver/AppAction?function=UpdateGroupName&g="+groupNum+"&n="+encode(newGroupName);
	}
	
	/**
	 * 获取设备的信息
	 * @param equipmentType 设备的类型
	 * @param equipmentId 设备的ID
	 * 
	 * @return String url地址
	 * */
	public static String getEquipmentInfo(int equipmentType, String equipmentId){
		// The type travels as an int in t and the id as a string in d, the same t/d pairing the
		// parameter and upgrade queries below use.
		return "http://"+SERVER+"/cgi-bin/appserver/AppAction?function=QryDevDetail&t="+equipmentType+"&d="+equipmentId;
	}
	/**
	 * 从某个分组上移除某个设备
	 * @param userId 用户的唯一标识
	 * @param eGroupNum 设备所在的分组号
	 * @param eId 设备的ID
	 * 
	 * @return String url地址
	 * */
	public static String removeEquipment(int userId, String eGroupNum, String eId){
		// The device id comes first in the query even though userId is the first argument.
		return "http://"+SERVER+"/cgi-bin/appserver/AppAction?function=MoveGroupDev&d="+eId+"&g="+eGroupNum+"&u="+userId;
	}
	
	/**
	 * 分享组给其他用户
	 * @param eGroupNum 设备所在的分组号
	 * @param personName 被分享的一方的用户名
	 * 
	 * @return String url地址
	 * */
	public static String invitePerson(String personName, String eGroupNum){
		// Unlike most methods, u here carries an escaped user name rather than a numeric id. The
		// name is the first argument and the group the second.
		return "http://"+SERVER+"/cgi-bin/appserver/AppAction?function=CareGroup&u="+encode(personName)+"&g="+eGroupNum;
	}
	
	/**
	 * 添加设备前，先根据设备的信息判断能否允许添加
	 * @param eGroupNum 设备所在的分组号
	 * @param equipmentTypeNum 设备的种类编号
	 * @param equipmentId 设备的ID
	 * @param userId 用户的唯一标识
	 * 
	 * @return String url地址
	 *  
	 * */
	public static String firstAddEquipment(String eGroupNum, String equipmentTypeNum, String equipmentId, int userId){
		return "http://"+SERVER+"/cgi-bin/appserver/AppAction?function=AddDevJudge&g="+eGroupNum+"&t="+equipmentTypeNum+"&d="+equipmentId+"&u="+userId;
	}
	
	/**
	 * 网关入网
	 * @param userId 用户唯一的标识号
	 * @param equipmentOtherName 网关的备注信息
	 * @param eGroupNum 设备所在的分组号
	 * @param equipmentType 网关的设备种类
	 * @param equipmentId 网关设备的ID
	 * @param equipmentCity 网关所在的城市
	 * 
	 * @return String url地址
	 * 
	 * */
	public static String addGate(String userId, String equipmentOtherName, String eGroupNum, 
			String equipmentType, String equipmentId, String equipmentCity){
		// Only the note a and the city c are escaped. A null city yields an empty value, so the
		// URL always ends with &c= even when no city is known.
		return "http://"+SERVER+"/cgi-bin/appserver/AppAction?function=AddDev&" +"u="+userId+"&g="+eGroupNum+
				"&a="+encode(equipmentOtherName)+"&d="+equipmentId+"&t="+equipmentType+"&c="+(equipmentCity == null ? "" : encode(equipmentCity));
	}
	
	/**
	 * 查询该用户名下连接的所有的网关的信息
	 * @param userId 用户唯一的标识号
	 * 
	 * @return String url地址
	 * 
	 * */
	public static String selectUserConnectionGate(String userId){
		return "http://"+SERVER+"/cgi-bin/appserver/AppAction?function=QryGw&u="+userId;
	}
	
	
	/**
	 * 根据登录用户的唯一ID和Type类型查询该用户的该类设备
	 * @param userId 用户唯一的标识号
	 * @param eType 需要传入的设备的Type类型
	 * 
	 * */
	public static String selectAllGateInfo(int userId, int eType){
		// Both arguments are ints, so nothing needs escaping; userId 7 and type 3 give u=7&t=3.
		return "http://"+SERVER+"/cgi-bin/appserver/AppAction?function=TypeDevGroup&u="+userId+"&t="+eType;
	}
	/**
	 * 修改设备的备注信息
	 * @param userId 用户唯一的标识号
	 * @param eId 设备的ID
	 * @param newOtherName 新的备注信息
	 * 
	 * */
	public static String replaceEquipmentOtherName(int userId, String eId, String newOtherName){
		return "http://"+SERVER+"/cgi-bin/appserver/AppAction?function=UpdateDevName&u="+userId+"&d="+eId+"&a="+encode(newOtherName);
	}
	/**
	 * 根据设备的Type和Id查询该设备的所有参数信息
	 * @param eType 设备的种类编号
	 * @param eId 设备的ID
	 * 
	 * */
	public static String requestEquipmentParametors(String eType, String eId){
		return "http://"+SERVER+"/cgi-bin/appserver/AppAction?function=QryConfigParameter&t="+eType+"&d="+eId;
	}
	/**
	 * 对设备参数进行设置
	 * @param eType 设备的种类
	 * @param eId 设备的ID号
	 * @param parameterName 参数名
	 * @param parameterValue 需要设置的新的值
	 * 
	 * */
	public static String setGateMobile(String eType, String eId, String parameterName, String parameterValue){
		// The parameter name and value go into an and av exactly as passed, so callers must supply
		// text that already fits in a query string.
		return "http://"+SERVER+"/cgi-bin/appserver/AppAction?function=SetConfigParameter&t="+eType+"&d="+eId+"&an="+parameterName+"&av="+parameterValue;
	}
	/**
	 * 获取模式数据
	 * @param userId 用户唯一的标识号
	 * @param mid 模式的编号
	 * @param mGroup 模式组的编号
	 * 
	 * */
	public static String requestModelData(String userId, String mid, String mGroup){
		return "http://"+SERVER+"/cgi-bin/appserver/AppAction?function=GetModel&u="+userId+"&m="+mid+"&g="+mGroup;
	}
	
	/**
	 * 查询添加的网关的入网信息
	 * @param equipmentId 设备的ID
	 * 
	 * */
	public static String selectAddGateNetInfo(String equipmentId){
		return"http://"+SERVER+"/cgi-bin/appserver/AppAction?function=AppNet&d="+equipmentId;
	}
	
	/**
	 * 给设备设置模式
	 * @param eTypeNum 设备的种类
	 * @param eIdNum 设备的id号
	 * @param eModelTypeNum 设备模式的类型编号
	 * @param eModelIdNum 设备模式的id编号
	 * @param eGroupNum 设置时的组编号
	 * 
	 * */
	public static String setModel(String eTypeNum, String eIdNum, String eModelTypeNum, 
			String eModelIdNum, String eGroupNum){
		// The mode type and mode id go to mt and mi and the group to g, all appended as given.
		return "http://"+SERVER+"/cgi-bin/appserver/AppAction?function=UserSelectModel&t="+
		eTypeNum+"&d="+eIdNum+"&mt="+eModelTypeNum+"&mi="+eModelIdNum+"&g="+eGroupNum;
	}
	
	/**
	 * 保存用户的自定义模式
	 * @param userId 用户唯一的标识号
	 * @param modelTypeId 设备模式的id编号
	 * 
	 * */
	public static String saveMyselfModel(String userId, 
			String colorMyself, String modelTypeId, String modelTypeName,
			String temLinkTouchUp, String temLinkTouchDown,
			String humLinkTouchUp, String humLinkTouchDown,
			String pmLinkTouch, String vocLinkTouch,
			String coldOrHotModel,String clockOnTime, String clockOffTime,
			String clockTimeGroup, String clockTimeOpenOrClose, String weekDay){
		// The arguments are positional strings whose order differs from the query: colorMyself,
		// the second argument, ends up in c near the end, and clockTimeGroup goes to n. Swapping
		// two of them therefore still compiles but sends wrong values. Only the name mn and the
		// colour c are escaped.
		return "http://"+SERVER+"/cgi-bin/appserver/AppAction?function=SetCustomModel&u="+userId+
				"&mt="+modelTypeId+"&mn="+encode(modelTypeName)+"&tuv="+temLinkTouchUp+"&tdv="+temLinkTouchDown+
				"&huv="+humLinkTouchUp+"&hdv="+humLinkTouchDown+"&pv="+pmLinkTouch+"&vv="+vocLinkTouch+
				"&hcm="+coldOrHotModel+"&on="+clockOnTime+"&of="+clockOffTime+"&n="+clockTimeGroup+
				"&ito="+clockTimeOpenOrClose+"&c="+encode(colorMyself)+"&w="+weekDay;
	}
	
	/**
	 * 根据用户唯一的标识号获取用户名下已经绑定的所有网关
	 * 
	 * @param userId 用户唯一的标识号
	 * 
	 * */
	public static String selectAllGateway(String userId){
		return "http://"+SERVER+"/cgi-bin/appserver/AppAction?function=UserUnderGw&u="+userId;
	}
	/**
	 * 根据模式的id号和拥有者的userId号删除对应的自定义模式
	 * 
	 * @param userId 用户唯一的标识号
	 * @param iModelId 该模式的模式id号
	 */
	public static String deleteCurrentModel(String userId, String iModelId){
		return "http://"+SERVER+"/cgi-bin/appserver/AppAction?function=DeleteCustomModel&m="+iModelId+"&u="+userId;
	}
	/**
	 * 查询该模式的详细参数
	 * @param iModelId 模式ID
	 */
	public static String selectCurrentModel(String iModelId){
		return "http://"+SERVER+"/cgi-bin/appserver/AppAction?function=GetEnvModel&m="+iModelId;
	}
	
	
	/**
	 * 更改模式之前的设置
	 * @param iModelId 模式的唯一id
	 * @param colorMyself 颜色
	 * @param modelTypeName 模式名称
	 * @param temLinkTouchUp 温度联动上触发
	 * @param temLinkTouchDown 温度联动下触发
	 * @param humLinkTouchUp 湿度联动上触发
	 * @param humLinkTouchDown 湿度联动下触发
	 * @param pmLinkTouch pm2.5的触发条件
	 * @param vocLinkTouch voc触发条件
	 * @param coldOrHotModel 制冷类型
	 * @param clockOnTime 定时开机时间
	 * @param clockOffTime 定时关机时间
	 * @param clockTimeGroup 定时开关模式
	 * @param clockTimeOpenOrClose 定时开关动作
	 * @param weekday 日期
	 * 
	 * */
	public static String changeMyselfModelSetting(String iModelId, String colorMyself,
			String modelTypeName, String temLinkTouchUp, String temLinkTouchDown,
			String humLinkTouchUp, String humLinkTouchDown, String pmLinkTouch, String vocLinkTouch,
			String coldOrHotModel, String clockOnTime, String clockOffTime, String clockTimeGroup,
			String clockTimeOpenOrClose, String weekday){
		// Sends the same settings as saveMyselfModel, but identified by mode id m with no user and
		// with different keys. Here the mode name is n and clockTimeGroup is g, while
		// saveMyselfModel puts clockTimeGroup in n and the name in mn.
		return "http://"+SERVER+"/cgi-bin/appserver/AppAction?function=UpdateEnvModel&"+
				"m="+iModelId+"&tuv="+temLinkTouchUp+"&tdv="+temLinkTouchDown+"&huv="+humLinkTouchUp+"&hdv="+humLinkTouchDown+
				"&pv="+pmLinkTouch+"&vv="+vocLinkTouch+"&hcm="+coldOrHotModel+"&c="+encode(colorMyself)+"&g="+
				clockTimeGroup+"&ito="+clockTimeOpenOrClose+"&on="+clockOnTime+"&of="+clockOffTime+"&n="+encode(modelTypeName)+"&w="+weekday;
	}
	
	/**
	 * 根据用户当前的用户名，更改登录的密码
	 * @param phoneNum 登录的用户名
	 * @param newPassword 新的登录密码
     * @param oldPassword 旧密码 
	 * */
	public static String changeUserPassword(String phoneNum, String newPassword, String oldPassword){
		// The new password is the second argument but is placed in n after the old one in o. Both
		// are appended as given.
		return "http://"+SERVER+"/cgi-bin/appserver/AppAction?function=UpdatePwd&u="+
		phoneNum+"&o="+oldPassword+"&n="+newPassword;
	}
	
	
	/**
	 * 获取发送到手机号的验证码
	 * @param phoneNum 手机号
	 * @param purpose 验证码的用途
	 */
	public static String getReplacePhoneCommitNum(String phoneNum, String purpose){
		// Here m is the phone number, so key letters mean different things from one function to
		// the next.
		return "http://"+SERVER+"/cgi-bin/appserver/AppAction?function=Getcode&m="+
				phoneNum+"&p="+purpose;
	}
	
	
	/**
	 * 根据用户名和新的手机号，更新绑定的手机号
	 * @param submitPhoneNum 新的手机号
	 * @param submitCommitNum 验证码
	 * @param userNameOrOldPhone 用户登录名
	 */
	public static String changeBindPhoneNum(String submitPhoneNum, String submitCommitNum, String userNameOrOldPhone){
		// u names the account, v carries the verification code and m the new phone number.
		return "http://"+SERVER+"/cgi-bin/appserver/AppAction?function=UpdatePhone&u="+
				userNameOrOldPhone+"&v="+submitCommitNum+"&m="+submitPhoneNum;
	}
	
	/**
	 * 根据查询条件查询告警信息
     * 
     * 参数名      类型             说明
     * d           string          设备ID
     * i           string          告警类型
     * u           string          告警用户
     * f           string          加载方式
     * r           string          显示条数
     * p           string          偏移位置
	 */
	public static String searchWarningMessage(String userId, 
			String sendId, String loadOrRefresh, int showColum, int showPage){
		// d is always sent empty. showColum and showPage become r and p, so 20 and 40 give
		// r=20&p=40.
		return "http://"+SERVER+"/cgi-bin/appserver/AppAction?function=DevAlert&d=&i="+
		sendId+"&u="+userId+"&f="+loadOrRefresh+"&r="+showColum+"&p="+showPage;
	}
	
	/**
	 * 查询控制信息
	 * 请求内容
			参数名称	参数含义
			n	用户名
			f	加载方式
			r	每次返回条数
			p	偏移位置
			i	设备id
	 */
	public static String searchControlMessage(String userName, 
			String sendIdCon, String loadOrRefreshCon, int showColumCon, int showPageCon){
		// n takes the user name as given and i the device id. The row count and offset ints become
		// r and p.
		return "http://"+SERVER+"/cgi-bin/appserver/AppAction?function=Log&n="+
		userName+"&f="+loadOrRefreshCon+"&r="+showColumCon+"&p="+showPageCon+"&i="+sendIdCon;
	}
	
	/**
	 * 查询老人安防状态
	 * @param userId 用户的唯一标识号
	 * 
	 * */
	public static String searchWarningState(String userId){
		// This and setWarningState use the OldManAction path instead of AppAction.
		return "http://"+SERVER+"/cgi-bin/appserver/OldManAction?function=GetCycleAndAlert&u="+userId;
	}
	
	/**
	 * 设置告警状态
	 * @param userId 用户的唯一标识号
	 * @param state 告警状态
	 * 
	 * */
	public static String setWarningState(String userId, String state){
		return "http://"+SERVER+"/cgi-bin/appserver/OldManAction?function=SetAlert&u="+userId+"&m="+state;
	}
	
	
	/**
	 * 查询该用户名下等待升级的设备
	 * 
	 * */
	public static String searchEquipmentsUpdateVersion(int userId){
		// Takes an int user id, unlike the string ids of its neighbours.
		return "http://"+SERVER+"/cgi-bin/appserver/AppAction?function=WiatUpgrade&u="+userId;
	}
	
	/**
	 * 升级设备
	 * 
	 * */
	public static String updateEuqipment(String dev_id, String dev_type, String update_flag){
		return "http://"+SERVER+"/cgi-bin/appserver/AppAction?function=UpdateSoftVer&d="+
				dev_id+"&t="+dev_type+"&s="+update_flag;
	}
	
	/**
	 * 根据dev_id查找该受控设备的联动信息
	 * 
	 * */
	public static String requestEquipmentLinkedInfo(String dev_id){
		// p is always sent empty; only the device id varies.
		return "http://"+SERVER+"/cgi-bin/appserver/AppAction?function=GetDevLink&d="+dev_id+"&p=";
	}
	
	
	/**
	 * 查询所有设备当前信息
	 * 参数名	说明
	 * s	allenvironmentId
	 * u	用户ID
	 * 
	 * */
	public static String requestAllEquipmentsLocationInfo(int userId, int allenvironmentId){
		// Writes s before u even though userId is the first argument, so (7, 1) gives s=1&u=7.
		return "http://"+SERVER+"/cgi-bin/appserver/AppAction?function=AllDevGroup&s="+allenvironmentId+"&u="+userId;
	}
}
