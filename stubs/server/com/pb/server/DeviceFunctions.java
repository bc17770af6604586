/*
 * Part of the server stand-in (see FakeServer): linkages of an environment device's readings to an
 * IR transponder (the air conditioner's remote) or to a smart socket, and the commands sent to them.
 * Table "devices": devid, devtype ("3" IR transponder, "4" socket, "2"/"7" environment device),
 *   devgroup (= gid), name, online ("0" = offline, missing = online), switch ("1" on / "2" off, a
 *   socket's state), paired ("0" = the transponder cannot pair with the air conditioner).
 * Table "linkages": devid (environment device), param (val_tmp / val_hum / val_pm / val_voc),
 *   linkage_way ("1" IR remote / "0" socket), linkage_flag (transponder or socket devid),
 *   last_status (14-hex AC state, IR only), switch (state of the IR-controlled appliance).
 * Table "airbrands": devbrand, number (steps of the brand's auto-match).
 * Table "commands": what the devices were told: function, devid, and the request's other fields.
 */
package com.pb.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class DeviceFunctions {

	static void register(FakeServer server) {
		server.add("GetDevLink", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> link : s.findAll("linkages", "devid", q.get("d"))) {
					String p = q.get("p");
					if (p != null && p.length() > 0 && !p.equals(link.get("param"))) {
						continue;
					}
					Map<String, Object> socket = s.find("devices", "devid", link.get("linkage_flag"));
					Object state = "0".equals(link.get("linkage_way")) ? socket == null ? null : socket.get("switch") : link.get("switch");
					data.add(FakeServer.row("devid", link.get("devid"), "linkage_way", link.get("linkage_way"), "linkage_flag", link.get("linkage_flag"),
							"last_status", FakeServer.str(link.get("last_status")), "param", link.get("param"), "switch", state == null ? "2" : state));
				}
				return FakeServer.ok("data", data);
			}
		});
		server.add("NotLinkSock", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> device : s.findAll("devices", "devgroup", q.get("g"))) {
					if ("4".equals(device.get("devtype")) && socketLink(s, device.get("devid")) == null) {
						data.add(FakeServer.row("devid", device.get("devid"), "name", device.get("name")));
					}
				}
				return FakeServer.ok("data", data);
			}
		});
		server.add("SockLinkage", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				Map<String, Object> device = s.find("devices", "devid", q.get("d"));
				Map<String, Object> socket = s.find("devices", "devid", q.get("f"));
				if (device == null) {
					return FakeServer.error("-1", "no such device");
				}
				if (socket == null || !"4".equals(socket.get("devtype")) || !String.valueOf(device.get("devgroup")).equals(socket.get("devgroup"))) {
					return FakeServer.error("50023", "not a socket of this group");
				}
				if (socketLink(s, q.get("f")) != null || link(s, q.get("d"), q.get("p"), "0") != null) {
					return FakeServer.error("50019", "already linked");
				}
				s.insert("linkages", "devid", q.get("d"), "param", q.get("p"), "linkage_way", "0", "linkage_flag", q.get("f"), "last_status", "");
				return FakeServer.ok();
			}
		});
		server.add("DelSockLinkage", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				Map<String, Object> link = link(s, q.get("d"), q.get("p"), q.get("f"));
				if (link == null) {
					return FakeServer.error("50020", "no such linkage");
				}
				s.table("linkages").remove(link);
				return FakeServer.ok();
			}
		});
		server.add("StudyIRCode", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				Map<String, Object> device = s.find("devices", "devid", q.get("d"));
				if (device == null) {
					return FakeServer.error("-1", "no such device");
				}
				Map<String, Object> ir = transponder(s, device);
				if (ir == null) {
					return FakeServer.error("50018", "no IR transponder in the group");
				}
				if ("0".equals(ir.get("online"))) {
					return FakeServer.error("50017", "transponder offline");
				}
				if ("0".equals(ir.get("paired"))) {
					return FakeServer.error("50028", "pairing failed");
				}
				Map<String, Object> link = link(s, q.get("d"), q.get("p"), "1");
				if (link == null) {
					link = s.insert("linkages", "devid", q.get("d"), "param", q.get("p"), "linkage_way", "1", "last_status", "", "switch", "2");
				}
				link.put("linkage_flag", ir.get("devid"));
				return FakeServer.ok();
			}
		});
		server.add("SendIRCode", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				Map<String, Object> link = null;
				for (Map<String, Object> row : s.findAll("linkages", "devid", q.get("d"))) {
					if ("1".equals(row.get("linkage_way")) && String.valueOf(row.get("linkage_flag")).equals(q.get("s"))) {
						link = row;
					}
				}
				Map<String, Object> ir = s.find("devices", "devid", q.get("s"));
				String ls = q.get("ls");
				if (link == null || ir == null || "0".equals(ir.get("online")) || ls == null || !ls.matches("[0-9a-fA-F]{14}")) {
					return FakeServer.error("50022", "IR code not sent");
				}
				link.put("last_status", ls);
				s.insert("commands", "function", "SendIRCode", "devid", q.get("d"), "t", q.get("t"), "s", q.get("s"), "ls", ls);
				return FakeServer.ok();
			}
		});
		server.add("SendControlCmd", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				String state = "17".equals(q.get("c")) ? "1" : "18".equals(q.get("c")) ? "2" : null;
				Map<String, Object> device = s.find("devices", "devid", q.get("d"));
				// what the command switches: the socket itself, or what the device's linkages switch;
				// the device that carries it (socket or transponder) must be online
				List<Map<String, Object>> targets = new ArrayList<Map<String, Object>>();
				List<Map<String, Object>> carriers = new ArrayList<Map<String, Object>>();
				if (device != null && "4".equals(device.get("devtype"))) {
					targets.add(device);
					carriers.add(device);
				} else {
					// t=4 switches the sockets linked to the device; a device with none, its other linkages
					List<Map<String, Object>> links = new ArrayList<Map<String, Object>>();
					for (Map<String, Object> link : s.findAll("linkages", "devid", q.get("d"))) {
						if ("4".equals(q.get("t")) && "0".equals(link.get("linkage_way"))) {
							links.add(link);
						}
					}
					for (Map<String, Object> link : links.isEmpty() ? s.findAll("linkages", "devid", q.get("d")) : links) {
						Map<String, Object> carrier = s.find("devices", "devid", link.get("linkage_flag"));
						if (carrier != null) {
							targets.add("0".equals(link.get("linkage_way")) ? carrier : link);
							carriers.add(carrier);
						}
					}
				}
				for (Map<String, Object> carrier : carriers) {
					if ("0".equals(carrier.get("online"))) {
						return FakeServer.error("50021", "device offline");
					}
				}
				if (state == null || targets.isEmpty()) {
					return FakeServer.error("50021", "control failed");
				}
				for (Map<String, Object> target : targets) {
					target.put("switch", state);
				}
				s.insert("commands", "function", "SendControlCmd", "devid", q.get("d"), "t", q.get("t"), "c", q.get("c"));
				return FakeServer.ok();
			}
		});
		server.add("GetAirName", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				return FakeServer.ok("data", s.table("airbrands"));
			}
		});
		server.add("AutoMach", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				Map<String, Object> device = s.find("devices", "devid", q.get("d"));
				if (device == null || s.find("airbrands", "devbrand", q.get("n")) == null) {
					return FakeServer.error("-1", "no such device or brand");
				}
				Map<String, Object> ir = transponder(s, device);
				if (ir == null) {
					return FakeServer.error("50018", "no IR transponder in the group");
				}
				ir.put("learning", q.get("n"));
				s.insert("commands", "function", "AutoMach", "devid", q.get("d"), "n", q.get("n"));
				return FakeServer.ok();
			}
		});
		server.add("StopAutoMach", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				Map<String, Object> device = s.find("devices", "devid", q.get("d"));
				Map<String, Object> ir = device == null ? null : transponder(s, device);
				if (ir == null || ir.get("learning") == null) {
					return FakeServer.error("-1", "not learning");
				}
				ir.remove("learning");
				s.insert("commands", "function", "StopAutoMach", "devid", q.get("d"), "s", q.get("s"));
				return FakeServer.ok();
			}
		});
	}

	/** The IR transponder in the device's group, or null. */
	private static Map<String, Object> transponder(FakeServer s, Map<String, Object> device) {
		for (Map<String, Object> row : s.findAll("devices", "devgroup", device.get("devgroup"))) {
			if ("3".equals(row.get("devtype"))) {
				return row;
			}
		}
		return null;
	}

	/** The linkage of one reading of a device in one way, or null. */
	private static Map<String, Object> link(FakeServer s, String devid, String param, String way) {
		for (Map<String, Object> row : s.findAll("linkages", "devid", devid)) {
			if (String.valueOf(param).equals(row.get("param")) && String.valueOf(way).equals(row.get("linkage_way"))) {
				return row;
			}
		}
		return null;
	}

	/** The linkage that holds the socket, or null. */
	private static Map<String, Object> socketLink(FakeServer s, Object socketId) {
		for (Map<String, Object> row : s.findAll("linkages", "linkage_flag", socketId)) {
			if ("0".equals(row.get("linkage_way"))) {
				return row;
			}
		}
		return null;
	}
}
