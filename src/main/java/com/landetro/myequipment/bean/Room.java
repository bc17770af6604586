/*
 * One room returned by SelectGroup. The creator user id and the room id are held as ints and the
 * room name as a String, and both constructors simply fill these three fields.
 */
package com.landetro.myequipment.bean;

/**
 * 房间(分组),SelectGroup返回的data里的一项
 */
public class Room {
	private int userid;// 房间创建者的用户ID
	private int gids;// 房间(分组)ID
	private String name;// 房间名

	public Room() {
		super();
	}

	public Room(int userid, int gids, String name) {
		this.userid = userid;
		this.gids = gids;
		this.name = name;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getGids() {
		return gids;
	}

	public void setGids(int gids) {
		this.gids = gids;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
