package com.landetro.myequipment.bean;

/**
 * 服务器返回来的用户所有房间(SelectGroup)
 */
public class AllRoom extends ServerResult<Room> {
}
