/*
 * Picks one notification text from outdoor readings, indoor readings and the thresholds of an
 * EnvironmentMode. It also stores a matching text color in a shared static field. Callers call
 * getNotificationMessage first and then getColor, which returns the color from the latest call, or
 * 0 before any call.
 */
package com.pb.utils;

import android.graphics.Color;

import com.landetro.myequipment.bean.EnvironmentMode;

/**
 * 创建通知栏信息
 *
 */
public class NotificationCreator {

	/**
	 * Overwritten on every getNotificationMessage call and shared by all callers.
	 */
	private static int notiTextColor;
	
		//未设置模式
		private static String[] notiLevel1 = {"未设模式不能自动联动哦", "点击无模式，建一个舒适环境吧", "还在犹豫啊，建一个模式吧", "您的房间在无模式下裸奔呢"};
		
		//室外环境不好
		private static String[] notiLevel2 = {"雾霾君又来了，大家小心","出门别忘了戴防霾口罩哦","雾霾严重，要减少户外活动哦"};
		
		//室外温度过高
		private static String[] notiLevel3 = {"外面太热了，还是家里舒服"};
		
		//室外温度过低
		private static String[] notiLevel4 = {"外面有点冷，还是家里舒服"};
		
		//室内环境太差
		private static String[] notiLevel5 = {"xx模式正为您营造舒适环境"};
		
		//室内环境合格
		private static String[] notiLevel6 = {"室内环境舒适，放松休息一下吧"};
	

	/**
	 * Checks run in a fixed priority: no mode, outdoor pm above 150, outdoor temperature above 35
	 * or below 10, then indoor values against the mode. The first hit wins. The bounds are
	 * exclusive, so readings of exactly 150, 35 or 10 pass. envirMode is read only in the last
	 * branch, so it may be null when an earlier branch applies.
	 */
	public static String getNotificationMessage(EnvironmentMode envirMode, boolean hasMode,
			double cityPm, double cityTem, 
			double roomPm, double roomTem, double roomHum, double roomVoc)
	{
		String notMessage = null;
		//1. no mode yet
		if(!hasMode)
		{
			// Math.random() is below 1, so the cast yields 0 to 3, always a valid index into
			// notiLevel1.
			int numOfMes = (int)(Math.random()*4);			
			notiTextColor = Color.RED;
			notMessage = notiLevel1[numOfMes];
		}

		else if(cityPm > 150)
		{
			// The cast yields 0 to 2, matching the three notiLevel2 texts.
			int numOfMes = (int)(Math.random()*3);
			notiTextColor = Color.RED;
			notMessage = notiLevel2[numOfMes];
		}

		else if(cityTem > 35)
		{
			notiTextColor = Color.RED;
			notMessage = notiLevel3[0];
		}
		else if(cityTem < 10)
		{			
			notiTextColor = Color.RED;
			notMessage = notiLevel4[0];
		}

		else
		{	
			double humMax = string2double(envirMode.getHuv());
			// An empty lower limit becomes -Integer.MAX_VALUE, so no reading falls below it. An
			// empty upper limit becomes Integer.MAX_VALUE through string2double.
			double humMin = "".equals(envirMode.getHdv()) ? -Integer.MAX_VALUE : string2double(envirMode.getHdv());
			double temMax = string2double(envirMode.getTuv());
			double temMin = "".equals(envirMode.getTdv()) ? -Integer.MAX_VALUE : string2double(envirMode.getTdv());
			double voc = string2double(envirMode.getVv());
			double pm = string2double(envirMode.getPv());
			
			// Humidity is tested first, then temperature, pm and voc. All four give the same blue
			// text.
			if(roomHum > humMax || roomHum < humMin)
			{
				notiTextColor = Color.BLUE; 
				notMessage = notiLevel5[0];
			}
			
			else if(roomTem > temMax || roomTem < temMin)
			{	
				notiTextColor = Color.BLUE; 
				notMessage = notiLevel5[0];
			}
			else if(roomPm > pm)
			{
				notiTextColor = Color.BLUE; 
				notMessage = notiLevel5[0];
			}
			else if(roomVoc > voc)
			{
				notiTextColor = Color.BLUE; 
				notMessage = notiLevel5[0];
			}
			
			else
			{	
				notiTextColor = Color.GREEN;
				notMessage = notiLevel6[0];
			}
									
		}
		return notMessage;
	}


	
	public static int getColor(){
		return notiTextColor;
	}
	
	
	/*  note: convert all data to double; an empty string means no limit */
	private static double string2double(String stringNum)
	{
		// Null or unparseable input throws inside the try and leaves 0. For example,
		// Double.parseDouble(null) throws NullPointerException, so null gives 0.
		double value = 0;
		
		try{
			if ("".equals(stringNum))
			{
				value = Integer.MAX_VALUE;
			}
			else
			{
				value = Double.parseDouble(stringNum);
			}
			}catch(Exception e){
			
			}
		
		return value;
	}
	
}
