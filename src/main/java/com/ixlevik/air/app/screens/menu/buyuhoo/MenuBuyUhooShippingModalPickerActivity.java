/*
 * Shows a modal vertical list of shipping regions that snaps one row into place and reports the
 * snapped region. onCreate fills the list with the three regions; once the selected-item view has
 * been laid out with a nonzero height, the recycler is built, padded with empty rows and sized
 * from that height. Each time scrolling stops, the snapped position goes to the adapter, and
 * confirming opens the buy screen with the snapped region, if any, and closes the picker.
 */
package com.ixlevik.air.app.screens.menu.buyuhoo;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;

import com.ixlevik.air.app.screens.base.BaseModalActivity;
import com.ixlevik.air.devices.adapters.ShippingPickerAdapter;
import com.uhooair.biz.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MenuBuyUhooShippingModalPickerActivity extends BaseModalActivity implements
    ViewTreeObserver.OnGlobalLayoutListener {
  private View rootView;
  private RecyclerView recycler;
  private ShippingPickerAdapter adapter;
  private LinearLayoutManager layoutManager;
  private LinearSnapHelper snapHelper = new LinearSnapHelper();

  private final List<ShippingRegion> regions = new ArrayList<>();

  /**
   * Maps each region to a currency code, flag drawable and name string; every branch not UK or
   * EUROPE, which here is only WORLD, gets USD and the world resources.
   */
  public enum ShippingRegion {
    UK, EUROPE, WORLD;

    public static ShippingRegion getDefault() {
      return WORLD;
    }

    public String getCurrency() {
      switch (this) {
        case UK:
          return "GBP";
        case EUROPE:
          return "EUR";
        default:
          return "USD";
      }
    }

    public int getFlag() {
      switch (this) {
        case UK:
          return R.drawable.ic_flag_uk;
        case EUROPE:
          return R.drawable.ic_flag_eu;
        default:
          return R.drawable.ic_flag_world;
      }
    }

    public int getName() {
      switch (this) {
        case UK:
          return R.string.uk;
        case EUROPE:
          return R.string.europe;
        default:
          return R.string.menu_buy_uhoo_world;
      }
    }
  }

  /**
   * Returns the adapter position of the view the snap helper would settle on, an index that counts
   * the padding rows.
   */
  private int getSelectedPosition() {
    View view = snapHelper.findSnapView(layoutManager);
    return layoutManager.getPosition(view);
  }

  // Two empty slots at each end of the list
  private void addPaddingItems() {
    for (int i = 0; i < 2; i++) {
      // Inserting at the front and appending keeps the regions centered: [UK, EUROPE, WORLD]
      // becomes [null, null, UK, EUROPE, WORLD, null, null].
      regions.add(0, null);
      regions.add(null);
    }
  }

  /**
   * Must run after rootView has a real height; the recycler is made five times that height, room
   * for the snapped row and two rows on each side, which matches the two padding rows at each end.
   */
  private void setupRecycler() {
    this.addPaddingItems();
    recycler = (RecyclerView) findViewById(R.id.recycler_shipping);
    layoutManager =
        new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
    adapter = new ShippingPickerAdapter(regions);
    snapHelper.attachToRecyclerView(recycler);
    recycler.setLayoutManager(layoutManager);
    recycler.setOnFlingListener(snapHelper);
    recycler.setAdapter(adapter);
    recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // The selection is updated only when scrolling has fully stopped, so the highlight does
        // not change during a fling.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          adapter.setSelectedPosition(getSelectedPosition());
          adapter.notifyDataSetChanged();
        }
      }
    });
    ViewGroup.LayoutParams params = recycler.getLayoutParams();
    params.height = rootView.getHeight() * 5;
    recycler.setLayoutParams(params);
  }

  @Override protected void setupToolbar() {
    super.setupToolbar();
    final TextView text =
        findViewById(R.id.toolbar).findViewById(R.id.txt_toolbar_title);
    text.setText(R.string.menu_buy_uhoo_shipping_to);
  }

  @Override protected void setupContent() {
    super.setupContent();
    View.inflate(new ContextThemeWrapper(getApplicationContext(), R.style.uHoo_Theme),
        R.layout.modal_menu_buy_uhoo_shipping_picker, contentView);
    rootView = findViewById(R.id.view_selectected_item);
    rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
  }

  @Override protected void confirmAndClose() {
    final Intent intent =
        new Intent(getApplicationContext(), BuyUhooActivity.class);
    // The snapped row can be a padding row, giving null, in which case no region extra is sent.
    ShippingRegion region = regions.get(getSelectedPosition());
    if (region != null) {
      intent.putExtra("extra_shipping_region", region);
    }
    startActivityForResult(intent, 0);
    finish();
  }

  @Override protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    regions.addAll(Arrays.asList(ShippingRegion.values()));
  }

  /**
   * Layout passes before rootView has a height are skipped; the listener is removed after the
   * first usable one so the recycler is set up only once.
   */
  @Override public void onGlobalLayout() {
    if (rootView.getHeight() > 0) {
      setupRecycler();
      rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
  }
}
