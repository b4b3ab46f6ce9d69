/*
 * A timer of time spent on something (reading, listening): started, paused, and reported as an
 * event, also when the app crashes.
 */
package com.torbedor.iReader.task;

public interface IDuration {
	void init();

	void start();

	void pause();

	void event(boolean isCrash);
}
