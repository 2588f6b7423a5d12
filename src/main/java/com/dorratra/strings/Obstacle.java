/*
 * Holds one segment's barrier height and whether the string step honours it.
 */
package com.dorratra.strings;

public class Obstacle {
	
	public double yPosition;
	
	public boolean enabled;
	
	public Obstacle(double yPosition, boolean enabled)
	{
		this.yPosition = yPosition;
		this.enabled = enabled;
	}
	
}
