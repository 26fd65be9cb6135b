/*
 * Shows a dialog-style guide to the device's LED states. The LED container holds one child group
 * per state, each with an image as its first child. highlightLed dims every group, shows the
 * chosen group's point, tints it and animates it according to its id. A handler runnable moves the
 * highlight to the next group every 3 seconds and wraps to the first. Tapping a group highlights
 * it and restarts the timer, and OK closes the dialog. The window flags let outside touches pass
 * through to windows behind it, while the outside events this window receives are consumed so it
 * stays open.
 */
package com.ixlevik.air.app.screens.newdevice;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import app.transmit.Logger;

import com.ixlevik.air.app.screens.base.BaseActivity;
import com.uhooair.biz.R;

public class NewDeviceLedDialog extends BaseActivity implements View.OnClickListener {

	/**
	 * Created with the activity, so it runs the blink cycle on the UI thread, where the view
	 * changes must happen.
	 */
	private Handler handler = new Handler();
    private ViewGroup ledContainer;
    final Runnable blinkRunnable = new Runnable() {

		@Override
		public void run() {
			int index = -1;
			// find current blinking led
			for (int i = 0 ; i < ledContainer.getChildCount() ; i++) {
				// Exactly 1 marks the highlighted group, because highlightLed sets 1.0 on the
				// chosen group and 0.1 on all the others.
				if (ledContainer.getChildAt(i).getAlpha() == 1) {
					index = i;
					break;
				}
			}
			// show the next one or if the last one the first one 
			index = index < ledContainer.getChildCount() - 1 ? index + 1 : 0;
			
			// With 7 groups, index 6 wraps to 0; if no group was at full alpha, index -1 becomes
			// 0.
			highlightLed((ViewGroup) ledContainer.getChildAt(index));
			handler.postDelayed(blinkRunnable, 3000);
		}
	};
	
	@Override
        protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // let outside touches pass through and get notified of them
        getWindow().setFlags(LayoutParams.FLAG_NOT_TOUCH_MODAL, LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        setContentView(R.layout.dialog_newdevice_led);

        setupViews();
    }

    private void setupViews() {
        final TextView txt = (TextView) findViewById(R.id.txt_view_led_error);
        final String emailSupport = "support@vendor.example";
        txt.setText(getString(R.string.newdevice_led_error, emailSupport));
        
        ledContainer = (ViewGroup) findViewById(R.id.view_leds);
        // Highlighting the first group at start also arms the 3-second timer.
        final ViewGroup v = (ViewGroup) ledContainer.getChildAt(0);
        highlightLed(v);
        
        for (int i = 0 ; i < ledContainer.getChildCount() ; i++) {
        	// Every group gets the click handler, and onClick treats anything other than OK as a
        	// group to highlight.
        	ledContainer.getChildAt(i).setOnClickListener(this);
        }
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }
    
    @SuppressWarnings("deprecation")
	private void highlightLed(ViewGroup v) {
    	// stop running instances
       	handler.removeCallbacks(blinkRunnable);
       	// Re-arming on each highlight keeps a tapped LED on screen for a full 3 seconds.
       	handler.postDelayed(blinkRunnable, 3000);
    	// Resets all groups by dimming them, hiding each point and stopping its animation before
    	// the chosen one is shown.
    	for (int i = 0 ; i < ledContainer.getChildCount() ; i++) {
    		ledContainer.getChildAt(i).setAlpha(0.1f);
    		final View p = ((ViewGroup) ledContainer.getChildAt(i)).getChildAt(0);
    		p.setVisibility(View.INVISIBLE);
    		p.clearAnimation();
    	}
    	v.setAlpha(1.0f);
    	
    	final ImageView point = (ImageView) v.getChildAt(0);
    	point.setVisibility(View.VISIBLE);
    	
    	// Defaults are a green slow blink; connecting_wifi keeps both.
    	int animId = R.anim.led_blink;
    	int colorId = Color.GREEN;
    	switch (v.getId()) {
    		case R.id.view_led_error:
    			animId = R.anim.led_fast_blink;
    			colorId = Color.YELLOW;
    			break;
    		case R.id.view_led_connecting_wifi:
    			break;
    		case R.id.view_led_connected_wifi:
    			animId = R.anim.led_fade_in;
    			break;
    		case R.id.view_led_connecting_cloud:
    			colorId = Color.CYAN;
    			break;
    		case R.id.view_led_communicate_cloud:
    			animId = R.anim.led_fast_blink;
    			colorId = Color.CYAN;
    			break;
    		case R.id.view_led_waiting_register:
    			animId = R.anim.led_fast_blink;
    			colorId = Color.RED;
    			break;
    		case R.id.view_led_ready:
    			animId = R.anim.led_fade_in;
    			colorId = Color.BLUE;
    			break;
    		default:
    			// An unlisted id gets no animation, but the -1 color still goes to the filter, and
    			// as ARGB that is opaque white.
    			animId = -1;
    			colorId = -1;
    	}
    	
		// Assumes the point image is a LayerDrawable; only its first layer is tinted, and SRC_ATOP
		// keeps that layer's shape.
		final LayerDrawable drawable = (LayerDrawable) point.getDrawable();
		final Drawable led = drawable.getDrawable(0);
		led.setColorFilter(colorId, PorterDuff.Mode.SRC_ATOP);

        if (animId != -1) {
        	final Animation blink = AnimationUtils.loadAnimation(getApplicationContext(), animId);
        	point.startAnimation(blink);
        }		
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_ok:
				finish();
				break;
			default:
				// A clicked view that is not a group, or lacks an image child, throws here; the
				// exception is logged so the dialog stays open.
				try {
					highlightLed((ViewGroup) v);
				} catch (Exception e) {
					Logger.error(e);
				}
		}
	};
	
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            // Consuming the outside event keeps the dialog open when the user touches behind it.
            return true;
        }

        return super.onTouchEvent(event);
    }
	
	@Override
	public void onPause() {
		super.onPause();
		// Stops cycling while paused; onResume starts it again after a 3-second delay.
		handler.removeCallbacks(blinkRunnable);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		handler.postDelayed(blinkRunnable, 3000);
	}
	
}
