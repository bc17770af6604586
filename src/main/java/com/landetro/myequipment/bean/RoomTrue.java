package com.landetro.myequipment.bean;

/**
 * 服务器返回来的一个房间里的设备(DevGroup)
 */
public class RoomTrue extends ServerResult<Equipment> {
}
