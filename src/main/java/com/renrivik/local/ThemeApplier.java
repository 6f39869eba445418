/*
 * Gives a view a rounded background that changes colour with its state: the parsed hex colour
 * normally, and a fixed blue with a white border when focused, selected or pressed.
 */
package com.renrivik.local;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

public class ThemeApplier {

    private static GradientDrawable makeShape(int fillColor, int borderColor, boolean isFocused) {

        GradientDrawable shape = new GradientDrawable();

        shape.setColor(fillColor);
        // The 50 radius and the 6 stroke width are raw pixel values, not scaled for screen
        // density.
        shape.setCornerRadius(50);

        if (isFocused) {
            shape.setStroke(6, borderColor);
        }

        return shape;
    }

    public static void tintBackground(View view, String newHex) {

        // A null view or a null or empty colour leaves the background unchanged.
        if (view == null || newHex == null || newHex.isEmpty()) {
            return;
        }

        try {

            // parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB"; an unparseable string
            // throws, the exception is caught below, and the background stays as it was.
            int baseColor = Color.parseColor(newHex);

            int borderColor = Color.WHITE;
            int focusColor = 0xFF1565C0;

            GradientDrawable notFocused =
                makeShape(baseColor, borderColor, false);

            GradientDrawable focused =
                makeShape(focusColor, borderColor, true);

            StateListDrawable stateList =
                new StateListDrawable();

            stateList.addState(
                new int[]{android.R.attr.state_focused},
                focused
            );

            stateList.addState(
                new int[]{android.R.attr.state_selected},
                focused
            );

            stateList.addState(
                new int[]{android.R.attr.state_pressed},
                focused
            );

            // StateListDrawable uses the first matching state set, so the empty catch-all must be
            // added last; added first, it would match every state and the focused look would never
            // show.
            stateList.addState(
                new int[]{},
                notFocused
            );

            view.setBackground(stateList);

        } catch (Exception ignored) {}
    }
}
