/*
 * Records the screen-absolute coordinates of each finger lift inside this layout in the static
 * fields mX and mY, shared by all instances, then passes the event on unchanged to normal
 * dispatch.
 */
package com.velritra.vivo;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class NativeRoot extends LinearLayout {

        public static int mX = 0;
        public static int mY = 0;

        public NativeRoot(Context context){
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                mX = (int) ev.getRawX();
                mY = (int) ev.getRawY();
            }
            return super.dispatchTouchEvent(ev);
        }
}
