/*
 * Part of the server stand-in (see FakeServer): accounts, sign-in, SMS codes.
 * Table "users": userid, account, p (the password as the app sends it), mobile, email, gesture, openid.
 * Table "codes": mobile, code (the SMS code last sent to that number; no row: no code or expired).
 * Table "sms": mobile, password (the new password that password recovery sends by SMS, as plain text).
 */
package com.pb.server;

import com.pb.utils.Encryption;

import java.util.Map;
import java.util.Random;

class AccountFunctions {

	static void register(FakeServer server) {
		server.add("Login", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				Map<String, Object> user = user(s, q.get("u"));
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
		// p "1": register or change phone (the number must be free), "0": find password (it must exist)
		server.add("Getcode", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				String mobile = q.get("m");
				boolean exists = s.find("users", "mobile", mobile) != null;
				if ("1".equals(q.get("p")) && exists) {
					return FakeServer.error("50001", "mobile exists");
				}
				if ("0".equals(q.get("p")) && !exists) {
					return FakeServer.error("50002", "mobile not exist");
				}
				Map<String, Object> row = s.find("codes", "mobile", mobile);
				if (row == null) {
					row = s.insert("codes", "mobile", mobile);
				}
				row.put("code", String.format("%06d", new Random().nextInt(1000000)));
				return FakeServer.ok();
			}
		});
		server.add("ValidateCode", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				Map<String, Object> error = checkCode(s, q.get("m"), q.get("v"));
				return error != null ? error : FakeServer.ok();
			}
		});
		// checks the code, then sets a new password and sends it by SMS (kept in table "sms")
		server.add("GetPwd", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				Map<String, Object> error = checkCode(s, q.get("m"), q.get("v"));
				if (error != null) {
					return error;
				}
				Map<String, Object> user = s.find("users", "mobile", q.get("m"));
				if (user == null) {
					return FakeServer.error("50002", "mobile not exist");
				}
				String password = String.format("%06d", new Random().nextInt(1000000));
				user.put("p", Encryption.encode(password));
				s.insert("sms", "mobile", q.get("m"), "password", password);
				return FakeServer.ok();
			}
		});
		server.add("AjaxChkAcco", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				if (s.find("users", "account", q.get("u")) != null) {
					return FakeServer.error("50003", "account exists");
				}
				return FakeServer.ok();
			}
		});
		server.add("Register", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				if (s.find("users", "mobile", q.get("m")) != null) {
					return FakeServer.error("50001", "mobile exists");
				}
				if (s.find("users", "account", q.get("u")) != null) {
					return FakeServer.error("50003", "account exists");
				}
				Map<String, Object> user = s.insert("users", "userid", s.newId(), "account", q.get("u"), "p", q.get("p"),
						"mobile", q.get("m"), "email", q.get("e"), "gesture", q.get("g"), "openid", "");
				return FakeServer.ok("userid", user.get("userid"), "hsacco", user.get("account"), "openid", "");
			}
		});
		// a WeChat account: the mobile number is its account name, the server makes its password
		server.add("WXregister", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				Map<String, Object> error = checkCode(s, q.get("m"), q.get("v"));
				if (error != null) {
					return error;
				}
				if (s.find("users", "mobile", q.get("m")) != null) {
					return FakeServer.error("50001", "mobile exists");
				}
				if (s.find("users", "openid", q.get("o")) != null) {
					return FakeServer.error("50016", "openid bound");
				}
				Map<String, Object> user = s.insert("users", "userid", s.newId(), "account", q.get("m"),
						"p", Encryption.encode(String.valueOf(new Random().nextLong())), "mobile", q.get("m"), "email", q.get("e"),
						"gesture", q.get("g"), "openid", q.get("o"));
				return FakeServer.ok("userid", user.get("userid"), "hsacco", user.get("account"), "p", user.get("p"));
			}
		});
		server.add("SetGesture", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				Map<String, Object> user = s.find("users", "userid", q.get("u"));
				if (user == null) {
					return FakeServer.error("50011", "user not exist");
				}
				user.put("gesture", q.get("g"));
				return FakeServer.ok();
			}
		});
		// p "1": bind the WeChat openId o to the account or phone u, else unbind it
		server.add("CenterBind", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				Map<String, Object> user = user(s, q.get("u"));
				if (user == null) {
					return FakeServer.error("50011", "user not exist");
				}
				if (!"1".equals(q.get("p"))) {
					user.put("openid", "");
					return FakeServer.ok();
				}
				Map<String, Object> other = s.find("users", "openid", q.get("o"));
				if (other != null && other != user) {
					return FakeServer.error("50016", "openid bound");
				}
				if (!FakeServer.str(user.get("openid")).equals("") && !user.get("openid").equals(q.get("o"))) {
					return FakeServer.error("50015", "account bound");
				}
				user.put("openid", q.get("o"));
				return FakeServer.ok();
			}
		});
		server.add("UpdatePwd", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				Map<String, Object> user = user(s, q.get("u"));
				if (user == null || !user.get("p").equals(q.get("o"))) {
					return FakeServer.error("50007", "error account or password!");
				}
				user.put("p", q.get("n"));
				return FakeServer.ok();
			}
		});
		// the code was sent to the new number m; u is the old number or the account
		server.add("UpdatePhone", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				Map<String, Object> error = checkCode(s, q.get("m"), q.get("v"));
				if (error != null) {
					return error;
				}
				Map<String, Object> user = user(s, q.get("u"));
				if (user == null) {
					return FakeServer.error("50011", "user not exist");
				}
				user.put("mobile", q.get("m"));
				return FakeServer.ok();
			}
		});
	}

	/** The user whose account or mobile is u, or null. */
	static Map<String, Object> user(FakeServer s, String u) {
		Map<String, Object> user = s.find("users", "account", u);
		return user != null ? user : s.find("users", "mobile", u);
	}

	/** null if v is the code last sent to the mobile, else the error reply. */
	static Map<String, Object> checkCode(FakeServer s, String mobile, String v) {
		Map<String, Object> row = s.find("codes", "mobile", mobile);
		if (row == null) {
			return FakeServer.error("50005", "vcode expires");
		}
		if (!row.get("code").equals(v)) {
			return FakeServer.error("50004", "vcode no match");
		}
		return null;
	}

	/** The user's fields as Login answers them. */
	static Map<String, Object> login(Map<String, Object> user) {
		return FakeServer.ok("userid", user.get("userid"), "hsacco", user.get("account"), "openid", FakeServer.str(user.get("openid")),
				"gesture", FakeServer.str(user.get("gesture")), "mobile", user.get("mobile"), "email", FakeServer.str(user.get("email")),
				"account", user.get("account"));
	}
}
