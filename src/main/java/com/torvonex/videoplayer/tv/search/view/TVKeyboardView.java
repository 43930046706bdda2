package com.torvonex.videoplayer.tv.search.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tv.adapters.KeyboardCharAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The search screen's on-screen keyboard: six columns of letters, digits and a last row of
 * punctuation (42 keys; TVSearchLayout moves focus to keys 37, 39 and 41 of that last row). Each
 * pressed key is handed to the {@link InputTextListener} as the text it adds.
 */
public class TVKeyboardView extends RecyclerView implements KeyboardCharAdapter.KeyboardCharListener {

    private static final int COLUMNS = 6;

    public interface InputTextListener {
        void onKeyInput(String key);
    }

    private InputTextListener inputTextListener;

    public TVKeyboardView(Context context) {
        this(context, null);
    }

    public TVKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new GridLayoutManager(context, COLUMNS));
        KeyboardCharAdapter adapter = new KeyboardCharAdapter(context, keys());
        adapter.setListener(this);
        setAdapter(adapter);
    }

    private static List<String> keys() {
        List<String> keys = new ArrayList<>();
        for (char c = 'a'; c <= 'z'; c++) {
            keys.add(String.valueOf(c));
        }
        for (char c = '1'; c <= '9'; c++) {
            keys.add(String.valueOf(c));
        }
        keys.add("0");
        for (String key : new String[]{"&", "'", "-", ".", ",", ":"}) {
            keys.add(key);
        }
        return keys;
    }

    public void setInputTextListener(InputTextListener listener) {
        this.inputTextListener = listener;
    }

    @Override
    public void onCharClick(String character) {
        if (inputTextListener != null) {
            inputTextListener.onKeyInput(character);
        }
    }
}
