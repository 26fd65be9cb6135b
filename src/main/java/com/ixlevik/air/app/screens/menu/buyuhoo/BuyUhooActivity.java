/*
 * Shows a purchase form for the first item returned by the shop endpoint, with a quantity picker,
 * the shipping fee, the total and a button that opens the payment details screen. The shipping
 * region comes from the launching intent, or a default, and supplies the currency shown before
 * each amount. onResume, connectivity changes and snackbar dismissal all call loadItemsIfNeeded,
 * which fetches the item list until a response succeeds, as tracked by the itemsLoaded flag. Each
 * picker change recomputes the total through updateTotals, which does nothing until an item has
 * been loaded.
 */
package com.ixlevik.air.app.screens.menu.buyuhoo;

import app.transmit.Logger;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.ixlevik.air.api.model.ShopItem;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.app.screens.base.BaseActivity;
import com.ixlevik.air.app.widget.SimpleNumberPicker;
import com.ixlevik.air.app.wifi.NetworkStateLiveData;
import com.ixlevik.air.network.ApiRequest;
import com.ixlevik.air.network.ApiRequests;
import com.ixlevik.air.network.ApiResponse;
import com.ixlevik.air.network.AuthSessionManager;
import com.uhooair.biz.R;

import java.io.Serializable;
import java.util.List;

public class BuyUhooActivity extends BaseActivity implements ApiRequest.ApiRequestListener,
		NetworkStateLiveData.TimeoutListener, TextView.OnEditorActionListener, SimpleNumberPicker
				.OnValueChangeListener, DialogInterface.OnClickListener, View.OnClickListener {
	
	private View loadingView;
	private SimpleNumberPicker quantityPicker;
	private AlertDialog dialog;
	private TextView shippingText, totalText;
	/**
	 * Kept as a float; the displayed value is truncated to an int.
	 */
	private float total;
	
	private ShopItem item;
	/**
	 * Set on any SUCCESS response, even an empty one, after which no further automatic load is
	 * made.
	 */
	private boolean itemsLoaded;
	private UhooApp uhooApp;
	private AuthSessionManager apiManager;
	private ApiRequest request;
	/**
	 * Used in this class only for its currency label.
	 */
	private MenuBuyUhooShippingModalPickerActivity.ShippingRegion shippingRegion;
	
	private void loadItemsIfNeeded() {
		if (!itemsLoaded) {
			loadItems();
		}
	}
	
	/**
	 * With a null or empty list, the missing break sends a SUCCESS into the API_ERROR branch, so
	 * the error dialog appears while the loading view stays visible. Other statuses do nothing
	 * here.
	 */
	private void onItemsLoaded(ApiResponse<List<ShopItem>> response) {
		switch (response.status) {
			case SUCCESS:
				itemsLoaded = true;
				List<ShopItem> items = response.data;
				if (null != items && !items.isEmpty()) {
					// Only the first item is priced; the rest of the list is ignored.
					item = items.get(0);
					updateTotals();
					loadingView.setVisibility(View.GONE);
					
					loadItemsIfNeeded();
					break;
				}
			case API_ERROR:
				dialog = showDialogWithResourcesCancelable(false, true, null, response.message,
						null, getString(R.string.try_again), getString(R.string.cancel), this);
				break;
		}
	}
	
	private void openPaymentDetails() {
		Intent intent = new Intent(getApplicationContext(), BuyUhooDetailsActivity.class);
		startActivityForResult(intent, 0);
	}
	
	/**
	 * The fee is added once, not per unit. For example, quantity 3, price 150.0 and fee 25.5 give
	 * 3 × 150.0 + 25.5 = 475.5, shown as the currency followed by 475, and the fee line shows 25.
	 */
	private void updateTotals() {
		if (null != item) {
			// total
			total = quantityPicker.getValue() * item.getPrice() + item.getShippingFee();
			shippingText.setText(shippingRegion.getCurrency() + " " + (int) item.getShippingFee());
			totalText.setText(shippingRegion.getCurrency() + " " + (int) total);
		}
	}
	
	private void loadItems() {
		if (isConnected()) {
			loadingView.setVisibility(View.VISIBLE);
			// Any earlier shop request that is still pending is cancelled before a new one is
			// built.
			if (request != null && !request.isCanceled()) {
				request.cancel();
			}
			request = ApiRequests.shopGetItems(this, this);
			apiManager.dispatchRequest(request);
		} else {
			showSnackbar(0, loadingView, this);
		}
	}
	
	@Override
	public void onConnectivityChanged(boolean isConnected) {
		super.onConnectivityChanged(isConnected);
		loadItemsIfNeeded();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		observeConnectivity();
		setContentView(R.layout.activity_menu_buy_uhoo);
		uhooApp = getUhooApp();
		apiManager = uhooApp.getDataComponent();
		
		// Without the extra, the region falls back to the enum's getDefault().
		Serializable extra = getIntent().getSerializableExtra("extra_shipping_region");
		shippingRegion = extra != null ? (MenuBuyUhooShippingModalPickerActivity.ShippingRegion)
				extra : MenuBuyUhooShippingModalPickerActivity.ShippingRegion.getDefault();
		
		setupToolbar();
		setupViews();
	}
	
	private void setupToolbar() {
		setSupportActionBar(findViewById(R.id.toolbar));
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.buy_uhoo);
	}
	
	private void setupViews() {
		loadingView = findViewById(R.id.load_main);
		
		quantityPicker = findViewById(R.id.pick_quantity);
		quantityPicker.init(quantityPicker.findViewById(R.id
				.edit_pick_num), quantityPicker.findViewById(R.id.btn_pick_sub), quantityPicker
				.findViewById(R.id.btn_pick_add));
		// The picker allows 1 to 4, but onValueChanged pulls any value above 3 back to 3.
		quantityPicker.setMinValue(1);
		quantityPicker.setMaxValue(4);
		quantityPicker.setOnValueChangeListener(this);
		
		shippingText = findViewById(R.id.txt_shipping);
		totalText = findViewById(R.id.txt_total);
		findViewById(R.id.btn_pay_credit).setOnClickListener(this);
		
		// Visible from the start; hidden only when a non-empty item list arrives.
		loadingView.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		apiManager.cancelRequests(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Clears a snackbar left from an earlier offline attempt before the load is tried again.
		dismissSnackbar();
		loadItemsIfNeeded();
	}
	
	@Override
	public void onValueChanged(SimpleNumberPicker picker, int oldVal, int newVal) {
		// the highest allowed quantity is one below the picker's maximum
		if (newVal > picker.getMaxValue() - 1) {
			Logger.showMessage(getApplicationContext(), Logger.LogLevel.WARN, this, getString(R.string
					.menu_buy_uhoo_max_quantity, 3), Toast.LENGTH_LONG);
			// A value above 3, such as 4, is replaced by 3 after the warning; this branch does not
			// recompute the totals.
			picker.setValue(3);
		} else {
			updateTotals();
		}
	}
	
	@Override
	public void onSnackbarDismissed(int reqCode) {
		loadItemsIfNeeded();
	}
	
	@Override
	public void onResponseError(int request, boolean isConnectionError, int errorCode, String errorBody) {
		// The request id is an ordinal of the Endpoint enum; only the shop item list is handled.
		ApiRequests.Endpoint endpoint = ApiRequests.Endpoint.values()[request];
		switch (endpoint) {
			case SHOP_GET_ITEMS:
				onItemsLoaded(ApiRequests
						.parseListResponse(isConnectionError, errorCode, errorBody, ShopItem.class));
				break;
		}
	}
	
	@Override
	public void onTokenUnauthorized(int request) {
		finishWithResult();
	}
	
	/**
	 * Returning false leaves the editor action to the text view's default handling.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Opens payment details with request code 0, whether or not the items have loaded.
			case R.id.btn_pay_credit:
				openPaymentDetails();
				break;
		}
	}
}
