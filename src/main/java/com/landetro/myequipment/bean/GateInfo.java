package com.landetro.myequipment.bean;

/**
 * 服务器返回来的用户所有网关(TypeDevGroup)
 */
public class GateInfo extends ServerResult<Gate> {
}
