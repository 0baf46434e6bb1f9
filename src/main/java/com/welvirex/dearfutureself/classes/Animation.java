package com.welvirex.dearfutureself.classes;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Click listeners that play a short press animation, then pass the clicked view to the listener.
 */
public class Animation {

    public static void buttonClick(View view, View.OnClickListener listener) {
        press(view, listener, 0.9f, 1f, 200);
    }

    /**
     * A quicker press for keys tapped in a row, such as the PIN keypad.
     */
    public static void buttonClickFast(View view, View.OnClickListener listener) {
        press(view, listener, 0.9f, 1f, 80);
    }

    /**
     * A lighter press for grid cells: barely shrinks, and dims.
     */
    public static void cellClick(View view, View.OnClickListener listener) {
        press(view, listener, 0.97f, 0.6f, 200);
    }

    private static void press(View view, final View.OnClickListener listener, final float scale,
                              final float alpha, final long duration) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.animate().scaleX(scale).scaleY(scale).alpha(alpha).setDuration(duration / 2)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                v.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(duration / 2);
                            }
                        });

                // Posted rather than chained to the animation, so a tap that cuts the previous
                // press short still reaches the listener.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onClick(v);
                    }
                }, duration);
            }
        });
    }
}
