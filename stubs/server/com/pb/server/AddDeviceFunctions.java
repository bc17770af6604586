/*
 * Part of the server stand-in (see FakeServer): adding devices and gateways to a room, a Wi-Fi device
 * coming online, the settings a device reports (QryConfigParameter) and setting them.
 * Table "devices": devid, devtype (short form "0" gateway, "2", "3", "4", "6", "7"), devgroup (= gid),
 *   name (alias), userid (who added it), city, online ("0" = offline, missing = online). A device added
 *   here is offline until a run or test marks it online, standing in for the device joining the
 *   network. A gateway serves every room it was added to, so it has one row per room.
 * Table "configs" (as ModeFunctions keeps it): devid and the settings the device reports, in the keys
 *   QryConfigParameter answers for its type: gateway ip, port, domain, intervals, mobile1..mobile4;
 *   socket intervals, data (list of {no, weekday, on_time, off_time}); sensor hot_cold_mode,
 *   tmp_down_val, tmp_up_val, hum_down_val, hum_up_val.
 */
package com.pb.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class AddDeviceFunctions {

	static void register(FakeServer server) {
		// 用户连接的网关:一个数组,在线的排在前面
		server.add("QryGw", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				List<Map<String, Object>> online = new ArrayList<Map<String, Object>>();
				List<Map<String, Object>> offline = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> gateway : gateways(s, q.get("u"))) {
					("0".equals(gateway.get("online")) ? offline : online).add(FakeServer.ok("gwalias", gateway.get("name")));
				}
				online.addAll(offline);
				if (online.isEmpty()) {
					online.add(FakeServer.error("50010", "no gateway"));
				}
				return online;
			}
		});
		server.add("UserUnderGw", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> gateway : gateways(s, q.get("u"))) {
					data.add(FakeServer.row("alias", gateway.get("name"), "devid", gateway.get("devid")));
				}
				return FakeServer.ok("data", data);
			}
		});
		server.add("AddDevJudge", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				String type = String.valueOf(Integer.parseInt(q.get("t")));
				List<Map<String, Object>> inRoom = s.findAll("devices", "devgroup", q.get("g"));
				Map<String, Object> device = s.find("devices", "devid", q.get("d"));
				// 用户自己的网关可以再加进他的另一个房间
				boolean ownGateway = device != null && "0".equals(type) && String.valueOf(device.get("userid")).equals(q.get("u"))
						&& !in(inRoom, q.get("d"));
				if (device != null && !ownGateway) {
					Map<String, Object> owner = s.find("users", "userid", device.get("userid"));
					Map<String, Object> reply = FakeServer.error("50008", "device already added");
					if (owner != null && !String.valueOf(owner.get("userid")).equals(q.get("u"))) {
						reply.put("account", owner.get("account"));
					}
					return reply;
				}
				if ("0".equals(type)) {
					return has(inRoom, "0") ? FakeServer.error("50009", "group has a gateway") : FakeServer.ok();
				}
				if ("6".equals(type)) {
					// 环境控制器自己连Wi-Fi,不要网关
					return FakeServer.ok();
				}
				if (!has(inRoom, "0")) {
					return FakeServer.error("50010", "no gateway in group");
				}
				if ("7".equals(type) && has(inRoom, "7")) {
					return FakeServer.error("50029", "group has a sensor");
				}
				if ("2".equals(type) && has(inRoom, "2")) {
					return FakeServer.error("50030", "group has a detector");
				}
				return FakeServer.ok();
			}
		});
		server.add("AddDev", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				String type = String.valueOf(Integer.parseInt(q.get("t")));
				if (s.find("groups", "gid", q.get("g")) == null || q.get("a") == null || q.get("a").length() == 0) {
					return FakeServer.error("50019", "add failed");
				}
				for (Map<String, Object> device : s.findAll("devices", "devid", q.get("d"))) {
					if (!"0".equals(type) || String.valueOf(device.get("devgroup")).equals(q.get("g"))) {
						return FakeServer.error("50019", "add failed");
					}
				}
				Map<String, Object> gateway = s.find("devices", "devid", q.get("d"));
				s.insert("devices", "devid", q.get("d"), "devtype", type, "devgroup", q.get("g"), "name", q.get("a"), "userid",
						q.get("u"), "city", q.get("c"), "online", gateway == null ? "0" : gateway.get("online"));
				return FakeServer.ok();
			}
		});
		// 配网后设备是否已经连上服务器
		server.add("AppNet", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				Map<String, Object> device = s.find("devices", "devid", q.get("d"));
				if (device == null) {
					return FakeServer.error("-1", "system busy");
				}
				return "0".equals(device.get("online")) ? FakeServer.error("50017", "device offline") : FakeServer.ok();
			}
		});
		server.add("QryConfigParameter", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				Map<String, Object> config = s.find("configs", "devid", q.get("d"));
				if (config == null) {
					return FakeServer.error("-1", "system busy");
				}
				Map<String, Object> reply = FakeServer.ok();
				reply.putAll(config);
				reply.remove("devid");
				return reply;
			}
		});
		server.add("SetConfigParameter", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				Map<String, Object> config = s.find("configs", "devid", q.get("d"));
				if (config == null) {
					return FakeServer.error("-1", "system busy");
				}
				config.put(q.get("an"), q.get("av"));
				return FakeServer.ok();
			}
		});
	}

	/** The user's gateways, each once (a gateway has a row for every room it serves). */
	static List<Map<String, Object>> gateways(FakeServer s, String userid) {
		List<Map<String, Object>> gateways = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> device : s.findAll("devices", "userid", userid)) {
			if ("0".equals(String.valueOf(device.get("devtype"))) && !in(gateways, String.valueOf(device.get("devid")))) {
				gateways.add(device);
			}
		}
		return gateways;
	}

	static boolean in(List<Map<String, Object>> devices, String devid) {
		for (Map<String, Object> device : devices) {
			if (String.valueOf(device.get("devid")).equals(devid)) {
				return true;
			}
		}
		return false;
	}

	static boolean has(List<Map<String, Object>> devices, String devtype) {
		for (Map<String, Object> device : devices) {
			if (devtype.equals(String.valueOf(device.get("devtype")))) {
				return true;
			}
		}
		return false;
	}
}
