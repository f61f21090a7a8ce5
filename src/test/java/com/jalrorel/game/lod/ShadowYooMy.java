/*
 * Replaces yooMy's three native callbacks with recorders that append "state N", "tovari <text>" or
 * "toGame <prod> <state>" to a static blocking queue, which tests then read with next or drain.
 */
package com.jalrorel.game.lod;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The engine's side of yooMy's natives: keeps each call, in order, as text. */
@Implements(yooMy.class)
public class ShadowYooMy {
	/**
	 * Static, so it outlives a test; each test class clears it in setUp. The blocking queue lets
	 * library threads add while a test waits.
	 */
	static final BlockingQueue<String> calls = new LinkedBlockingQueue<>();

	@Implementation
	public static void YOOstateCallback(int state) {
		calls.add("state " + state);
	}

	@Implementation
	public static void YOOtovariCallback(String txt) {
		calls.add("tovari " + txt);
	}

	@Implementation
	public static void YOOtoGameCallback(int prod, int state) {
		calls.add("toGame " + prod + " " + state);
	}

	/**
	 * Waits up to 10 s and returns null if no call arrives.
	 */
	static String next() throws InterruptedException {
		return calls.poll(10, TimeUnit.SECONDS);
	}
}
