/*
 * Stand-in for the Emojicon library's (com.rockerhieu.emojicon) EmojiconsFragment, which no registry
 * serves. A support-v4 Fragment whose view is built in code (a stand-in cannot use the app's R): a
 * grid of emoji characters and a backspace key. A tap on an emoji goes to the activity's
 * EmojiconGridFragment.OnEmojiconClickedListener, the backspace key to its
 * OnEmojiconBackspaceClickedListener. input and backspace edit an EditText for the activity.
 */
package com.rockerhieu.emojicon;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.List;

public class EmojiconsFragment extends Fragment {

	public interface OnEmojiconBackspaceClickedListener {
		void onEmojiconBackspaceClicked(View v);
	}

	private static final String USE_SYSTEM_DEFAULT_KEY = "useSystemDefaults";

	/** Code points of the emoji the grid offers. */
	private static final int[] EMOJI_CODE_POINTS = {
		0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F605, 0x1F606, 0x1F607,
		0x1F609, 0x1F60A, 0x1F60B, 0x1F60C, 0x1F60D, 0x1F60E, 0x1F60F, 0x1F610,
		0x1F612, 0x1F613, 0x1F614, 0x1F616, 0x1F618, 0x1F61A, 0x1F61C, 0x1F61D,
		0x1F61E, 0x1F620, 0x1F621, 0x1F622, 0x1F623, 0x1F625, 0x1F628, 0x1F62D,
		0x1F631, 0x1F632, 0x1F633, 0x1F637, 0x1F44D, 0x1F44F, 0x1F64F, 0x2764,
		0x1F339, 0x1F389
	};

	/** ERASE TO THE LEFT. */
	private static final String BACKSPACE_TEXT = "\u232b";

	/**
	 * The flag is stored in the arguments, but onCreateView never reads it, so the grid always
	 * shows plain characters. The library's fragment uses this flag to choose between system emoji
	 * and its own images.
	 */
	public static EmojiconsFragment newInstance(boolean useSystemDefault) {
		EmojiconsFragment fragment = new EmojiconsFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean(USE_SYSTEM_DEFAULT_KEY, useSystemDefault);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Builds a single grid of the fixed code points with one backspace key. The library's fragment
	 * instead shows category pages and recent emoji.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();
		final List<Emojicon> emojicons = new ArrayList<Emojicon>();
		List<String> texts = new ArrayList<String>();
		for (int codePoint : EMOJI_CODE_POINTS) {
			String emoji = new String(Character.toChars(codePoint));
			emojicons.add(new Emojicon(emoji));
			texts.add(emoji);
		}

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);

		TextView backspace = new TextView(context);
		backspace.setText(BACKSPACE_TEXT);
		backspace.setContentDescription("backspace");
		backspace.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		backspace.setGravity(Gravity.CENTER);
		backspace.setPadding(16, 8, 16, 8);
		backspace.setClickable(true);
		backspace.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getActivity() instanceof OnEmojiconBackspaceClickedListener) {
					((OnEmojiconBackspaceClickedListener) getActivity()).onEmojiconBackspaceClicked(v);
				}
			}
		});
		LinearLayout.LayoutParams backspaceParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		backspaceParams.gravity = Gravity.RIGHT;
		root.addView(backspace, backspaceParams);

		GridView grid = new GridView(context);
		grid.setNumColumns(7);
		grid.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, texts) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView textView = (TextView) convertView;
				if (textView == null) {
					textView = new TextView(getContext());
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
					textView.setGravity(Gravity.CENTER);
					textView.setPadding(4, 8, 4, 8);
				}
				textView.setText(getItem(position));
				return textView;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (getActivity() instanceof EmojiconGridFragment.OnEmojiconClickedListener) {
					((EmojiconGridFragment.OnEmojiconClickedListener) getActivity())
							.onEmojiconClicked(emojicons.get(position));
				}
			}
		});
		root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		return root;
	}

	/**
	 * Puts the emoji at the cursor, or in place of the selection, and leaves the cursor after it;
	 * with no cursor it is appended.
	 */
	public static void input(EditText editText, Emojicon emojicon) {
		if (editText == null || emojicon == null) {
			return;
		}
		String emoji = emojicon.getEmoji();
		int start = editText.getSelectionStart();
		int end = editText.getSelectionEnd();
		if (start < 0) {
			editText.append(emoji);
		} else {
			int from = Math.min(start, end);
			editText.getText().replace(from, Math.max(start, end), emoji, 0, emoji.length());
			editText.setSelection(from + emoji.length());
		}
	}

	/**
	 * Sends the EditText a DEL key press (down and up), as the soft keyboard's delete key would.
	 */
	public static void backspace(EditText editText) {
		editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
	}
}
