package com.norlenor.fabdroid;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * The README's start command: starts the backend replacement (its data file from the
 * backend.data setting) and the app from its launcher under Robolectric, and prints the screen
 * reached. Run alone, by name: mvn -B test -Dtest=AppStart
 */
public class AppStart extends AppTestCase {

    @Test
    public void start() {
        Activity main = startApp().get();
        StringBuilder texts = new StringBuilder();
        collectTexts(main.getWindow().getDecorView(), texts);
        System.out.println("Screen reached: " + main.getClass().getName() + "\nVisible texts:" + texts);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }
}
