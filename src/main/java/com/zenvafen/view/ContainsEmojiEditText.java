/*
 * An EditText that drops emoji-range characters from any typed or pasted text, through one static
 * InputFilter that each constructor installs.
 */
package com.zenvafen.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 不能输入Emoji表情的输入框
 */
public class ContainsEmojiEditText extends EditText {

	private static final InputFilter EMOJI_FILTER = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// Walks the inserted range by code point, so a surrogate pair is tested and skipped as
			// one: "a" plus one supplementary character (3 chars) keeps just "a", and the filter
			// returns that.
			StringBuilder kept = new StringBuilder();
			for (int i = start; i < end; ) {
				int codePoint = Character.codePointAt(source, i);
				if (!isEmoji(codePoint)) {
					kept.appendCodePoint(codePoint);
				}
				i += Character.charCount(codePoint);
			}
			// null tells the framework to insert the source unchanged, spans included.
			return kept.length() == end - start ? null : kept;
		}
	};

	public ContainsEmojiEditText(Context context) {
		super(context);
		setFilters(new InputFilter[] { EMOJI_FILTER });
	}

	public ContainsEmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFilters(new InputFilter[] { EMOJI_FILTER });
	}

	public ContainsEmojiEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFilters(new InputFilter[] { EMOJI_FILTER });
	}

	private static boolean isEmoji(int codePoint) {
		// Every code point above U+FFFF counts, whatever its script.
		return Character.isSupplementaryCodePoint(codePoint) || (codePoint >= 0x2600 && codePoint <= 0x27BF)
				|| codePoint == 0xFE0F || codePoint == 0x200D;
	}
}
