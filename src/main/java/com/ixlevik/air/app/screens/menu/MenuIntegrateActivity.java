/*
 * Shows a screen of integration rows, each bound to a title, description and icon. A tap on a row
 * goes to an in-app screen, an external web page, another installed app or an app store listing.
 * Three rows are bound and three are hidden when the views are set up. One hidden row starts a
 * contractor-list request; its result comes back through onResponseError, which parses it and, on
 * success, opens the partner details screen with the matched contractor. Requests go out only
 * while the device is online; otherwise a snackbar is shown, and dismissing it rebinds the rows.
 */
package com.ixlevik.air.app.screens.menu;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.android.volley.RequestQueue;

import com.ixlevik.air.api.model.Contractor;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.app.screens.base.BaseActivity;
import com.ixlevik.air.app.screens.menu.integrate.IntegrateIftttActivity;
import com.ixlevik.air.app.wifi.NetworkStateLiveData;
import com.ixlevik.air.network.ApiRequest;
import com.ixlevik.air.network.ApiRequests;
import com.ixlevik.air.network.ApiResponse;
import com.ixlevik.air.network.AuthSessionManager;
import com.ixlevik.air.ui.partner.PartnerDetailsActivity;
import com.uhooair.biz.R;

import java.util.List;

public class MenuIntegrateActivity extends BaseActivity implements View.OnClickListener,
		NetworkStateLiveData.TimeoutListener, ApiRequest.ApiRequestListener {
	
	/**
	 * Progress overlay, shown while the contractor request runs and hidden when a successful
	 * result is handled.
	 */
	private View loadingView;
	
	private UhooApp uhooApp;
	private AuthSessionManager apiManager;
	
	private ApiRequest contractorRequest;
	/**
	 * Volley queue created fresh for each contractor load, after any requests tagged with this
	 * activity on the previous queue have been cancelled.
	 */
	private RequestQueue subscription;
	
	/**
	 * Replaces any earlier queue and cancels any earlier request that is still pending before a
	 * new one is built and dispatched.
	 */
	private void loadContractors() {
		if (isConnected()) {
			loadingView.setVisibility(View.VISIBLE);
			if (subscription != null) {
				subscription.cancelAll(this);
			}
			subscription = AuthSessionManager.createDefaultQueue(getApplicationContext());
			if (contractorRequest != null && !contractorRequest.isCanceled()) {
				contractorRequest.cancel();
			}
			contractorRequest = ApiRequests.contractorList(subscription, this, this);
			apiManager.dispatchRequest(contractorRequest);
		} else {
			showSnackbar(0, loadingView, this);
		}
	}
	
	/**
	 * Only a SUCCESS status is acted on; other statuses leave the loading view as it is.
	 */
	private void onContractorsLoaded(ApiResponse<List<Contractor>> response) {
		switch (response.status) {
			case SUCCESS:
				// select airteq
				Contractor airTeq = null;
				// Scans the whole list, so when several names match the last one is kept, and when
				// none match the extra carries null.
				for (Contractor contractor : response.data) {
					if (contractor.getName().equalsIgnoreCase("AirTeq")) {
						airTeq = contractor;
					}
				}
				loadingView.setVisibility(View.GONE);
				Intent intent = new Intent(getApplicationContext(), PartnerDetailsActivity.class);
				intent.putExtra("extra_partner", airTeq);
				startActivity(intent);
				break;
		}
	}
	
	/**
	 * Fills the three child views of the shared row layout and makes this activity the click
	 * handler, so onClick dispatches on the row's view id.
	 */
	private void bindIntegrationItem(View item, String service, int description, int icon) {
		((TextView) item.findViewById(R.id.txt_service)).setText(service);
		((TextView) item.findViewById(R.id.txt_description)).setText(description);
		((ImageView) item.findViewById(R.id.img_icon)).setImageResource(icon);
		item.setOnClickListener(this);
	}
	
	/**
	 * Opens the other app through its custom URI scheme only when the package manager reports a
	 * launch intent for that package. If it has none, or any exception is thrown, control falls
	 * through to the store listing.
	 */
	private void openIqontrolApp() {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("iqontrolpro://"));
			if (getPackageManager().getLaunchIntentForPackage("com.mediola.iqontrolpro") != null) {
				startActivity(intent);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		openStoreListing("com.mediola.iqontrolpro");
	}
	
	/**
	 * Tries the store app's market: scheme first; when no activity can handle it, the
	 * ActivityNotFoundException branch opens the web store page for the same package id instead.
	 */
	private void openStoreListing(String packageName) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" +
					packageName));
			startActivity(intent);
		} catch (ActivityNotFoundException anfe) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google" +
					".com/store/apps/details?id=" + packageName));
			startActivity(intent);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		observeConnectivity();
		setContentView(R.layout.activity_menu_integrate);
		uhooApp = getUhooApp();
		// The API manager comes from the application object and dispatches the contractor request.
		apiManager = uhooApp.getDataComponent();
		
		setupToolbar();
		setupViews();
	}
	
	private void setupToolbar() {
		setSupportActionBar(findViewById(R.id.toolbar));
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.integrate_uhoo);
	}
	
	private void setupViews() {
		loadingView = findViewById(R.id.loading_view);
		
		// integrations
		bindIntegrationItem(findViewById(R.id.view_ifttt), "IFTTT",
				R.string.integrate_ifttt_description, R.drawable.ic_integrate_ifttt);
		bindIntegrationItem(findViewById(R.id.view_alexa), "Amazon Alexa",
				R.string.integrate_alexa_description, R.drawable.ic_integrate_alexa);
		bindIntegrationItem(findViewById(R.id.view_google_assistant), "Google Assistant",
				R.string.integrate_google_assistant_description, R.drawable.ic_integrate_google_assistant);
		
		// hidden
		findViewById(R.id.view_mediola).setVisibility(View.GONE);
		findViewById(R.id.view_conrad).setVisibility(View.GONE);
		// These rows stay in the layout but are hidden, so their cases in onClick run only if the
		// rows are made visible again.
		findViewById(R.id.view_airteq).setVisibility(View.GONE);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				this.onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Called when the offline snackbar goes away; it rebinds all rows rather than retrying the
	 * request.
	 */
	@Override
	public void onSnackbarDismissed(int reqCode) {
		setupViews();
	}
	
	@Override
	public void onResponseError(int request, boolean isConnectionError, int errorCode, String errorBody) {
		// The request id is used as an ordinal into the Endpoint enum. parseListResponse turns the
		// connection flag, HTTP code and body into an ApiResponse, whose status drives
		// onContractorsLoaded.
		ApiRequests.Endpoint endpoint = ApiRequests.Endpoint.values()[request];
		switch (endpoint) {
			case CONTRACTOR_LIST:
				onContractorsLoaded(ApiRequests
						.parseListResponse(isConnectionError, errorCode,
								errorBody, Contractor.class));
				break;
		}
	}
	
	@Override
	public void onTokenUnauthorized(int request) {
		// A rejected token closes this screen through finishWithResult.
		finishWithResult();
	}
	
	private void reload() {
		loadContractors();
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.view_ifttt:
				intent = new Intent(getApplicationContext(), IntegrateIftttActivity.class);
				startActivityForResult(intent, 0);
				break;
			case R.id.view_alexa:
				// The assistant rows open fixed web pages with ACTION_VIEW, so the system chooses
				// the app that handles them.
				Intent alexaIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://skills-store.amazon.com/deeplink/dp/B07N8ZKFZZ"));
				startActivity(alexaIntent);
				break;
			case R.id.view_conrad:
				Intent conradIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://dashboard.conradconnect" +
								".de/devices/a33af480-4b9d-11ea-ba43-374aed83284a"));
				startActivity(conradIntent);
				break;
			case R.id.view_airteq:
				reload();
				break;
			case R.id.view_mediola:
				openIqontrolApp();
				break;
			case R.id.view_google_assistant:
				Intent googleAssistantIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://assistant.google.com/services/a/uid/0000006ea669ef40?hl=en"));
				startActivity(googleAssistantIntent);
				
				break;
		}
	}
	
}
