/*
 * Part of the server stand-in (see FakeServer): modes of environment devices and their choice (GetModel and
 * GetEnvModel are answered by HomeFunctions, GetDevLink by DeviceFunctions, QryConfigParameter by
 * AddDeviceFunctions).
 * Table "models" (as HomeFunctions keeps it): model_id, model_name, color, userid (empty for the four
 *   preset modes 1..4), tmp_up_val, tmp_down_val, hum_up_val, hum_down_val, pm_val, voc_val,
 *   hot_cold_mode, time (four slots of on_time, off_time, is_task_on, weekday; the edit screen needs them).
 *   Own modes get ids from 5 up.
 * Table "groups" (rooms): gid, name, userid, mid (the model_id chosen for the room; GetModelType gives
 *   it as the device's mid).
 * Table "devices": devid, devtype, devgroup (= gid), online ("0" = offline, missing = online).
 * Table "linkages": devid, param (val_tmp/val_hum/val_pm/val_voc), linkage_way, linkage_flag, last_status, switch.
 * Table "configs": devid and the keys QryConfigParameter answers for that device.
 */
package com.pb.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class ModeFunctions {

	static void register(FakeServer server) {
		server.add("UserSelectModel", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				Map<String, Object> device = s.find("devices", "devid", q.get("d"));
				Map<String, Object> group = s.find("groups", "gid", q.get("g"));
				if (device == null || group == null || s.find("models", "model_id", q.get("mi")) == null) {
					return FakeServer.error("-1", "system busy");
				}
				if ("0".equals(device.get("online"))) {
					return FakeServer.error("50017", "device offline");
				}
				group.put("mid", q.get("mi"));
				return FakeServer.ok();
			}
		});
		server.add("SetCustomModel", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				// SetCustomModel names the mode mn and the slot ids n
				if (!has(q, "u", "mn", "c", "w")) {
					return FakeServer.error("-1", "system busy");
				}
				Map<String, Object> mode = s.insert("models", "model_id", nextModelId(s), "userid", q.get("u"));
				fill(mode, q, q.get("mn"), q.get("n"));
				return FakeServer.ok("model_id", mode.get("model_id"));
			}
		});
		server.add("UpdateEnvModel", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				// UpdateEnvModel names the mode n and the slot ids g
				Map<String, Object> mode = s.find("models", "model_id", q.get("m"));
				if (mode == null || "".equals(mode.get("userid")) || !has(q, "n", "c", "w")) {
					return FakeServer.error("-1", "system busy");
				}
				fill(mode, q, q.get("n"), q.get("g"));
				return FakeServer.ok();
			}
		});
		server.add("DeleteCustomModel", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				for (Iterator<Map<String, Object>> it = s.table("models").iterator(); it.hasNext();) {
					Map<String, Object> mode = it.next();
					if (q.get("m").equals(mode.get("model_id")) && q.get("u").equals(mode.get("userid"))) {
						it.remove();
						return FakeServer.ok();
					}
				}
				return FakeServer.error("-1", "system busy");
			}
		});
	}

	/** Custom modes get ids from 5 up, after the presets. */
	private static String nextModelId(FakeServer s) {
		int max = 4;
		for (Map<String, Object> mode : s.table("models")) {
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
		mode.put("tmp_up_val", FakeServer.str(q.get("tuv")));
		mode.put("tmp_down_val", FakeServer.str(q.get("tdv")));
		mode.put("hum_up_val", FakeServer.str(q.get("huv")));
		mode.put("hum_down_val", FakeServer.str(q.get("hdv")));
		mode.put("pm_val", FakeServer.str(q.get("pv")));
		mode.put("voc_val", FakeServer.str(q.get("vv")));
		mode.put("hot_cold_mode", FakeServer.str(q.get("hcm")));
		List<Map<String, String>> time = slots(q.get("on"), q.get("of"), q.get("ito"), q.get("w"));
		String[] ids = FakeServer.str(slotIds).split(":");
		for (int i = 0; i < time.size() && i < ids.length; i++) {
			time.get(i).put("slot", ids[i]);
		}
		mode.put("time", time);
	}

	private static List<Map<String, String>> slots(String on, String off, String enabled, String weekdays) {
		String[] ons = FakeServer.str(on).split(":", -1);
		String[] offs = FakeServer.str(off).split(":", -1);
		String[] tasks = FakeServer.str(enabled).split(":", -1);
		String[] days = FakeServer.str(weekdays).split(":", -1);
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
}
