/*
 * Part of the server stand-in (see FakeServer): rooms, the devices in them, sharing a room, firmware updates.
 * Table "groups": gid, name, userid (the owner), mid (as HomeFunctions keeps it; a new room starts in preset mode 1).
 * Table "cares": gid, userid (a user the owner invited into the room).
 * Table "devices" (as AddDeviceFunctions keeps it, a gateway has one row per room it serves): devid, devtype (short
 *   form "0" gateway, "2", "3", "4", "6", "7"), devgroup (= gid), name (alias), userid (who added it), online ("0" =
 *   offline, missing = online), and the firmware the device reports: soft_ver, hard_ver, zigbber_ver, update_flag
 *   (set while an update waits), new_ver (the version that update brings).
 * AddDevJudge, which the device screens ask after a scan, is answered by AddDeviceFunctions.
 */
package com.pb.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class EquipmentFunctions {

	static void register(FakeServer server) {
		server.add("SelectGroup", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> group : rooms(s, q.get("u"))) {
					data.add(FakeServer.row("userid", Integer.parseInt(String.valueOf(group.get("userid"))), "gids",
							Integer.parseInt(String.valueOf(group.get("gid"))), "name", group.get("name")));
				}
				return FakeServer.ok("data", data);
			}
		});
		server.add("AllDevGroup", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> group : rooms(s, q.get("u"))) {
					for (Map<String, Object> device : s.findAll("devices", "devgroup", group.get("gid"))) {
						data.add(FakeServer.row("dalias", device.get("name"), "devState", "0".equals(device.get("online")) ? "0" : "1",
								"dids", device.get("devid"), "dtypes", device.get("devtype"), "flag", "",
								"groupid", String.valueOf(group.get("gid")), "groupname", group.get("name")));
					}
				}
				return FakeServer.ok("data", data);
			}
		});
		server.add("CreateGroup", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				String gid = s.newId();
				// 新房间先用第一个预置模式
				s.insert("groups", "gid", gid, "name", q.get("n"), "userid", q.get("u"), "mid", "1");
				return FakeServer.ok("gid", gid);
			}
		});
		server.add("UpdateGroupName", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				Map<String, Object> group = s.find("groups", "gid", q.get("g"));
				if (group == null) {
					return FakeServer.error("-1", "system busy");
				}
				group.put("name", q.get("n"));
				return FakeServer.ok();
			}
		});
		server.add("DeleteGroup", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				Map<String, Object> group = s.find("groups", "gid", q.get("g"));
				if (group == null) {
					return FakeServer.error("-1", "del error");
				}
				if (!String.valueOf(group.get("userid")).equals(q.get("u"))) {
					// 别人的房间:只是不再关注它
					Map<String, Object> care = null;
					for (Map<String, Object> row : s.findAll("cares", "gid", q.get("g"))) {
						if (String.valueOf(row.get("userid")).equals(q.get("u"))) {
							care = row;
						}
					}
					if (care == null) {
						return FakeServer.error("-1", "del error");
					}
					s.table("cares").remove(care);
					return FakeServer.ok();
				}
				s.table("groups").remove(group);
				s.table("devices").removeAll(s.findAll("devices", "devgroup", q.get("g")));
				s.table("cares").removeAll(s.findAll("cares", "gid", q.get("g")));
				return FakeServer.ok();
			}
		});
		server.add("CareGroup", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				Map<String, Object> user = s.find("users", "account", q.get("u"));
				Map<String, Object> group = s.find("groups", "gid", q.get("g"));
				if (user == null) {
					return FakeServer.error("50011", "user not exist");
				}
				if (group == null) {
					return FakeServer.error("-1", "system busy");
				}
				if (String.valueOf(user.get("userid")).equals(String.valueOf(group.get("userid")))) {
					return FakeServer.error("50014", "can not invite yourself");
				}
				for (Map<String, Object> care : s.findAll("cares", "gid", q.get("g"))) {
					if (String.valueOf(care.get("userid")).equals(String.valueOf(user.get("userid")))) {
						return FakeServer.error("50013", "user already invited");
					}
				}
				s.insert("cares", "gid", q.get("g"), "userid", String.valueOf(user.get("userid")));
				return FakeServer.ok();
			}
		});
		server.add("WiatUpgrade", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
				List<Object> listed = new ArrayList<Object>();
				for (Map<String, Object> group : s.findAll("groups", "userid", q.get("u"))) {
					for (Map<String, Object> device : s.findAll("devices", "devgroup", group.get("gid"))) {
						if (device.get("update_flag") != null && !listed.contains(device.get("devid"))) {
							listed.add(device.get("devid"));
							data.add(FakeServer.row("dev_id", device.get("devid"), "dev_type", device.get("devtype"),
									"update_flag", device.get("update_flag"), "soft_ver", FakeServer.str(device.get("soft_ver")),
									"hard_ver", FakeServer.str(device.get("hard_ver")),
									"zigbber_ver", FakeServer.str(device.get("zigbber_ver"))));
						}
					}
				}
				return FakeServer.ok("data", data);
			}
		});
		server.add("UpdateSoftVer", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				boolean updated = false;
				for (Map<String, Object> device : s.findAll("devices", "devid", q.get("d"))) {
					if (String.valueOf(device.get("update_flag")).equals(q.get("s"))) {
						device.remove("update_flag");
						if (device.get("new_ver") != null) {
							device.put("soft_ver", device.remove("new_ver"));
						}
						updated = true;
					}
				}
				return updated ? FakeServer.ok() : FakeServer.error("-1", "system busy");
			}
		});
		server.add("UpdateDevName", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				List<Map<String, Object>> devices = s.findAll("devices", "devid", q.get("d"));
				for (Map<String, Object> device : devices) {
					device.put("name", q.get("a"));
				}
				return devices.isEmpty() ? FakeServer.error("-1", "system busy") : FakeServer.ok();
			}
		});
		server.add("MoveGroupDev", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				for (Map<String, Object> device : s.findAll("devices", "devid", q.get("d"))) {
					if (String.valueOf(device.get("devgroup")).equals(q.get("g"))) {
						s.table("devices").remove(device);
						return FakeServer.ok();
					}
				}
				return FakeServer.error("-1", "system busy");
			}
		});
	}

	/** The rooms the user sees: his own and those he was invited into. */
	static List<Map<String, Object>> rooms(FakeServer s, String userid) {
		List<Map<String, Object>> rooms = new ArrayList<Map<String, Object>>(s.findAll("groups", "userid", userid));
		for (Map<String, Object> care : s.findAll("cares", "userid", userid)) {
			Map<String, Object> group = s.find("groups", "gid", care.get("gid"));
			if (group != null) {
				rooms.add(group);
			}
		}
		return rooms;
	}

}
