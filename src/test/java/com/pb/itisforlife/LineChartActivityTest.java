/*
 * Tests LineChartActivity, opened the way the home tab's temperature row opens it, against hourly
 * and daily readings of device d1 held by a FakeServer. Native graphics mode makes the chart
 * really draw into a bitmap, so the test can count drawn pixels. Helpers seed readings, open the
 * screen, find the one visible chart page, lay it out and draw it at a fixed size, and build touch
 * gestures. Each ParamStatistics request is logged with its unit t, and requests(t) counts them.
 */
package com.pb.itisforlife;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ab.view.chart.GraphicalView;
import com.ab.view.chart.XYMultipleSeriesRenderer;
import com.ab.view.chart.XYSeries;
import com.pb.server.FakeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LineChartActivityTest {

	private FakeServer server;
	private LineChartActivity chartScreen;
	private Bitmap drawn;

	@Before
	public void setUp() throws Exception {
		server = new FakeServer().start();
		// Device d1 is the only device; removing it later makes history requests answer with an
		// error.
		server.insert("devices", "devid", "d1", "devtype", "2", "name", "客厅");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** count hourly readings of d1 from 2016-03-14 20:00 on; temperature 20.5 + k */
	private void hours(int count) {
		for (int k = 0; k < count; k++) {
			// The hour index is counted from 20 and wraps into the next day. For example, k = 4
			// gives 24, which is day 15 and hour 0.
			int day = 14 + (20 + k) / 24;
			// t "1" marks hourly readings. Temperature is 20.5 + k, so ten readings run from 20.5
			// to 29.5.
			server.insert("readings", "id", server.newId(), "devid", "d1", "t", "1", "ana_time", 2016030000 + day * 100 + (20 + k) % 24,
					"tmp_val", 20.5 + k, "hum_val", 40 + k, "pm_val", 30 + k, "voc_val", 0.5);
		}
	}

	/** Opens the chart the way the home tab's temperature row does. */
	private void open() {
		// whereFrom 0 selects temperature, and data is the live reading shown above the chart.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LineChartActivity.class).putExtra("whereFrom", 0)
				.putExtra("data", "23.5").putExtra("deviceId", "d1");
		chartScreen = Robolectric.buildActivity(LineChartActivity.class, intent).setup().get();
		FakeServer.settle();
	}

	/** The root view of the chart fragment that is shown. */
	private View page() {
		ViewGroup container = (ViewGroup) chartScreen.findViewById(R.id.line_chart_activity_container);
		View shown = null;
		for (int i = 0; i < container.getChildCount(); i++) {
			// Chart pages are kept in the container and only hidden, so exactly one of them may be
			// visible.
			if (container.getChildAt(i).getVisibility() == View.VISIBLE) {
				assertEquals(null, shown);
				shown = container.getChildAt(i);
			}
		}
		return shown;
	}

	/** The shown chart, laid out and drawn at 720 x 600 px into drawn. */
	private GraphicalView chart() {
		GraphicalView chart = (GraphicalView) ((ViewGroup) page().findViewById(R.id.line_chart_container)).getChildAt(0);
		// Exact measure specs and a layout are needed before draw, or the chart has no size to
		// draw into.
		chart.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		chart.layout(0, 0, 720, 600);
		drawn = Bitmap.createBitmap(720, 600, Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(drawn));
		return chart;
	}

	private int redPixels() {
		int red = 0;
		for (int x = 0; x < 720; x++) {
			for (int y = 0; y < 600; y++) {
				// Only fully opaque pure red pixels are counted, which the test expects from the
				// drawn series line.
				if (drawn.getPixel(x, y) == 0xffff0000) {
					red++;
				}
			}
		}
		return red;
	}

	private void touch(View view, int action, float... xy) {
		// xy holds one x, y pair per pointer, and each pointer's id is its index.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same, and there is no meta state and no flags.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** One finger drags to the right: the chart moves towards older points. */
	private void dragRight(GraphicalView chart) {
		touch(chart, MotionEvent.ACTION_DOWN, 100, 300);
		// A 19900 px move goes far past the chart width, so the pan is sure to reach the left end.
		touch(chart, MotionEvent.ACTION_MOVE, 20000, 300);
		touch(chart, MotionEvent.ACTION_UP, 20000, 300);
	}

	/** Two fingers move from 400 px apart to each distance in turn, in one gesture. */
	private void pinch(GraphicalView chart, float... distances) {
		touch(chart, MotionEvent.ACTION_DOWN, 160, 300);
		// The second pointer goes down at index 1, 400 px from the first.
		touch(chart, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 160, 300, 560, 300);
		for (float d : distances) {
			// Distances under 400 bring the fingers together and distances over 400 spread them.
			touch(chart, MotionEvent.ACTION_MOVE, 160, 300, 160 + d, 300);
		}
		touch(chart, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 160, 300, 160 + distances[distances.length - 1], 300);
		touch(chart, MotionEvent.ACTION_UP, 160, 300);
		FakeServer.settle();
	}

	private int requests(String t) {
		int n = 0;
		for (String request : server.requests) {
			// The unit is the last key in the logged query, so it is matched against the end of
			// the request string.
			if (request.startsWith("ParamStatistics?") && request.endsWith("t=" + t + "}")) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void hourChartDrawsTheDevicesHistoryNewestOnTheRight() {
		hours(10);
		// A daily reading (t "2") is added so the test can check that the hour chart leaves it
		// out.
		server.insert("readings", "id", server.newId(), "devid", "d1", "t", "2", "ana_time", 20160314, "tmp_val", 9.0, "hum_val", 1, "pm_val", 1, "voc_val", 0.1);
		open();
		// The first request has an empty i, meaning the newest page, and a page size r of 24.
		assertEquals("[ParamStatistics?{d=d1, f=1, i=, r=24, p=1, t=1}]", server.requests.toString());
		assertEquals("温度", ((TextView) page().findViewById(R.id.linechart_whereFrom)).getText().toString());
		assertEquals("实时温度:23.5℃", ((TextView) page().findViewById(R.id.line_chart_text_current_data)).getText().toString());
		GraphicalView chart = chart();
		XYSeries series = chart.mChart.getDataset().getSeriesAt(0);
		assertEquals(10, series.getItemCount());
		assertEquals(20.5, series.getY(0), 0);
		assertEquals(29.5, series.getY(9), 0);
		Map<Double, String> labels = chart.mChart.getRenderer().getXTextLabels();
		// The first point at x 1.0 is labelled with its full date. The point at x 5.0 (k = 4)
		// starts a new day, so it shows only the hour; dateMap records days starting at points 0
		// and 4.
		assertEquals("2016.3.14.20时", labels.get(1.0));
		assertEquals("0时", labels.get(5.0));
		assertEquals("{0=2016.3.14, 4=2016.3.15}", new TreeMap<String, String>(chart.mChart.dateMap).toString());
		assertTrue(redPixels() > 100);
	}

	@Test
	public void tabsMakeEachChartOnceThenShowOrHideIt() {
		hours(3);
		server.insert("readings", "id", server.newId(), "devid", "d1", "t", "2", "ana_time", 20160314, "tmp_val", 9.0, "hum_val", 1, "pm_val", 1, "voc_val", 0.1);
		open();
		View time = page();
		// The first visit to the day tab sends one t "2" request and adds a second page.
		chartScreen.findViewById(R.id.line_chart_image_day).performClick();
		FakeServer.settle();
		assertEquals(1, requests("2"));
		View day = page();
		assertTrue(day != time);
		assertEquals("2016.3.14日", chart().mChart.getRenderer().getXTextLabels().get(1.0));
		assertTrue(chartScreen.findViewById(R.id.line_chart_image_day).isSelected());
		assertFalse(chartScreen.findViewById(R.id.line_chart_image_time).isSelected());

		// Later visits only show or hide the existing pages, so each unit is requested once and
		// the container keeps two children.
		chartScreen.findViewById(R.id.line_chart_image_time).performClick();
		FakeServer.settle();
		assertTrue(page() == time);
		chartScreen.findViewById(R.id.line_chart_image_day).performClick();
		FakeServer.settle();
		assertTrue(page() == day);
		assertEquals(1, requests("1"));
		assertEquals(1, requests("2"));
		assertEquals(2, ((ViewGroup) chartScreen.findViewById(R.id.line_chart_activity_container)).getChildCount());
	}

	@Test
	public void pinchSwitchesOneUnitOncePerGesture() {
		hours(3);
		server.insert("readings", "id", server.newId(), "devid", "d1", "t", "2", "ana_time", 20160314, "tmp_val", 9.0, "hum_val", 1, "pm_val", 1, "voc_val", 0.1);
		open();
		// fingers together: one unit coarser, once, however far they go
		pinch(chart(), 300, 200, 100, 50);
		assertTrue(chartScreen.findViewById(R.id.line_chart_image_day).isSelected());
		// Unit t "3" is never requested, so pinching moves exactly one step per gesture.
		assertEquals(0, requests("3"));
		// spread on the day chart: back to hours
		pinch(chart(), 500, 700);
		assertTrue(chartScreen.findViewById(R.id.line_chart_image_time).isSelected());
		// spread on the hour chart: wraps round to months
		pinch(chart(), 600);
		assertTrue(chartScreen.findViewById(R.id.line_chart_image_month).isSelected());
		// Wrapping from hours goes to unit t "4" directly, skipping t "3".
		assertEquals(1, requests("4"));
		assertEquals(0, requests("3"));
	}

	@Test
	public void draggingPastTheLeftEndLoadsOlderHistoryUntilNoneIsLeft() {
		// Thirty readings exceed the 24-item page, so the first answer holds readings k = 6 to 29.
		// The oldest of them, k = 6, is day 15 hour 2.
		hours(30);
		open();
		String oldest = (String) server.find("readings", "ana_time", 2016031502).get("id");
		GraphicalView chart = chart();
		assertEquals(18, chart.mChart.getRenderer().getXAxisMin(), 0);
		dragRight(chart);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		FakeServer.settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The older-history request passes the id of the oldest loaded reading as i.
		assertEquals("ParamStatistics?{d=d1, f=1, i=" + oldest + ", r=24, p=1, t=1}", server.requests.get(1));
		chart = chart();
		XYMultipleSeriesRenderer renderer = chart.mChart.getRenderer();
		assertEquals(30, chart.mChart.getDataset().getSeriesAt(0).getItemCount());
		assertEquals(20.5, chart.mChart.getDataset().getSeriesAt(0).getY(0), 0);
		// All 30 points are now loaded and the first is 20.5 (k = 0). The view starts further
		// left, at x 6.
		assertEquals(6, renderer.getXAxisMin(), 0);
		assertEquals("2016.3.14.20时", renderer.getXTextLabels().get(1.0));

		dragRight(chart);
		FakeServer.settle();
		// The third request finds nothing older.
		assertEquals(3, server.requests.size());
		assertEquals(0.5, renderer.getXAxisMin(), 0);
		dragRight(chart);
		FakeServer.settle();
		// After that empty answer no further request is sent, and the no-more-data dialog is shown
		// instead.
		assertEquals(3, server.requests.size());
		Dialog noMore = ShadowDialog.getLatestDialog();
		assertTrue(noMore.isShowing());
		assertTrue(FakeServer.texts(noMore.getWindow().getDecorView()).contains("没有更多数据了"));
	}

	@Test
	public void olderHistoryLoadsAgainAfterAnErrorAnswer() {
		hours(30);
		open();
		Map<String, Object> device = server.find("devices", "devid", "d1");
		// Without the device the server answers with an error, which must show a toast and close
		// the loading dialog.
		server.table("devices").remove(device);
		GraphicalView chart = chart();
		dragRight(chart);
		FakeServer.settle();
		assertEquals("系统繁忙", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The same row is put back, and the next drag must request again: the error did not end
		// the history.
		server.table("devices").add(device);
		dragRight(chart);
		FakeServer.settle();
		assertEquals(3, server.requests.size());
		assertEquals(30, chart().mChart.getDataset().getSeriesAt(0).getItemCount());
	}

	@Test
	public void leavingBeforeTheHistoryArrivesBuildsNoChart() {
		hours(3);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LineChartActivity.class).putExtra("whereFrom", 0)
				.putExtra("data", "23.5").putExtra("deviceId", "d1");
		// The activity is destroyed before settle, so the one history answer that arrives later
		// must build nothing and send no more requests.
		Robolectric.buildActivity(LineChartActivity.class, intent).create().start().resume().pause().stop().destroy();
		FakeServer.settle();
		assertEquals(1, server.requests.size());
	}

	@Test
	public void backClosesTheChart() {
		hours(3);
		open();
		page().findViewById(R.id.line_chart_image_back).performClick();
		assertTrue(chartScreen.isFinishing());
	}

	@Test
	public void anAnswerWithoutDataOpensAnEmptyChart() {
		server.add("ParamStatistics", new FakeServer.Function() {
			public Object answer(FakeServer s, Map<String, String> q) {
				// A success answer without data must still open the chart page and its title.
				return FakeServer.ok();
			}
		});
		open();
		assertEquals("温度", ((TextView) page().findViewById(R.id.linechart_whereFrom)).getText().toString());
	}
}
