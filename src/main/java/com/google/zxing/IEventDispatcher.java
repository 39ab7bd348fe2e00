/*
 * Declares one callback receiving an integer id with an untyped payload.
 */
package com.google.zxing;

public interface IEventDispatcher {
	void onEventResult(int id, Object obj);
}
