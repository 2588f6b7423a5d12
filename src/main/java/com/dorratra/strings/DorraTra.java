package com.dorratra.strings;

public class DorraTra extends GeneralString {

	private double dx;
	private double dt;
	private double dampingFactor;
	private double nonlinearityFactor;

	public DorraTra(int segments, double dx, double dt,
			double dampingFactor, double nonlinearityFactor) {
		super(segments);

		this.dx = dx;
		this.dt = dt;
		this.dampingFactor = dampingFactor;
		this.nonlinearityFactor = nonlinearityFactor;

		this.setDefaultInitialShape();

		// Needs segments of at least 1, or segments - 1 is out of range. The boundary writes below
		// repeat what initializeValues already set for the current and previous frames.
		initializeValues(segments);

		// Boundary values of the last segment for all time frames
		setVal(PREVT, segments - 1, getInitialShapeVal(segments - 1));
		setVal(CURT, segments - 1, getInitialShapeVal(segments - 1));
		setVal(NEXTT, segments - 1, getInitialShapeVal(segments - 1));
		// Boundary values of the first segment for all time frames
		setVal(PREVT, 0, getInitialShapeVal(0));
		setVal(CURT, 0, getInitialShapeVal(0));
		setVal(NEXTT, 0, getInitialShapeVal(0));
	}

	public void setDefaultInitialShape() {
		double x = 0;
		double val = 0;
		for (int i = 0; i < this.getSegments(); i++) {
			// Default shape is 1.5·sin(i·dx). With dx = 0.63 and 16 segments, x runs from 0 to
			// 9.45.
			val = 1.5 * Math.sin(x);
			setInitialShapeVal(i, val);
			x = x + this.dx;
		}
	}

	/**
	 * Initializing the values for new executing string.
	 * 
	 * @param segments
	 */
	public void initializeValues(int segments) {

		// Copy initial shape to values array (for two time frames)
		for (int i = 0; i < segments; i++) {
			// Copy initial shape to current time value
			setVal(CURT, i, getInitialShapeVal(i));
			// Copy current to previous time
			setVal(PREVT, i, getVal(CURT, i));

		}
		// Boundry values for next time
		setVal(NEXTT, segments - 1, getInitialShapeVal(segments - 1));
		setVal(NEXTT, 0, getInitialShapeVal(0));

	}

	/**
	 * Calculation of the next step of the nonlinear string.
	 */
	public void calculateNextStringState() {

		double t1;
		double t2;
		double val;
		// Using nonlinear formula
		for (int i = 1; i <= this.getSegments() - 2; i++) {
			t1 = (getVal(CURT, i + 1) - getVal(CURT, i));
			t2 = (getVal(CURT, i) - getVal(CURT, i - 1));
			// Explicit finite-difference step: next = r²·(left − 2·mid + right + k·(t1² − t2²)) −
			// prev + 2·mid − d·dt·(mid − prev), with r = dt/dx. With the view's defaults r =
			// 0.1/0.63 ≈ 0.159, so r² ≈ 0.025.
			val = (dt / dx)
					* (dt / dx)
					* (getVal(CURT, i - 1) - 2 * getVal(CURT, i)
							+ getVal(CURT, i + 1) + (t1 * t1 - t2 * t2)
							* nonlinearityFactor) - getVal(PREVT, i) + 2
					* getVal(CURT, i) - (dampingFactor * dt)
					* (getVal(CURT, i) - getVal(PREVT, i));
			// put result value in next time array
			setVal(NEXTT, i, val);

			Obstacle ob = this.obstacles[i];
			if ((ob != null) && (ob.enabled)) {
				double diff1 = getVal(CURT, i) - ob.yPosition;
				double diff2 = getVal(NEXTT, i) - ob.yPosition;
				// If the point would cross the obstacle from above to below in this step, it is
				// held at its current value.
				if ((diff2 < 0) && (diff1 > 0)) {
					if (getVal(NEXTT, i) < getVal(CURT, i)) // if going
															// down,
															// set next
															// val as
															// current
					{
						setVal(NEXTT, i, getVal(CURT, i));
					}
				}
				// The mirror case holds a point that would cross the obstacle from below to above.
				// A point sitting exactly on the obstacle height is not held by either test.
				if ((diff2 > 0) && (diff1 < 0)) {
					if (getVal(NEXTT, i) > getVal(CURT, i)) // if going
															// up, set
															// next val
															// as
															// current
					{
						setVal(NEXTT, i, getVal(CURT, i));
					}
				}
			}
		}
	}

}
