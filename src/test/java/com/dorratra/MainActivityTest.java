/*
 * Robolectric tests that drive MainActivity on a landscape 800×480 dp screen with real drawing.
 * Each test gets a freshly set-up activity from start(), clicks buttons and fills fields by id,
 * and sends touches at pixels worked out from a segment index and a string value through x() and
 * y(). It then checks the string model, read out of the StringView by reflection, along with
 * labels and drawn pixels. Time moves forward only through Launch.showFrames.
 */
package com.dorratra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import com.dorratra.activities.AppState;
import com.dorratra.activities.MainActivity;
import com.dorratra.strings.DorraTra;
import com.dorratra.strings.Obstacle;
import com.dorratra.views.StringView;
import com.google.android.gms.ads.AdView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private StringView view;

	@Before
	public void start() {
		// setup() takes the activity through create, start and resume and makes it visible; the
		// helpers below rely on the string view having a size by then.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		view = activity.findViewById(R.id.stringView1);
	}

	/**
	 * Read anew on each call, so a string that Apply replaces is seen rather than the old one.
	 */
	private DorraTra string() throws Exception {
		Field field = StringView.class.getDeclaredField("dorraTra");
		field.setAccessible(true);
		return (DorraTra) field.get(view);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Point i of N sits at i·width/(N−1): with 16 points, 0 is the left edge, 15 the right edge
	 * and 5 a third of the way across.
	 */
	private float x(int segment) throws Exception {
		return segment * view.getWidth() / (float) (string().getSegments() - 1);
	}

	/**
	 * Value 0 maps to the vertical middle and larger values lie lower on screen; for a 420 px tall
	 * view, 2.0 lands at 210 + 2·420/8.4 = 310.
	 */
	private float y(double value) {
		return (float) (view.getHeight() / 2.0 + value * view.getHeight() / 8.4);
	}

	private void touch(int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Draws the string view alone, as the display would. */
	private Bitmap draw() {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * A new ARGB_8888 bitmap starts fully transparent, so this counts the pixels the view painted.
	 */
	private int drawnPixels() {
		Bitmap bitmap = draw();
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		int drawn = 0;
		for (int pixel : pixels)
			if (Color.alpha(pixel) != 0)
				drawn++;
		return drawn;
	}

	@Test
	public void startShowsHeaderBannerAndRunningString() throws Exception {
		assertEquals(activity.getString(R.string.authorrights1) + " 1.0 " + activity.getString(R.string.authorrights2),
				text(R.id.textAuthorrights));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.textInformation).getVisibility());
		assertFalse(((ScrollView) activity.findViewById(R.id.scrollView1)).isScrollbarFadingEnabled());
		LinearLayout ad = activity.findViewById(R.id.linearLayoutAd);
		assertTrue(ad.getChildAt(0) instanceof AdView);
		assertTrue(view.getHeight() > ad.getHeight() * 4);
		assertEquals(AppState.RUNNING, view.getAppState());
		assertEquals(16, string().getSegments());
		// The tests expect point i of the starting shape at 1.5·sin(i·0.63).
		assertEquals(1.5 * Math.sin(0.63), string().getInitialShapeVal(1), 1e-9);
		double before = string().getVal(DorraTra.CURT, 3);
		Launch.showFrames(activity, 20);
		// Twenty frames must move point 3 by more than 1e-6, which shows the redraw loop steps the
		// string.
		assertNotEquals(before, string().getVal(DorraTra.CURT, 3), 1e-6);

		// A StringView built in code rather than from the layout is laid out, touched and drawn;
		// with no assertion, only an exception fails this part.
		StringView made = new StringView(activity);
		made.layout(0, 0, 300, 200);
		made.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 100, 0));
		made.draw(new Canvas(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void applyParametersMakesANewRunningString() throws Exception {
		click(R.id.buttonDefineShape);
		type(R.id.editTextSegments, "32");
		type(R.id.editTextDx, "0.2");
		click(R.id.buttonApplyParams);
		assertEquals(32, string().getSegments());
		assertEquals(1.5 * Math.sin(0.2), string().getInitialShapeVal(1), 1e-9);
		assertEquals(AppState.RUNNING, view.getAppState());
		assertEquals(activity.getString(R.string.mode_simulation), text(R.id.textMode));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.textInformation).getVisibility());
		assertEquals(activity.getString(R.string.reset), text(R.id.buttonReset));
		assertTrue(activity.findViewById(R.id.buttonReset).isEnabled());
	}

	@Test
	public void applyClampsAndFillsEmptyFields() throws Exception {
		type(R.id.editTextSegments, "200");
		type(R.id.editTextDamping, "3.5");
		type(R.id.editTextDx, "");
		type(R.id.editTextDt, "");
		type(R.id.editTextNonlinear, "");
		click(R.id.buttonApplyParams);
		// Out-of-range entries are clamped and written back: 200 segments become 128 and damping
		// 3.5 becomes 2.0, while empty dx, dt and nonlinear fields read back as 0.0.
		assertEquals("128", text(R.id.editTextSegments));
		assertEquals("2.0", text(R.id.editTextDamping));
		assertEquals("0.0", text(R.id.editTextDx));
		assertEquals("0.0", text(R.id.editTextDt));
		assertEquals("0.0", text(R.id.editTextNonlinear));
		assertEquals(128, string().getSegments());
		type(R.id.editTextSegments, "3");
		type(R.id.editTextDamping, "-1");
		click(R.id.buttonApplyParams);
		assertEquals("8", text(R.id.editTextSegments));
		assertEquals("0.0", text(R.id.editTextDamping));
		type(R.id.editTextSegments, "");
		type(R.id.editTextDamping, "");
		click(R.id.buttonApplyParams);
		// With both fields emptied the result is 8 and 0.0, which are both the lower bounds met
		// above and the previous values.
		assertEquals("8", text(R.id.editTextSegments));
		assertEquals("0.0", text(R.id.editTextDamping));
		assertEquals(8, string().getSegments());
	}

	@Test
	public void defineShapeThenResetShape() throws Exception {
		click(R.id.buttonDefineShape);
		assertEquals(activity.getString(R.string.mode_shape), text(R.id.textMode));
		assertEquals(activity.getString(R.string.info_shape), text(R.id.textInformation));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.textInformation).getVisibility());
		assertEquals(activity.getString(R.string.reset_shape), text(R.id.buttonReset));
		touch(MotionEvent.ACTION_DOWN, x(2), y(0));
		touch(MotionEvent.ACTION_MOVE, x(3), y(2.0));
		assertEquals(0.0, string().getInitialShapeVal(2), 1e-3);
		assertEquals(2.0, string().getInitialShapeVal(3), 1e-3);
		double running = string().getVal(DorraTra.CURT, 3);
		assertEquals(Color.BLACK, draw().getPixel((int) x(3), (int) y(2.0)));
		// In shape mode the running string must not move: ten frames leave point 3 exactly as it
		// was.
		Launch.showFrames(activity, 10);
		assertEquals(running, string().getVal(DorraTra.CURT, 3), 0);

		click(R.id.buttonReset);
		assertEquals(1.5 * Math.sin(3 * 0.63), string().getInitialShapeVal(3), 1e-9);
	}

	@Test
	public void placeThenRemoveObstacles() throws Exception {
		click(R.id.buttonObstacles);
		assertEquals(activity.getString(R.string.mode_obstacles), text(R.id.textMode));
		assertEquals(activity.getString(R.string.info_obstacles), text(R.id.textInformation));
		assertEquals(activity.getString(R.string.remove_obstacles), text(R.id.buttonReset));
		touch(MotionEvent.ACTION_DOWN, x(5), y(3.0));
		Obstacle obstacle = string().getObstacle(5);
		assertTrue(obstacle.enabled);
		assertEquals(3.0, obstacle.yPosition, 1e-3);
		assertEquals(Color.RED, draw().getPixel((int) x(5), (int) y(3.0)));

		click(R.id.buttonReset);
		// Reset, labelled for removing obstacles here, disables the same obstacle object, and its
		// red mark is no longer drawn.
		assertFalse(obstacle.enabled);
		assertNotEquals(Color.RED, draw().getPixel((int) x(5), (int) y(3.0)));
	}

	@Test
	public void startFromDrawnShapeStopsAtObstacle() throws Exception {
		click(R.id.buttonDefineShape);
		touch(MotionEvent.ACTION_DOWN, x(2), y(2.0));
		click(R.id.buttonObstacles);
		touch(MotionEvent.ACTION_DOWN, x(2), y(0.5));
		click(R.id.buttonStart2);
		assertEquals(AppState.RUNNING, view.getAppState());
		assertEquals(activity.getString(R.string.mode_simulation), text(R.id.textMode));
		// Start2 runs from the drawn shape, so point 2 begins at 2.0 with the obstacle at 0.5
		// still enabled.
		assertEquals(2.0, string().getVal(DorraTra.CURT, 2), 1e-3);
		assertTrue(string().getObstacle(2).enabled);
		double lowest = 2.0;
		for (int frame = 0; frame < 150; frame++) {
			Launch.showFrames(activity, 1);
			lowest = Math.min(lowest, string().getVal(DorraTra.CURT, 2));
		}
		// The point swings down past 1.0 yet never reaches 0.5; as DorraTraTest shows, a held step
		// keeps the current value, so the point stops short of the obstacle rather than on it.
		assertTrue(lowest > 0.5);
		assertTrue(lowest < 1.0);
	}

	@Test
	public void resetRestartsTheRunningString() throws Exception {
		Launch.showFrames(activity, 20);
		click(R.id.buttonReset);
		// Both CURT and PREVT equal the shape exactly, so the next step 2·cur − prev starts from
		// rest.
		for (int i = 0; i < 16; i++) {
			assertEquals(string().getInitialShapeVal(i), string().getVal(DorraTra.CURT, i), 0);
			assertEquals(string().getInitialShapeVal(i), string().getVal(DorraTra.PREVT, i), 0);
		}
	}

	@Test
	public void dragWhileRunningSetsAllThreeFrames() throws Exception {
		// A move while running writes all three time levels, so the dragged point carries no
		// leftover velocity; no ACTION_DOWN is needed first.
		touch(MotionEvent.ACTION_MOVE, x(6), y(-2.5));
		assertEquals(-2.5, string().getVal(DorraTra.PREVT, 6), 1e-3);
		assertEquals(-2.5, string().getVal(DorraTra.CURT, 6), 1e-3);
		assertEquals(-2.5, string().getVal(DorraTra.NEXTT, 6), 1e-3);
	}

	@Test
	public void touchMapsBySegmentAndIgnoresPastTheLast() throws Exception {
		click(R.id.buttonDefineShape);
		// One pixel left of point 5 maps to point 4: the index is cut down, not rounded.
		touch(MotionEvent.ACTION_DOWN, x(5) - 1, y(-1.0));
		assertEquals(-1.0, string().getInitialShapeVal(4), 1e-3);
		// A touch past the last point changes nothing; point 15 keeps its default.
		touch(MotionEvent.ACTION_DOWN, x(17), y(-1.0));
		assertEquals(1.5 * Math.sin(15 * 0.63), string().getInitialShapeVal(15), 1e-9);
	}

	@Test
	public void checkBoxesTurnLinesAndDotsOffAndOn() {
		int both = drawnPixels();
		click(R.id.checkBoxDots);
		int lines = drawnPixels();
		// Turning dots off leaves fewer but still some pixels; with lines off too nothing is
		// drawn.
		assertTrue(lines > 0 && lines < both);
		click(R.id.checkBoxLines);
		assertEquals(0, drawnPixels());
		click(R.id.checkBoxDots);
		assertTrue(drawnPixels() > lines);
		click(R.id.checkBoxLines);
		assertTrue(drawnPixels() > both / 2);
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit application", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(activity.isFinishing());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
		// One more frame before destroy; afterwards the redraw handler must hold no message with
		// code 0, so the redraw loop has stopped.
		Launch.showFrames(activity, 1);
		controller.pause().stop().destroy();
		Field redraw = StringView.class.getDeclaredField("mRedrawHandler");
		redraw.setAccessible(true);
		assertFalse(((Handler) redraw.get(view)).hasMessages(0));
	}

	@Test
	public void noInternetAtStartFinishesOnOk() {
		ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		shadowOf(manager).setActiveNetworkInfo(null);
		// A second activity is built after the active network is set to null, so this one starts
		// with no connection.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No internet connection", shadowOf(dialog).getTitle().toString());
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void optionsMenuHasSettings() {
		Menu menu = new PopupMenu(activity, view).getMenu();
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals(1, menu.size());
		assertEquals(R.id.action_settings, menu.getItem(0).getItemId());
		assertEquals(activity.getString(R.string.action_settings), menu.getItem(0).getTitle().toString());
	}
}
