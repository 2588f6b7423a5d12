package com.dorratra.strings;

/**
 * Keeps three time frames of string values plus an initial shape and one optional obstacle slot
 * per segment. All per-segment arrays have the same length, segments.
 */
public abstract class GeneralString {

	/**
	 * Index for previous time
	 */
	public static int PREVT = 0;

	/**
	 *  Index for current time
	 */
	public static int CURT = 1;

	/**
	 * Index for next time
	 */
	public static int NEXTT = 2;

	/**
	 * Number of segments for drawing.
	 */
	private int segments;

	/**
	 * Initial shape of the string.
	 */
	private double[] initialShape;

	/**
	 * Obstacles on the string.
	 */
	protected Obstacle[] obstacles;

	/**
	 * Values of the string in time.
	 */
	private double[][] values;

	GeneralString(int segments) {
		this.segments = segments;
		initialShape = new double[segments];
		// Slots start null; a null slot means no obstacle at that segment.
		obstacles = new Obstacle[segments];
		// Builds a 3 by segments array, one row per time frame, indexed by PREVT, CURT and NEXTT.
		// All values start at zero.
		values = new double[3][segments];
	}

	/**
	 * Get the number of segments.
	 * 
	 * @return Returns the value.
	 */
	public int getSegments() {
		return segments;
	}

	/**
	 * Get string value for time frame and segment index.
	 * 
	 * @param timeQuant
	 *            Time identifier
	 * @param index
	 *            Segment identifier
	 * 
	 * @return Returns the value.
	 */
	public double getVal(int timeQuant, int index) {
		return values[timeQuant][index];
	}

	/**
	 * Set string value for time frame and segment index.
	 * 
	 * @param timeQuant
	 *            Time identifier
	 * @param index
	 *            Segment identifier
	 * @param value
	 *            The value
	 */
	public void setVal(int timeQuant, int index, double value) {
		values[timeQuant][index] = value;
	}

	/**
	 * Get initial string shape value for segment index.
	 * 
	 * @param index
	 *            Segment identifier
	 * 
	 * @return Returns the value.
	 */
	public double getInitialShapeVal(int index) {
		return initialShape[index];
	}

	/**
	 * Set initial string shape value for segment index.
	 * 
	 * @param index
	 *            Segment identifier
	 * @param value
	 *            The value
	 */
	public void setInitialShapeVal(int index, double value) {
		initialShape[index] = value;
	}

	/**
	 * Get the obstacle for segment index.
	 * 
	 * @param index
	 *            Segment identifier
	 * 
	 * @return Returns the {@link Obstacle} object.
	 */
	public Obstacle getObstacle(int index) {
		return obstacles[index];
	}

	/**
	 * Set the obstacle for segment index.
	 * 
	 * @param index
	 *            Segment identifier
	 * @param value
	 *            The {@link Obstacle} object.
	 */
	public void setObstacle(int index, Obstacle value) {
		obstacles[index] = value;
	}

	/**
	 * Removing all obstacles.
	 */
	public void removeAllObstacles() {
		// Obstacles are only disabled, not cleared, so the slots keep their objects and a later
		// setObstacle replaces them.
		for (int i = 0; i <= obstacles.length - 1; i++) {
			if (obstacles[i] != null) {
				obstacles[i].enabled = false;
			}
		}
	}

	/**
	 *Switch time frames ({@link GeneralString#PREVT},{@link GeneralString#CURT},{@link GeneralString#NEXTT}).
	 */
	public void switchTime() {

		// Swaps the three row references instead of copying, so no data moves. The old previous
		// row becomes the next row and keeps stale values until the next calculation overwrites
		// its interior. Its end entries are never rewritten there, so they still hold whatever was
		// in them before.
		double[] buffer = values[PREVT];
		// Put current value to previous
		values[PREVT] = values[CURT];
		// Put next value to current
		values[CURT] = values[NEXTT];
		// put old previous (buffer), to next
		values[NEXTT] = buffer;
	}

}
