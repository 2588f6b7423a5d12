/*
 * Unit tests for the string model alone, with no views: one update step against hand-worked
 * numbers, fixed ends over many steps, how an obstacle changes a single step, and what removing
 * obstacles leaves behind.
 */
package com.dorratra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import com.dorratra.strings.DorraTra;
import com.dorratra.strings.Obstacle;

public class DorraTraTest {

	/**
	 * Short aliases for the three time levels; the loop in endsStayFixed walks from PREVT to
	 * NEXTT, so it relies on them being consecutive ints in that order.
	 */
	private static final int PREVT = DorraTra.PREVT, CURT = DorraTra.CURT, NEXTT = DorraTra.NEXTT;

	@Test
	public void stepFollowsTheFormula() {
		double dx = 0.5, dt = 0.2, damping = 0.7, k = 0.3;
		DorraTra string = new DorraTra(5, dx, dt, damping, k);
		string.setVal(CURT, 1, 0.4);
		string.setVal(CURT, 2, 1.1);
		string.setVal(CURT, 3, -0.3);
		string.setVal(PREVT, 2, 0.9);
		string.calculateNextStringState();
		// Here r = 0.4, t1 = -1.4 and t2 = 0.7, so the bracket is -2.1 + 1.47·0.3 = -1.659; times
		// r² = 0.16 gives -0.26544, plus 2·1.1 − 0.9 = 1.3, minus 0.7·0.2·0.2 = 0.028, for an
		// expected 1.00656.
		double t1 = -0.3 - 1.1, t2 = 1.1 - 0.4, r = dt / dx;
		double expected = r * r * (0.4 - 2 * 1.1 - 0.3 + (t1 * t1 - t2 * t2) * k) - 0.9 + 2 * 1.1
				- damping * dt * (1.1 - 0.9);
		assertEquals(expected, string.getVal(NEXTT, 2), 1e-12);
	}

	@Test
	public void endsStayFixed() {
		DorraTra string = new DorraTra(8, 0.5, 0.1, 0.2, 0.5);
		for (int step = 0; step < 50; step++) {
			string.calculateNextStringState();
			string.switchTime();
		}
		for (int time = PREVT; time <= NEXTT; time++) {
			// Zero tolerance: after 50 step-and-switch rounds both ends must equal the initial
			// shape exactly at every time level.
			assertEquals(string.getInitialShapeVal(0), string.getVal(time, 0), 0);
			assertEquals(string.getInitialShapeVal(7), string.getVal(time, 7), 0);
		}
	}

	/** Segment 1 of a three-point string moves to next = 2·cur − prev with no neighbours' pull. */
	private double stepAt(double prev, double cur, Obstacle obstacle) {
		// With dt = 0, damping = 0 and k = 0, the neighbour, nonlinear and damping terms vanish,
		// so only 2·cur − prev and the obstacle decide the result.
		DorraTra string = new DorraTra(3, 1.0, 0.0, 0.0, 0.0);
		string.setVal(PREVT, 1, prev);
		string.setVal(CURT, 1, cur);
		string.setObstacle(1, obstacle);
		string.calculateNextStringState();
		return string.getVal(NEXTT, 1);
	}

	@Test
	public void obstacleHoldsACrossingFromEitherSideOnly() {
		// Free motion would give 2·0.2 − 0.6 = −0.2, crossing the obstacle at 0 from above; the
		// enabled obstacle keeps the current 0.2 rather than clamping to 0.
		assertEquals(0.2, stepAt(0.6, 0.2, new Obstacle(0.0, true)), 1e-12);
		assertEquals(-0.2, stepAt(-0.6, -0.2, new Obstacle(0.0, true)), 1e-12);
		// A point sitting exactly on the obstacle is not held: the free value −0.4 passes.
		assertEquals(-0.4, stepAt(0.4, 0.0, new Obstacle(0.0, true)), 1e-12);
		assertEquals(0.4, stepAt(-0.4, 0.0, new Obstacle(0.0, true)), 1e-12);
		assertEquals(-0.2, stepAt(0.6, 0.2, new Obstacle(0.0, false)), 1e-12);
	}

	@Test
	public void removeAllObstaclesDisablesButKeepsSlots() {
		DorraTra string = new DorraTra(4, 0.5, 0.1, 0.0, 0.0);
		Obstacle obstacle = new Obstacle(1.0, true);
		string.setObstacle(2, obstacle);
		string.removeAllObstacles();
		assertSame(obstacle, string.getObstacle(2));
		assertFalse(obstacle.enabled);
	}
}
