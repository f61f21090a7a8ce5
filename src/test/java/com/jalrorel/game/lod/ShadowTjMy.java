package com.jalrorel.game.lod;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** The engine's side of tjMy's native: keeps the amounts it is handed. */
@Implements(tjMy.class)
public class ShadowTjMy {
	static final List<Integer> offers = new ArrayList<>();

	@Implementation
	public static void TJofferCallback(int amount) {
		offers.add(amount);
	}
}
