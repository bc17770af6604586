/*
 * Part of the server stand-in (see FakeServer): history of an environment device's readings, and the
 * timer tasks of a smart socket.
 * Table "devices": devid, devtype ("2"/"7" environment sensor, "4" smart socket), ...
 * Table "readings": id, devid, t (1 hour, 2 day, 3 week, 4 month), ana_time (yyyyMMddHH / yyyyMMdd /
 * yyyyMMdd / yyyyMM as an int), tmp_val, hum_val (int), pm_val (int), voc_val: what the device reported.
 * Table "socktasks": devid, no ("1".."4"), weekday (7-char mask, Sunday first), on_time, off_time (HHMM),
 * is_task_on ("1"/"0").
 */
package com.pb.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ChartFunctions {

	static void register(FakeServer server) {
		// d device, f 1 = older than the row with id i (0 or no i = newest), r rows a page, p page, t unit
		server.add("ParamStatistics", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				Map<String, Object> device = s.find("devices", "devid", q.get("d"));
				if (device == null) {
					return FakeServer.error("-1", "device not exist");
				}
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> row : s.findAll("readings", "devid", q.get("d"))) {
					if (String.valueOf(row.get("t")).equals(q.get("t"))) {
						rows.add(row);
					}
				}
				// newest first
				Collections.sort(rows, new Comparator<Map<String, Object>>() {
					public int compare(Map<String, Object> a, Map<String, Object> b) {
						return Long.valueOf(String.valueOf(b.get("ana_time"))).compareTo(Long.valueOf(String.valueOf(a.get("ana_time"))));
					}
				});
				String anchor = q.get("i");
				if ("1".equals(q.get("f")) && anchor != null && anchor.length() > 0) {
					Map<String, Object> from = s.find("readings", "id", anchor);
					int older = rows.indexOf(from) + 1;
					if (older == 0) {
						return FakeServer.error("-1", "no such record");
					}
					rows = rows.subList(older, rows.size());
				}
				int count = number(q.get("r"), rows.size());
				int first = (number(q.get("p"), 1) - 1) * count;
				List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
				for (int k = Math.max(first, 0); k < rows.size() && k < first + count; k++) {
					Map<String, Object> row = rows.get(k);
					data.add(FakeServer.row("id", row.get("id"), "devid", row.get("devid"), "devtype", device.get("devtype"), "ana_time", row.get("ana_time"),
							"tmp_val", row.get("tmp_val"), "hum_val", row.get("hum_val"), "pm_val", row.get("pm_val"), "voc_val", row.get("voc_val")));
				}
				return FakeServer.ok("data", data);
			}
		});
		server.add("GetSockTask", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				if (!isSocket(s, q.get("d"))) {
					return FakeServer.error("50023", "not a socket");
				}
				List<Map<String, Object>> tasks = new ArrayList<Map<String, Object>>(s.findAll("socktasks", "devid", q.get("d")));
				Collections.sort(tasks, new Comparator<Map<String, Object>>() {
					public int compare(Map<String, Object> a, Map<String, Object> b) {
						return String.valueOf(a.get("no")).compareTo(String.valueOf(b.get("no")));
					}
				});
				List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> task : tasks) {
					Map<String, Object> item = new LinkedHashMap<String, Object>(task);
					item.remove("devid");
					data.add(item);
				}
				return FakeServer.ok("data", data);
			}
		});
		// n, w, on, off, ito: one value per task, colon-joined in the same order (as TimerTaskActivity sends them)
		server.add("SetSockTask", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				if (!isSocket(s, q.get("d"))) {
					return FakeServer.error("50023", "not a socket");
				}
				String[] n = split(q.get("n"));
				String[] w = split(q.get("w"));
				String[] on = split(q.get("on"));
				String[] off = split(q.get("off"));
				String[] ito = split(q.get("ito"));
				if (w.length != n.length || on.length != n.length || off.length != n.length || ito.length != n.length) {
					return FakeServer.error("50020", "parameter count");
				}
				for (int k = 0; k < n.length; k++) {
					Map<String, Object> task = null;
					for (Map<String, Object> row : s.findAll("socktasks", "devid", q.get("d"))) {
						if (n[k].equals(row.get("no"))) {
							task = row;
						}
					}
					if (task == null) {
						task = s.insert("socktasks", "devid", q.get("d"), "no", n[k]);
					}
					task.put("weekday", w[k]);
					task.put("on_time", on[k]);
					task.put("off_time", off[k]);
					task.put("is_task_on", ito[k]);
				}
				return FakeServer.ok();
			}
		});
	}

	static boolean isSocket(FakeServer s, String devid) {
		Map<String, Object> device = s.find("devices", "devid", devid);
		return device != null && "4".equals(String.valueOf(device.get("devtype")));
	}

	static String[] split(String value) {
		return value == null ? new String[0] : value.split(":", -1);
	}

	static int number(String value, int otherwise) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return otherwise;
		}
	}
}
