/*
 * Holds two styles that are made to share corner radii and stroke width: the constructor
 * overwrites the corners of both styles with those of base, changing the very objects passed in,
 * which it keeps without copying.
 */
package com.gardaria.android.ui.styles;

public class StylePair {

	private final ViewStyle first;
	private final ViewStyle second;

	public StylePair(ViewStyle first, ViewStyle second,
			ViewStyle base) {
		this.first = first;
		this.second = second;
		this.first.copyCornersFrom(base);
		this.second.copyCornersFrom(base);
	}

	public ViewStyle getFirst() {
		return first;
	}

	public ViewStyle getSecond() {
		return second;
	}
	
}
