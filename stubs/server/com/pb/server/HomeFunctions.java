/*
 * Part of the server stand-in (see FakeServer): the home screen, the messages tab and the settings tab.
 * Table "groups" (rooms): gid, name, userid, mid (the model id selected for the room); "cares" as EquipmentFunctions keeps it.
 * Table "devices": devid, devtype, devgroup (= gid), name, and what the device reports:
 *   val_tmp, val_hum, val_pm, val_voc, val_lit, val_vol, mtime.
 * Table "models": model_id, model_name, color, userid (empty for the built-in ones), tmp_up_val,
 *   tmp_down_val, hum_up_val, hum_down_val, pm_val, voc_val, hot_cold_mode.
 * Table "cities": name, tmp, hum, pm25, update (outdoor values); users.city is the user's last city.
 * Table "alerts": id, userid, devid, mtime, name (room), alias (device), item_name, flag, groupid.
 * Table "logs": id, account, create_date, create_by, description.
 * users.mgjsz: the elderly-alarm setting ("3" on, "0" off).
 */
package com.pb.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class HomeFunctions {

	static void register(FakeServer server) {
		// 用户的设备(房间名、房间模式随设备给出);关注的房间 flag 为 "1"
		server.add("GetModelType", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> group : EquipmentFunctions.rooms(s, q.get("u"))) {
					String flag = String.valueOf(group.get("userid")).equals(q.get("u")) ? "0" : "1";
					for (Map<String, Object> device : s.findAll("devices", "devgroup", group.get("gid"))) {
						data.add(FakeServer.row("devid", device.get("devid"), "devtype", device.get("devtype"), "devgroup", group.get("gid"),
								"gname", group.get("name"), "mid", FakeServer.str(group.get("mid")), "flag", flag));
					}
				}
				return FakeServer.ok("data", data);
			}
		});
		// 设备当前上报的读数
		server.add("QryApplicationData", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				Map<String, Object> device = s.find("devices", "devid", q.get("d"));
				if (device == null) {
					return FakeServer.error("-1", "device not exist");
				}
				Map<String, Object> reply = FakeServer.ok("devType", device.get("devtype"));
				for (String key : new String[] { "val_tmp", "val_hum", "val_pm", "val_voc", "val_lit", "val_vol", "mtime" }) {
					reply.put(key, FakeServer.str(device.get(key)));
				}
				return reply;
			}
		});
		// 城市户外数据;n=0 为用户上次定位的城市,其它为定位到的城市(记为用户的城市)
		server.add("CityEnvParam", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				Map<String, Object> user = s.find("users", "userid", q.get("u"));
				String name = q.get("n");
				if ("0".equals(name)) {
					name = user == null ? null : (String) user.get("city");
				} else if (user != null) {
					user.put("city", name);
				}
				Map<String, Object> city = s.find("cities", "name", name);
				if (city == null) {
					return FakeServer.error("-1", "no city data");
				}
				return FakeServer.ok("data", FakeServer.row("update", FakeServer.str(city.get("update")), "hum", FakeServer.str(city.get("hum")),
						"tmp", FakeServer.str(city.get("tmp")), "pm25", FakeServer.str(city.get("pm25"))));
			}
		});
		// 用户可选的模式和房间当前所选的模式
		server.add("GetModel", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				Map<String, Object> group = s.find("groups", "gid", q.get("g"));
				if (group == null) {
					return FakeServer.error("-1", "group not exist");
				}
				List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> model : s.table("models")) {
					String owner = FakeServer.str(model.get("userid"));
					if (owner.length() == 0 || owner.equals(q.get("u"))) {
						data.add(model);
					}
				}
				return FakeServer.ok("selected", FakeServer.str(group.get("mid")), "data", data);
			}
		});
		// 模式的联动阈值
		server.add("GetEnvModel", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				Map<String, Object> model = s.find("models", "model_id", q.get("m"));
				if (model == null) {
					return FakeServer.error("-1", "model not exist");
				}
				return FakeServer.ok("pv", FakeServer.str(model.get("pm_val")), "tuv", FakeServer.str(model.get("tmp_up_val")), "tdv", FakeServer.str(model.get("tmp_down_val")),
						"huv", FakeServer.str(model.get("hum_up_val")), "hdv", FakeServer.str(model.get("hum_down_val")), "vv", FakeServer.str(model.get("voc_val")),
						"hcm", FakeServer.str(model.get("hot_cold_mode")));
			}
		});
		// 告警:新的在前,f=1 时从 id 为 i 的那条之后接着给
		server.add("DevAlert", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> row : s.findAll("alerts", "userid", q.get("u"))) {
					if (FakeServer.str(q.get("d")).length() == 0 || q.get("d").equals(row.get("devid"))) {
						rows.add(row);
					}
				}
				return page(rows, "mtime", q);
			}
		});
		// 控制记录:新的在前,分页同告警
		server.add("Log", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				return page(s.findAll("logs", "account", q.get("n")), "create_date", q);
			}
		});
		// 老人安防告警开关
		server.add("GetCycleAndAlert", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				Map<String, Object> user = s.find("users", "userid", q.get("u"));
				if (user == null) {
					return FakeServer.error("50011", "user not exist");
				}
				return FakeServer.ok("mgjsz", user.get("mgjsz") == null ? "0" : FakeServer.str(user.get("mgjsz")));
			}
		});
		server.add("SetAlert", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				Map<String, Object> user = s.find("users", "userid", q.get("u"));
				if (user == null || !("3".equals(q.get("m")) || "0".equals(q.get("m")))) {
					return FakeServer.error("-1", "system busy");
				}
				user.put("mgjsz", q.get("m"));
				return FakeServer.ok();
			}
		});
	}

	/** Newest first; f=0 gives the first r rows, f=1 the r rows after the row whose id is i. */
	private static Map<String, Object> page(List<Map<String, Object>> rows, final String timeKey, Map<String, String> q) {
		Collections.sort(rows, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return FakeServer.str(b.get(timeKey)).compareTo(FakeServer.str(a.get(timeKey)));
			}
		});
		int from = 0;
		if ("1".equals(q.get("f"))) {
			from = rows.size();
			for (int i = 0; i < rows.size(); i++) {
				if (FakeServer.str(rows.get(i).get("id")).equals(q.get("i"))) {
					from = i + 1;
				}
			}
		} else if (!"0".equals(q.get("f")) || FakeServer.str(q.get("i")).length() > 0) {
			return FakeServer.error("-1", "bad paging");
		}
		int r = Integer.parseInt(q.get("r"));
		return FakeServer.ok("data", new ArrayList<Map<String, Object>>(rows.subList(from, Math.min(rows.size(), from + r))));
	}
}
