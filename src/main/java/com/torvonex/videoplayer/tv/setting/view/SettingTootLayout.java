/*
 * Steers D-pad focus on a settings screen so that each of three left-hand labels (languages,
 * genre, help menu) and the panel to its right lead to each other on RIGHT and LEFT, UP moves one
 * label at a time, and DOWN cannot leave the bug-report panel. onFinishInflate finds the child
 * views once, and focusSearch reads them. Any case it does not map falls back to the platform's
 * choice.
 */
package com.torvonex.videoplayer.tv.setting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.layout.TVLinearLayout;

public class SettingTootLayout extends TVLinearLayout {
   private TextView tvLanguages, tvGenre, tvHelpMenu, tvPrivacy, tvAbout;
   private RecyclerView rvLanguages, rvGenre;
   private LinearLayout llBugReport;

   public SettingTootLayout(Context context, AttributeSet attrs) {
       super(context, attrs);
   }

   @Override
   public View focusSearch(View focused, int direction) {
       View result = super.focusSearch(focused, direction);
       if (null == focused) {
           return result;
       }

       if (direction == View.FOCUS_RIGHT) {
           if (tvLanguages.hasFocus()) {
               return rvLanguages;
           } else if (tvGenre.hasFocus()) {
               return rvGenre;
           } else if (tvHelpMenu.hasFocus()) {
               return llBugReport;
           }
       }

       if (direction == View.FOCUS_LEFT) {
            if (rvLanguages.hasFocus()) {
                return tvLanguages;
            } else if (rvGenre.hasFocus()) {
                return tvGenre;
            } else if (llBugReport.hasFocus()) {
                return tvHelpMenu;
            }
       }

       if (direction == View.FOCUS_UP) {
           if (tvLanguages.hasFocus()) {
               // UP from the first label returns the same view, so focus stays on it.
               return tvLanguages;
           } else if (tvGenre.hasFocus()) {
               return tvLanguages;
           } else if (tvHelpMenu.hasFocus()) {
               return tvGenre;
           } else if (tvPrivacy.hasFocus()) {
               return tvHelpMenu;
           }else if (tvAbout.hasFocus()){
               return tvPrivacy;
           }
       }

       if (direction == View.FOCUS_DOWN) {
           if (llBugReport.hasFocus()) {
               // Returning null means no view was found, so the key does not move focus.
               return null;
           }
       }

       return result;
   }

   @Override
   protected void onFinishInflate() {
       super.onFinishInflate();

       tvLanguages = findViewById(R.id.tv_languages);
       tvGenre = findViewById(R.id.tv_genre);
       tvHelpMenu = findViewById(R.id.tv_help_menu);
       rvLanguages = findViewById(R.id.rv_languages);
       rvGenre = findViewById(R.id.rv_genre);
       llBugReport = findViewById(R.id.ll_bug_report);
       tvPrivacy = findViewById(R.id.tv_privacy);
       tvAbout = findViewById(R.id.tv_about);
   }
}
