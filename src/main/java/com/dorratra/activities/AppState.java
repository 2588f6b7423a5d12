package com.dorratra.activities;

/**
 * The current state decides how touches on the view and the reset button behave.
 */
public enum AppState
{
	//application is running, draws simulation, allows user to start
	//predefined and user-defined shapes
	RUNNING,
	//application is in mode that allows user to draw any shape
	//that is a sistem initial condition
	SHAPE_DEFINITION,
	//application is in mode that enables user to draw red obstacles
	OBSTACLES_DEFINITION
}
