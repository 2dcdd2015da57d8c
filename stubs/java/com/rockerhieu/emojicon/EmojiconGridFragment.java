/*
 * Stand-in for the Emojicon library's (com.rockerhieu.emojicon) EmojiconGridFragment, which no
 * registry serves. Only its listener interface is used: the activity that shows an EmojiconsFragment
 * implements it to receive the tapped emoji.
 */
package com.rockerhieu.emojicon;

import com.rockerhieu.emojicon.emoji.Emojicon;

/**
 * Not a Fragment here, unlike the library's class of this name.
 */
public class EmojiconGridFragment {

	public interface OnEmojiconClickedListener {
		void onEmojiconClicked(Emojicon emojicon);
	}
}
