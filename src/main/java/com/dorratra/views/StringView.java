/*
 * Draws a DorraTra string simulation on an Android view and edits it by touch. A handler-driven
 * loop keeps it going: each onDraw in the running state paints the current frame, advances the
 * string one step and rotates its time frames, and update schedules a delayed message whose
 * handler reschedules itself and invalidates the view again. In the two definition states the
 * initial shape is drawn instead and nothing is simulated. Touch handlers and onDraw share one
 * pixel mapping, so a touched point lands where it is drawn.
 */
package com.dorratra.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorratra.activities.AppState;
import com.dorratra.strings.DorraTra;
import com.dorratra.strings.Obstacle;

public class StringView extends View {

	/**
	 * Handler for re-drawing execution.
	 */
	private RefreshHandler mRedrawHandler = new RefreshHandler();

	/**
	 * Default refresh delay.
	 */
	private long mRefreshDelay = 10;

	/**
	 * Last movement (for refresh time).
	 */
	private long mLastMove;

	/**
	 * Nonlinear string to execute.
	 */
	private DorraTra dorraTra;

	/**
	 * Used for the string's lines and dots; paintRed is used only for obstacles.
	 */
	private Paint paint;

	private Paint paintRed;

	/**
	 * Available width for drawing.
	 */
	private int availableWidth;

	/**
	 * Available height for drawing
	 */
	private int availableHeight;

	/**
	 * State of application.
	 */
	private AppState appState;
	
	private boolean drawLines;
	
	private boolean drawDots;
	

	/*
	 * A handler for delaying the next frame re-draw.
	 */
	class RefreshHandler extends Handler {

		/**
		 * update runs before invalidate, so the next frame is queued even if this onDraw takes
		 * another branch.
		 */
		@Override
		public void handleMessage(Message msg) {
			StringView.this.update();
			StringView.this.invalidate();
		}

		public void sleep(long delayMillis) {

			// Both handleMessage and onDraw call update, so dropping the pending message first
			// keeps at most one frame message queued.
			this.removeMessages(0);

			sendMessageDelayed(obtainMessage(0), delayMillis);

		}
	};

	public StringView(Context context) {
		this(context, null);

	}

	public StringView(Context context, AttributeSet attrs) {
		super(context, attrs);
		appState = AppState.RUNNING;
		// Default string: 16 segments, dx 0.63, dt 0.1, no damping and no nonlinearity, so its
		// sine shape spans x from 0 to 15 * 0.63 = 9.45.
		dorraTra = new DorraTra(16, 0.63, 0.1, 0.0, 0.0);
		paint = new Paint();
		paintRed = new Paint();
		paintRed.setColor(Color.RED);
		drawLines = true;
		drawDots = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		// The redraw loop stops when the view leaves its window, as when the screen is closed.
		mRedrawHandler.removeMessages(0);
		super.onDetachedFromWindow();
	}

	/**
	 * Only changes which branch onDraw and onTouchEvent take; the redraw loop shows the change on
	 * its next frame.
	 */
	public void setAppState(AppState appState) {
		this.appState = appState;
	}

	public AppState getAppState() {
		return appState;
	}

	/**
	 * Sets the initial shape of the string to the current value of the string
	 * for execution.
	 */
	public void applyInitialShape() {

		// Copies the initial shape into the current and previous frames, so the string restarts at
		// rest from that shape.
		dorraTra.initializeValues(dorraTra.getSegments());

	}

	/**
	 * Creating new nonlinear string for execution.
	 * 
	 * @param segments
	 * @param dx
	 * @param dt
	 * @param dampingFactor
	 * @param nonlinearityFactor
	 */
	public void createDorraTra(int segments, double dx, double dt,
			double dampingFactor, double nonlinearityFactor) {
		// The new string starts with no obstacles and its own sine shape, so earlier edits are
		// lost.
		dorraTra = new DorraTra(segments, dx, dt, dampingFactor,
				nonlinearityFactor);

	}

	/**
	 * Reset values of the current string.
	 */
	public void resetString() {
		dorraTra.initializeValues(dorraTra.getSegments());
	}

	/**
	 * Removing all defined obstacles.
	 */
	public void removeObstacles() {
		// Obstacles are disabled, not cleared; a later tap on the same segment replaces the entry.
		dorraTra.removeAllObstacles();
	}

	/**
	 * Setting the initial current shape as default.
	 */
	public void defaultShape() {
		// Only the initial shape changes; a running string keeps moving until applyInitialShape or
		// resetString copies it in.
		dorraTra.setDefaultInitialShape();
	}

	private void update() {

		// mLastMove is recorded but not otherwise read; the call only reschedules the next frame.
		mLastMove = System.currentTimeMillis();

		mRedrawHandler.sleep(mRefreshDelay);
	}

	/**
	 * Defining [x,y] point for the initial shape of the string.
	 * 
	 * @param x
	 * @param y
	 */
	public void setPoint(float x, float y) {

		int right = this.getRight();
		int left = this.getLeft();
		int bottom = this.getBottom();
		int top = this.getTop();
		availableWidth = right - left;
		availableHeight = bottom - top;

		// Segments sit at segments - 1 equal gaps, so the last one lands on the right edge.
		// Example: width 600 and height 840 give xscale 40, yscale 100, yoffs 420; a touch at (85,
		// 270) maps to segment 2 with value (270 - 420) / 100 = -1.5.
		double xscale = (double) availableWidth / (dorraTra.getSegments() - 1);
		double yscale = availableHeight / 8.4;
		
		double yoffs = availableHeight / 2.0;
		
		// The cast truncates toward zero, so a touch picks the segment at or to its left, and x
		// just below 0 still gives segment 0.
		int i = (int) (x / xscale);
		double stringValue = (y - yoffs) / yscale;
		if ((i >= 0) && (i <= dorraTra.getSegments() - 1)) {
			dorraTra.setInitialShapeVal(i, stringValue);
		}

	}

	/**
	 * Creating a new obstacle.
	 * 
	 * @param x
	 * @param y
	 */
	public void setObstacle(float x, float y) {

		int right = this.getRight();
		int left = this.getLeft();
		int bottom = this.getBottom();
		int top = this.getTop();
		availableWidth = right - left;
		availableHeight = bottom - top;

		double xscale = (double) availableWidth / (dorraTra.getSegments() - 1);
		double yscale = availableHeight / 8.4;
		
		double yoffs = availableHeight / 2.0;

		int i = (int) (x / xscale);
		double stringValue = (y - yoffs) / yscale;
		if ((i >= 0) && (i <= dorraTra.getSegments() - 1)) {
			// Replaces any obstacle already stored at this segment with an enabled one.
			dorraTra.setObstacle(i, new Obstacle(stringValue, true));
		}

	}

	/**
	 * Handling touch events - setting the changes in string when is on running
	 * state! The string is moved by finger.
	 * 
	 * @param x
	 * @param y
	 */
	public void setPointWhenRunning(float x, float y) {
		int right = this.getRight();
		int left = this.getLeft();
		int bottom = this.getBottom();
		int top = this.getTop();
		availableWidth = right - left;
		availableHeight = bottom - top;

		double xscale = (double) availableWidth / (dorraTra.getSegments() - 1);
		double yscale = availableHeight / 8.4;
		
		
		double yoffs = availableHeight / 2.0;

		int i = (int) (x / xscale);
		double stringValue = (y - yoffs) / yscale;
		if ((i >= 0) && (i <= dorraTra.getSegments() - 1)) {
			// Writing all three frames pins the segment at the finger with zero velocity, so the
			// next step does not fling it from its old position.
			dorraTra.setVal(DorraTra.CURT, i, stringValue);
			dorraTra.setVal(DorraTra.PREVT, i, stringValue);
			dorraTra.setVal(DorraTra.NEXTT, i, stringValue);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		float curX = event.getX();
		float curY = event.getY();

		// Shape and running modes follow the finger through down, move and up; obstacle mode
		// places one obstacle per press.
		if (appState == AppState.SHAPE_DEFINITION) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				this.setPoint(curX, curY);
				this.invalidate();
				break;
			case MotionEvent.ACTION_UP:
				this.setPoint(curX, curY);
				this.invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				this.setPoint(curX, curY);
				this.invalidate();
				break;
			}
		} else if (appState == AppState.OBSTACLES_DEFINITION) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				this.setObstacle(curX, curY);
				this.invalidate();
				break;
			}

		} else {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				this.setPointWhenRunning(curX, curY);
				this.invalidate();
				break;
			case MotionEvent.ACTION_UP:
				this.setPointWhenRunning(curX, curY);
				this.invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				this.setPointWhenRunning(curX, curY);
				this.invalidate();
				break;
			}
		}
		// Returning true claims the gesture, so move and up events keep arriving.
		return true;
	}

	@Override
	public void onDraw(Canvas canvas) {

		int right = this.getRight();
		int left = this.getLeft();
		int bottom = this.getBottom();
		int top = this.getTop();
		availableWidth = right - left;
		availableHeight = bottom - top;

		// Same mapping as the touch handlers, inverted: pixel y = value * yscale + yoffs.
		double xscale = (double) availableWidth / (dorraTra.getSegments() - 1);
		double yscale = availableHeight / 8.4;
		
		
		double yoffs = availableHeight / 2.0;

		if (appState == AppState.RUNNING) {
			double px = 0;
			// The first segment starts the polyline, so the loop's first line has zero length.
			double py = dorraTra.getVal(DorraTra.CURT, 0)
					* yscale + yoffs;
			if(this.drawDots)
				canvas.drawCircle((float) px, (float) py, 5, paint);
			for (int i = 0; i <= dorraTra.getSegments() - 1; i++) {
				double rx = i * xscale;
				double ry = dorraTra.getVal(DorraTra.CURT, i)
						* yscale + yoffs;
				if(this.drawLines)
					canvas.drawLine((float) px, (float) py, (float) rx,
						(float) ry, paint);
				if(this.drawDots)
					canvas.drawCircle((float) rx, (float) ry, 5, paint);
				px = rx;
				py = ry;
			}

			// Obstacles are drawn at their stored height as radius-10 red circles, over the
			// string.
			for (int i = 0; i <= dorraTra.getSegments() - 1; i++) {
				Obstacle ob = dorraTra.getObstacle(i);
				if ((ob != null)&&(ob.enabled)) {
					double rx = i * xscale;
					double ry = ob.yPosition * yscale + yoffs;

					canvas.drawCircle((float) rx, (float) ry, 10, paintRed);
				}
			}
			// The step runs after drawing, so the frame shown is the state before this step;
			// switchTime makes the new values current for the next onDraw.
			dorraTra.calculateNextStringState();
			dorraTra.switchTime();
			update();
		} else if ((appState == AppState.SHAPE_DEFINITION)
				|| (appState == AppState.OBSTACLES_DEFINITION)) {

			double px = 0;
			double py = dorraTra.getInitialShapeVal(0) * yscale + yoffs;
			if(this.drawDots)
				canvas.drawCircle(0, (float) py, 5, paint);
			for (int i = 0; i <= dorraTra.getSegments() - 1; i++) {
				double rx = i * xscale;
				double ry = dorraTra.getInitialShapeVal(i) * yscale
						+ yoffs;
				if(this.drawLines)
					canvas.drawLine((float) px, (float) py, (float) rx,
						(float) ry, paint);
				if(this.drawDots)
					canvas.drawCircle((float) rx, (float) ry, 5, paint);
				px = rx;
				py = ry;
			}

			for (int i = 0; i <= dorraTra.getSegments() - 1; i++) {
				Obstacle ob = dorraTra.getObstacle(i);
				if ((ob != null)&&(ob.enabled)) {
					double rx = i * xscale;
					double ry = ob.yPosition * yscale + yoffs;

					canvas.drawCircle((float) rx, (float) ry, 10, paintRed);
				}
			}

			// The loop keeps running in definition modes so touch edits appear without waiting for
			// the running state.
			update();

		}
	}

	/**
	 * Read on every onDraw, so the change shows on the next frame.
	 */
	public void setDrawLines(boolean drawLines) {
		this.drawLines = drawLines;
	}

	public void setDrawDots(boolean drawDots) {
		this.drawDots = drawDots;
	}

}
