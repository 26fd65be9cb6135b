/*
 * Feeds each touch event to a GestureDetector whose inner listener turns gestures into overridable
 * callbacks: taps, scroll steps, and horizontal flings as left or right swipes. The swiped flag
 * links the two parts. onTouch clears it on each down and a qualifying fling sets it. On up or
 * cancel, onTouchRelease runs only while the flag is still clear.
 */
package com.ixlevik.air.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns the touches on a view into swipes, drags, taps and the release; subclasses override the
 * callbacks they need.
 */
public class SwipeTouchListener implements View.OnTouchListener {

   /**
    * A fling must pass both thresholds, in pixels and pixels per second as the detector reports
    * them: e.g. 150 px at 300 px/s is a swipe, 80 px is not.
    */
   private static final int SWIPE_DISTANCE = 100;
   private static final int SWIPE_VELOCITY = 100;

   private final GestureDetector gestureDetector;
   private boolean swiped;

   public SwipeTouchListener(Context context) {
      gestureDetector = new GestureDetector(context, new GestureListener());
   }

   @Override
   public boolean onTouch(View v, MotionEvent event) {
      // Clearing on down keeps a swipe from the previous gesture from silencing this gesture's
      // release.
      if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
         swiped = false;
      }
      boolean handled = gestureDetector.onTouchEvent(event);
      // A release that ended in a swipe is already handled by onSwipeLeft or onSwipeRight
      if ((event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) && !swiped) {
         onTouchRelease();
      }
      return handled;
   }

   public void onSwipeLeft() {
   }

   public void onSwipeRight() {
   }

   /**
    * The finger moved by distanceX, distanceY since the last call: negative to the left and up.
    */
   public void onScrolled(float distanceX, float distanceY) {
   }

   public void onTap() {
   }

   public void onTouchRelease() {
   }

   private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

      @Override
      public boolean onDown(MotionEvent e) {
         // True here makes onTouch return true for ACTION_DOWN, so the view keeps sending the rest
         // of the gesture to this listener.
         return true;
      }

      @Override
      public boolean onSingleTapUp(MotionEvent e) {
         onTap();
         return true;
      }

      @Override
      public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
         // GestureDetector gives the distance from the new point back to the last one
         onScrolled(-distanceX, -distanceY);
         return true;
      }

      @Override
      public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
         if (e1 == null) {
            return false;
         }
         float diffX = e2.getX() - e1.getX();
         float diffY = e2.getY() - e1.getY();
         // The move must be mostly horizontal: dx -150, dy 40 at vx -300 gives onSwipeLeft, while
         // dx 150, dy 200 is refused.
         if (Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > SWIPE_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY) {
            swiped = true;
            if (diffX > 0) {
               onSwipeRight();
            } else {
               onSwipeLeft();
            }
            return true;
         }
         return false;
      }
   }
}
