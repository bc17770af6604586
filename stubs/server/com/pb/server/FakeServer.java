/*
 * Stand-in for the app's server (the AppAction and OldManAction functions under /cgi-bin/appserver/),
 * which holds accounts, rooms, devices and messages and commands the devices: a small HTTP server on
 * 127.0.0.1 with its state in memory. Each function answers from that state and the request, in the
 * JSON shape the app's parsers read (errcode is always a string). What devices would report is kept
 * in the same state, where a run or a test sets it.
 */
package com.pb.server;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.landetro.myequipment.helper.Url;
import com.lidroid.xutils.HttpUtils;
import com.pb.itisforlife.application.App;
import com.pb.utils.Constants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

public class FakeServer {

	/** One server function: answers the request's parameters from the server's state. */
	public interface Function {
		Object answer(FakeServer server, Map<String, String> q);
	}

	private final Map<String, Function> functions = new HashMap<String, Function>();
	private final Map<String, List<Map<String, Object>>> tables = new HashMap<String, List<Map<String, Object>>>();
	/** Every request received, as "Function?query" with the query decoded. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private HttpServer http;
	private int nextId = 1;

	public FakeServer() {
		AccountFunctions.register(this);
		ChartFunctions.register(this);
		DeviceFunctions.register(this);
		AddDeviceFunctions.register(this);
		ModeFunctions.register(this);
		HomeFunctions.register(this);
		EquipmentFunctions.register(this);
	}

	public void add(String function, Function answer) {
		functions.put(function, answer);
	}

	/** function answers "system busy" only once released counts down, as a slow server would. */
	public void hold(String function, final CountDownLatch released) {
		add(function, new Function() {
			public Object answer(FakeServer server, Map<String, String> q) {
				try {
					released.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return error("-1", "system busy");
			}
		});
	}

	/** Starts on a free port of 127.0.0.1 and points the app's two server addresses at it. */
	public FakeServer start() throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/cgi-bin/appserver/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) {
				try {
					byte[] body = answer(exchange.getRequestURI().getRawQuery()).getBytes("UTF-8");
					exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
					exchange.sendResponseHeaders(200, body.length);
					OutputStream out = exchange.getResponseBody();
					out.write(body);
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					exchange.close();
				}
			}
		});
		http.start();
		// answers of an earlier test that Robolectric dropped with its looper's queue never arrive
		HttpUtils.pending.clear();
		String address = "127.0.0.1:" + http.getAddress().getPort();
		Constants.SERVER = address;
		Url.SERVER = address;
		return this;
	}

	/** Stops the server, and the screens the test left open, as the host would: their polls end with them. */
	public void stop() {
		http.stop(0);
		for (Activity activity : App.getInstance().getAllActivity()) {
			try {
				new Instrumentation().callActivityOnStop(activity);
			} catch (RuntimeException e) {
				// a screen that was never started has nothing to stop
			}
		}
	}

	private synchronized String answer(String rawQuery) throws Exception {
		Map<String, String> q = new LinkedHashMap<String, String>();
		for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String function = q.remove("function");
		requests.add(function + "?" + q);
		Function f = functions.get(function);
		Object reply = f == null ? error("-1", "unknown function") : f.answer(this, q);
		return reply instanceof String ? (String) reply : new Gson().toJson(reply);
	}

	// ---- state ----

	/** The rows of one table of the server's state, created empty when first asked for. */
	public synchronized List<Map<String, Object>> table(String name) {
		List<Map<String, Object>> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<Map<String, Object>>();
			tables.put(name, rows);
		}
		return rows;
	}

	/** Adds a row of key, value pairs to a table and returns it. */
	public synchronized Map<String, Object> insert(String table, Object... keyValues) {
		Map<String, Object> row = row(keyValues);
		table(table).add(row);
		return row;
	}

	/** The first row whose key holds value, or null. */
	public synchronized Map<String, Object> find(String table, String key, Object value) {
		for (Map<String, Object> row : table(table)) {
			if (String.valueOf(value).equals(String.valueOf(row.get(key)))) {
				return row;
			}
		}
		return null;
	}

	/** Every row whose key holds value. */
	public synchronized List<Map<String, Object>> findAll(String table, String key, Object value) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : table(table)) {
			if (String.valueOf(value).equals(String.valueOf(row.get(key)))) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** A new id, unique in this server. */
	public synchronized String newId() {
		return String.valueOf(nextId++);
	}

	// ---- replies ----

	/** {"errcode":"0","errmsg":"success", key: value...} */
	public static Map<String, Object> ok(Object... keyValues) {
		Map<String, Object> reply = error("0", "success");
		reply.putAll(row(keyValues));
		return reply;
	}

	public static Map<String, Object> error(String errcode, String errmsg) {
		return row("errcode", errcode, "errmsg", errmsg);
	}

	/** One row or reply entry of key, value pairs, in their order. */
	public static Map<String, Object> row(Object... keyValues) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			row.put((String) keyValues[i], keyValues[i + 1]);
		}
		return row;
	}

	/** A value as the replies give it: "" for a missing one. */
	public static String str(Object value) {
		return value == null ? "" : String.valueOf(value);
	}

	// ---- waiting, for runs and tests under Robolectric ----

	/** Runs the main looper until every request sent with HttpUtils has had its callback run. */
	public static void settle() {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return HttpUtils.pending.isEmpty();
			}
		});
	}

	/** Runs the main looper until the latest toast says text; fails after 30 s. */
	public static void untilToast(final String text) {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Runs the main looper until the condition holds; fails after 30 s. */
	public static void until(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 30000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					shadowOf(Looper.getMainLooper()).idle();
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				Thread.sleep(5);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// ---- screens ----

	/** Opens the screen that the app started last, with the intent it was started with; null if none. */
	public static Activity next() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		try {
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The texts of the screen's visible TextViews (EditTexts and buttons included), in layout order. */
	public static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** The texts of the visible TextViews in view (a dialog's window, say), in layout order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
