package com.torvonex.videoplayer.tv.kids.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;

import app.keyboard.CharKeyboardAdapter;

/**
 * The on-screen keyboard of the kids-mode PIN and e-mail screens: a grid of keys in one of four
 * layouts. Every key, the layout keys ("&123", "ABC", "AB", "ab") included, is reported to the
 * InputTextListener, which switches the layout itself.
 */
public class EmailNumberKeyboardView extends RecyclerView implements CharKeyboardAdapter.OnCharClickListener {
    public static final int TYPE_SMALL_KEYS = 0;
    public static final int TYPE_LARGE_KEYS = 1;

    public static final int LOWER_CASE_LAYOUT = 0;
    public static final int UPPER_CASE_LAYOUT = 1;
    public static final int SYMBOL_LAYOUT = 2;
    public static final int PIN_LAYOUT = 3;

    private static final List<String> LOWER_KEYS = Arrays.asList(
            "1", "2", "3", "4", "5", "6", "7", "8", "9", "0",
            "q", "w", "e", "r", "t", "y", "u", "i", "o", "p",
            "a", "s", "d", "f", "g", "h", "j", "k", "l", "@",
            "AB", "z", "x", "c", "v", "b", "n", "m", ".", "&123");
    private static final List<String> UPPER_KEYS = Arrays.asList(
            "1", "2", "3", "4", "5", "6", "7", "8", "9", "0",
            "Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P",
            "A", "S", "D", "F", "G", "H", "J", "K", "L", "@",
            "ab", "Z", "X", "C", "V", "B", "N", "M", ".", "&123");
    private static final List<String> SYMBOL_KEYS = Arrays.asList(
            "1", "2", "3", "4", "5", "6", "7", "8", "9", "0",
            "!", "#", "$", "%", "&", "*", "+", "=", "?", "^",
            "_", "-", "~", "'", "{", "}", "|", "/", "`", "@",
            ".com", ".", "ABC");
    private static final List<String> PIN_KEYS = Arrays.asList(
            "1", "2", "3", "4", "5", "6", "7", "8", "9", "0");

    /** True while the upper-case layout is shown. */
    public boolean upperCase;
    private InputTextListener listener;

    public EmailNumberKeyboardView(Context context) {
        this(context, null);
    }

    public EmailNumberKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayout(LOWER_CASE_LAYOUT);
    }

    public void setLayout(int layout) {
        upperCase = layout == UPPER_CASE_LAYOUT;
        List<String> keys;
        int columns = 10;
        switch (layout) {
            case UPPER_CASE_LAYOUT:
                keys = UPPER_KEYS;
                break;
            case SYMBOL_LAYOUT:
                keys = SYMBOL_KEYS;
                break;
            case PIN_LAYOUT:
                keys = PIN_KEYS;
                columns = 5;
                break;
            default:
                keys = LOWER_KEYS;
                break;
        }
        setLayoutManager(new GridLayoutManager(getContext(), columns));
        CharKeyboardAdapter adapter = new CharKeyboardAdapter(getContext(), keys,
                layout == PIN_LAYOUT ? TYPE_LARGE_KEYS : TYPE_SMALL_KEYS);
        adapter.setOnCharClickListener(this);
        setAdapter(adapter);
    }

    public void setInputTextListener(InputTextListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCharClick(String value) {
        if (listener != null) {
            listener.onKeyPressed(value);
        }
    }

    public interface InputTextListener {
        void onKeyPressed(String key);
    }
}
