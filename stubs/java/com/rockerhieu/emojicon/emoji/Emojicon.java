/*
 * Stand-in for the Emojicon library's (com.rockerhieu.emojicon) Emojicon, which no registry serves.
 * It holds one emoji string; the app reads it through EmojiconsFragment.input.
 */
package com.rockerhieu.emojicon.emoji;

public class Emojicon {

	private String emoji;

	public Emojicon(String emoji) {
		this.emoji = emoji;
	}

	public String getEmoji() {
		return emoji;
	}
}
