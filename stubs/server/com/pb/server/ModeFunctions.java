/*
 * Part of the server stand-in (see FakeServer): modes of environment devices, their choice, device
 * links as GetDevLink reports them, and the settings that QryConfigParameter reports.
 * Table "modes": model_id, userid ("" for the four preset modes 1..4), mid (the device's mode-type id,
 * as DeviceMode.mid), model_name, color, tmp_up_val, tmp_down_val, hum_up_val, hum_down_val, pm_val,
 * voc_val, hot_cold_mode, time (four slots of on_time, off_time, is_task_on, weekday).
 * Table "devices": devid, devtype, devgroup, mid, selected (model_id of the chosen mode), online ("0" = offline).
 * Table "groups": gid, name, userid (the owner, whose modes a followed group shows).
 * Table "linkages": devid, param (val_tmp/val_hum/val_pm/val_voc), linkage_way, linkage_flag, last_status, switch.
 * Table "configs": devid and the keys QryConfigParameter answers for that device.
 */
package com.pb.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ModeFunctions {

	/** The keys of a mode as GetModel answers them (bean Model). */
	static final String[] MODE_KEYS = { "model_id", "model_name", "color", "tmp_up_val", "tmp_down_val", "hum_up_val",
			"hum_down_val", "pm_val", "voc_val", "hot_cold_mode", "time" };

	static void register(FakeServer server) {
		// the four preset modes every device offers: spring, summer, winter, none
		preset(server, "1", "春季", "", "", "", "", "", "1", "");
		preset(server, "2", "夏季", "28", "24", "70", "40", "75", "1", "0");
		preset(server, "3", "冬季", "22", "18", "60", "40", "75", "1", "1");
		preset(server, "4", "无", "", "", "", "", "", "", "");

		server.add("GetModel", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				Map<String, Object> group = s.find("groups", "gid", q.get("g"));
				String owner = group == null ? q.get("u") : String.valueOf(group.get("userid"));
				List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> mode : s.table("modes")) {
					if ("".equals(mode.get("userid")) || (owner.equals(mode.get("userid")) && q.get("m").equals(mode.get("mid")))) {
						data.add(reply(mode));
					}
				}
				Map<String, Object> device = s.find("devices", "mid", q.get("m"));
				return FakeServer.ok("selected", device == null ? "" : AccountFunctions.str(device.get("selected")), "data", data);
			}
		});
		server.add("GetEnvModel", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				Map<String, Object> mode = s.find("modes", "model_id", q.get("m"));
				if (mode == null) {
					return FakeServer.error("-1", "system busy");
				}
				return FakeServer.ok("tuv", mode.get("tmp_up_val"), "tdv", mode.get("tmp_down_val"), "huv", mode.get("hum_up_val"),
						"hdv", mode.get("hum_down_val"), "pv", mode.get("pm_val"), "vv", mode.get("voc_val"), "hcm", mode.get("hot_cold_mode"));
			}
		});
		server.add("UserSelectModel", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				Map<String, Object> device = s.find("devices", "devid", q.get("d"));
				if (device == null || s.find("modes", "model_id", q.get("mi")) == null) {
					return FakeServer.error("-1", "system busy");
				}
				if ("0".equals(device.get("online"))) {
					return FakeServer.error("50017", "device offline");
				}
				device.put("selected", q.get("mi"));
				return FakeServer.ok();
			}
		});
		server.add("SetCustomModel", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				// SetCustomModel names the mode mn and the slot ids n
				if (!has(q, "u", "mt", "mn", "c", "w")) {
					return FakeServer.error("-1", "system busy");
				}
				Map<String, Object> mode = s.insert("modes", "model_id", nextModelId(s), "userid", q.get("u"), "mid", q.get("mt"));
				fill(mode, q, q.get("mn"), q.get("n"));
				return FakeServer.ok("model_id", mode.get("model_id"));
			}
		});
		server.add("UpdateEnvModel", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				// UpdateEnvModel names the mode n and the slot ids g
				Map<String, Object> mode = s.find("modes", "model_id", q.get("m"));
				if (mode == null || "".equals(mode.get("userid")) || !has(q, "n", "c", "w")) {
					return FakeServer.error("-1", "system busy");
				}
				fill(mode, q, q.get("n"), q.get("g"));
				return FakeServer.ok();
			}
		});
		server.add("DeleteCustomModel", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				for (Iterator<Map<String, Object>> it = s.table("modes").iterator(); it.hasNext();) {
					Map<String, Object> mode = it.next();
					if (q.get("m").equals(mode.get("model_id")) && q.get("u").equals(mode.get("userid"))) {
						it.remove();
						return FakeServer.ok();
					}
				}
				return FakeServer.error("-1", "system busy");
			}
		});
		server.add("GetDevLink", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> link : s.findAll("linkages", "devid", q.get("d"))) {
					if (q.get("p") == null || "".equals(q.get("p")) || q.get("p").equals(link.get("param"))) {
						Map<String, Object> item = new LinkedHashMap<String, Object>();
						for (String key : new String[] { "devid", "linkage_way", "linkage_flag", "last_status", "param", "switch" }) {
							item.put(key, AccountFunctions.str(link.get(key)));
						}
						data.add(item);
					}
				}
				return FakeServer.ok("data", data);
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
	}

	private static void preset(FakeServer server, String id, String name, String tup, String tdown, String hup, String hdown,
			String pm, String voc, String hcm) {
		Map<String, Object> mode = server.insert("modes", "model_id", id, "userid", "", "mid", "", "model_name", name, "color", "",
				"tmp_up_val", tup, "tmp_down_val", tdown, "hum_up_val", hup, "hum_down_val", hdown, "pm_val", pm, "voc_val", voc,
				"hot_cold_mode", hcm);
		mode.put("time", slots("0000:0000:0000:0000", "0000:0000:0000:0000", "0:0:0:0", "0000000:0000000:0000000:0000000"));
	}

	/** Custom modes get ids from 5 up, after the presets. */
	private static String nextModelId(FakeServer s) {
		int max = 4;
		for (Map<String, Object> mode : s.table("modes")) {
			max = Math.max(max, Integer.parseInt(String.valueOf(mode.get("model_id"))));
		}
		return String.valueOf(max + 1);
	}

	private static boolean has(Map<String, String> q, String... keys) {
		for (String key : keys) {
			if (q.get(key) == null || q.get(key).length() == 0) {
				return false;
			}
		}
		return true;
	}

	/** Stores the values of a save; the four slots come in slot-id order (ids "1:2:3:4"). */
	private static void fill(Map<String, Object> mode, Map<String, String> q, String name, String slotIds) {
		mode.put("model_name", name);
		mode.put("color", q.get("c"));
		mode.put("tmp_up_val", AccountFunctions.str(q.get("tuv")));
		mode.put("tmp_down_val", AccountFunctions.str(q.get("tdv")));
		mode.put("hum_up_val", AccountFunctions.str(q.get("huv")));
		mode.put("hum_down_val", AccountFunctions.str(q.get("hdv")));
		mode.put("pm_val", AccountFunctions.str(q.get("pv")));
		mode.put("voc_val", AccountFunctions.str(q.get("vv")));
		mode.put("hot_cold_mode", AccountFunctions.str(q.get("hcm")));
		List<Map<String, String>> time = slots(q.get("on"), q.get("of"), q.get("ito"), q.get("w"));
		String[] ids = AccountFunctions.str(slotIds).split(":");
		for (int i = 0; i < time.size() && i < ids.length; i++) {
			time.get(i).put("slot", ids[i]);
		}
		mode.put("time", time);
	}

	private static List<Map<String, String>> slots(String on, String off, String enabled, String weekdays) {
		String[] ons = AccountFunctions.str(on).split(":", -1);
		String[] offs = AccountFunctions.str(off).split(":", -1);
		String[] tasks = AccountFunctions.str(enabled).split(":", -1);
		String[] days = AccountFunctions.str(weekdays).split(":", -1);
		List<Map<String, String>> time = new ArrayList<Map<String, String>>();
		for (int i = 0; i < 4; i++) {
			Map<String, String> slot = new HashMap<String, String>();
			slot.put("on_time", i < ons.length ? ons[i] : "");
			slot.put("off_time", i < offs.length ? offs[i] : "");
			slot.put("is_task_on", i < tasks.length ? tasks[i] : "");
			slot.put("weekday", i < days.length ? days[i] : "");
			time.add(slot);
		}
		return time;
	}

	/** A mode with only the keys GetModel answers. */
	private static Map<String, Object> reply(Map<String, Object> mode) {
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		for (String key : MODE_KEYS) {
			item.put(key, mode.get(key));
		}
		return item;
	}
}
