/*
 * Checks that NetworkStateLiveData reports connectivity to its observers as true or false in
 * order. It starts from the current state, follows a network being lost and restored, and on
 * removal of its last observer unregisters its ConnectivityManager callback.
 */
package com.ixlevik.air.app.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.lifecycle.Observer;
import androidx.test.core.app.ApplicationProvider;

import com.ixlevik.air.AppRun;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetwork;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkStateLiveDataTest {

  @Test
  public void observersHearWhenTheNetworkGoesAndComesBack() {
    Context context = ApplicationProvider.getApplicationContext();
    ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkStateLiveData state = new NetworkStateLiveData(context);
    List<Boolean> seen = new ArrayList<>();
    // The observer appends every emitted value, so the list keeps both their order and any
    // repeats.
    Observer<Boolean> observer = seen::add;

    state.observeForever(observer);
    // Running the main looper delivers the first value, which is true for the connected default
    // network.
    shadowOf(Looper.getMainLooper()).idle();
    // AppRun.networkLostAndBack drives the registered callbacks with network 1, which should emit
    // false and then true.
    AppRun.networkLostAndBack(ShadowNetwork.newInstance(1));

    assertEquals(Arrays.asList(true, false, true), seen);
    state.removeObserver(observer);
    // An empty callback list shows that removing the only observer unregistered the callback, so
    // nothing keeps listening.
    assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());
  }
}
