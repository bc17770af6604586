/*
 * Part of the server stand-in (see FakeServer): accounts, sign-in, SMS codes.
 * Table "users": userid, account, p (the password as the app sends it), mobile, email, gesture, openid.
 */
package com.pb.server;

import java.util.Map;

class AccountFunctions {

	static void register(FakeServer server) {
		server.add("Login", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				Map<String, Object> user = s.find("users", "account", q.get("u"));
				if (user == null) {
					user = s.find("users", "mobile", q.get("u"));
				}
				if (user == null) {
					return FakeServer.error("50011", "user not exist");
				}
				if (!user.get("p").equals(q.get("p"))) {
					return FakeServer.error("50007", "error account or password!");
				}
				return login(user);
			}
		});
		server.add("Bind", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				Map<String, Object> user = s.find("users", "openid", q.get("o"));
				if (user == null) {
					return FakeServer.error("50006", "not bind");
				}
				Map<String, Object> reply = login(user);
				reply.put("acco", user.get("account"));
				reply.put("p", user.get("p"));
				return reply;
			}
		});
	}

	/** The user's fields as Login answers them. */
	static Map<String, Object> login(Map<String, Object> user) {
		return FakeServer.ok("userid", user.get("userid"), "hsacco", user.get("account"), "openid", str(user.get("openid")),
				"gesture", str(user.get("gesture")), "mobile", user.get("mobile"), "email", str(user.get("email")),
				"account", user.get("account"));
	}

	static String str(Object value) {
		return value == null ? "" : String.valueOf(value);
	}
}
