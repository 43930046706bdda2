package com.torvonex.videoplayer.tv.kids.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.keyboard.CharKeyboardAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * On-screen keyboard of the kids-mode screens: lower and upper case letters and symbols for the
 * e-mail address, digits with large keys for the PIN. Each pressed key goes to the
 * {@link InputTextListener} as its text; the case and symbol keys ("AB", "ab", "&123", "ABC") are
 * handed on too, and the host switches the layout with {@link #setLayout(int)}.
 */
public class EmailNumberKeyboardView extends RecyclerView implements CharKeyboardAdapter.OnCharClickListener {
    public static final int LOWER_CASE_LAYOUT = 0;
    public static final int UPPER_CASE_LAYOUT = 1;
    public static final int SYMBOL_LAYOUT = 2;
    public static final int PIN_LAYOUT = 3;

    public static final int TYPE_SMALL_KEYS = 0;
    public static final int TYPE_LARGE_KEYS = 1;

    private static final List<String> SYMBOLS = Arrays.asList("1", "2", "3", "4", "5", "6", "7",
            "8", "9", "0", "@", ".", "_", "-", "+", "!", "#", "$", "%", "&", "*", "=", "?", "~",
            "ABC");

    /**
     * True while the letters are upper case; kept when the symbols are shown.
     */
    public boolean upperCase = false;

    private InputTextListener inputTextListener;

    public interface InputTextListener {
        void onKeyPressed(String key);
    }

    public EmailNumberKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayout(LOWER_CASE_LAYOUT);
    }

    public void setLayout(int layout) {
        List<String> keys = new ArrayList<>();
        int columns = 7;
        int keyType = TYPE_SMALL_KEYS;
        if (layout == PIN_LAYOUT) {
            for (int i = 1; i <= 9; i++) keys.add(String.valueOf(i));
            keys.add("0");
            columns = 5;
            keyType = TYPE_LARGE_KEYS;
        } else if (layout == SYMBOL_LAYOUT) {
            keys.addAll(SYMBOLS);
        } else {
            upperCase = layout == UPPER_CASE_LAYOUT;
            for (char c = 'a'; c <= 'z'; c++) {
                keys.add(upperCase ? String.valueOf(Character.toUpperCase(c)) : String.valueOf(c));
            }
            keys.add("@");
            keys.add(".");
            keys.add(upperCase ? "ab" : "AB");
            keys.add("&123");
        }
        setLayoutManager(new GridLayoutManager(getContext(), columns));
        CharKeyboardAdapter adapter = new CharKeyboardAdapter(getContext(), keys, keyType);
        adapter.setOnCharClickListener(this);
        setAdapter(adapter);
    }

    public void setInputTextListener(InputTextListener listener) {
        this.inputTextListener = listener;
    }

    @Override
    public void onCharClick(String value) {
        if (inputTextListener != null) {
            inputTextListener.onKeyPressed(value);
        }
    }
}
