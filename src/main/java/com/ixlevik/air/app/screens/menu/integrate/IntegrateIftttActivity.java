/*
 * Shows the IFTTT applets tied to the "uhoo" service and lets the user switch them on or off, open
 * them, or create new ones in a browser tab. Loading runs as a chain of three steps guarded by
 * three flags: get a user token from the app's backend, load the IFTTT user, then list the
 * applets. Each step's callback sets its flag and calls advanceSetup again, and most failures set
 * the flag too, so the chain moves on. onResume, connectivity changes and snackbar dismissal all
 * re-enter the chain. Opening a browser tab or receiving a redirect intent clears the flags, so
 * the next resume reloads everything.
 */
package com.ixlevik.air.app.screens.menu.integrate;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import app.transmit.Logger;
import com.ifttt.Applet;
import com.ifttt.ErrorResponse;
import com.ifttt.IftttApiClient;
import com.ifttt.Service;
import com.ifttt.User;
import com.ifttt.api.AppletsApi;
import com.ifttt.api.PendingResult;
import com.ixlevik.air.app.core.PushPrefs;
import com.ixlevik.air.app.screens.base.BaseActivity;
import com.ixlevik.air.devices.adapters.IftttAppletAdapter;
import com.ixlevik.air.app.wifi.NetworkStateLiveData;
import com.ixlevik.air.network.ApiRequest;
import com.ixlevik.air.network.ApiRequests;
import com.ixlevik.air.network.ApiResponse;
import com.ixlevik.air.network.AuthSessionManager;
import com.ixlevik.air.network.BaseModel;
import com.uhooair.biz.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegrateIftttActivity extends BaseActivity implements IftttAppletAdapter.OnAppletClickListener, NetworkStateLiveData.TimeoutListener, ApiRequest.ApiRequestListener, View.OnClickListener {

	/**
	 * Step flags read by advanceSetup in this order; each one stays true until resetSetupState
	 * clears all three together.
	 */
	private boolean initialized;
	private boolean userLinked;
	private boolean appletsLoaded;

	private View loadingView;
	private RecyclerView appletsList;
	private IftttAppletAdapter adapter;

	/**
	 * The single token request in flight; startTokenRequest cancels it before sending a new one.
	 */
	private ApiRequest pendingCall;

	private AuthSessionManager requestManager;
	/**
	 * Final and mutated in place, because the adapter is given this same list in setupViews.
	 */
	private final List<Applet> applets = new ArrayList<>();

	private IftttApiClient apiClient = IftttApiClient.getInstance();

	private void openIftttCreate() {
		final Uri uri = Uri.parse("https://ifttt.com/create");
		CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
		// The tab is launched from the application context rather than an activity, which Android
		// only allows with FLAG_ACTIVITY_NEW_TASK.
		customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		customTabsIntent.launchUrl(this.getApplicationContext(),uri);
		// Clearing the flags makes the onResume after the tab closes rerun the whole chain, so
		// applets created in the browser appear.
		resetSetupState();
	}

	// Runs the next pending step: user token, then user, then applets.
	private void advanceSetup() {
		// Once all three flags are true this does nothing, so repeated calls from onResume or
		// connectivity changes are cheap.
		if ( ! initialized) {
			startTokenRequest();
		} else if (! userLinked) {
			fetchUser();
		} else if ( ! appletsLoaded) {
			fetchApplets();
		}
	}

	private void applyUserToken(final String token) {
		initialized = true;
		apiClient.setInviteCode("IFTTT_INVITE_CODE_PLACEHOLDER");
		// With no token there is no IFTTT user to load, so the user step is marked done and the
		// chain goes straight to listing applets.
		if (token == null || token.isEmpty()) {
			apiClient.clearUserToken();
			userLinked = true;
			advanceSetup();
		} else {
			apiClient.setUserToken(token);
			advanceSetup();
		}
	}

	private void fetchUser() {
		loadingView.setVisibility(View.VISIBLE);
		final PendingResult<User> userPending = apiClient.userApi().user();
		userPending.execute(new PendingResult.ResultCallback<User>() {
			@Override
			public void onSuccess(User user) {
				Logger.debug(this, "ifttt user " + user + " " + user.userLogin);
				getSupportActionBar().setSubtitle(getString(R.string.integrate_ifttt_linked, user.userLogin));
				loadingView.setVisibility(View.GONE);
				// Both success and failure mark the user step done, so a failed user lookup still
				// leads to the applet list.
				userLinked = true;
				advanceSetup();
			}

			@Override
			public void onFailure(ErrorResponse error) {
				Logger.error(this, "ifttt user " + error.code + " " + error.message);
				getSupportActionBar().setSubtitle(R.string.integrate_ifttt_nolink);
				loadingView.setVisibility(View.GONE);
				userLinked = true;
				advanceSetup();
			}
		});
		apiClient.userApi().user().cancel();
	}

	private void setupToolbar() {
		final Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("IFTTT");
	}

	private void setupViews() {
		loadingView = findViewById(R.id.load_main);
		appletsList = findViewById(R.id.recycler_applets);
		appletsList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
		adapter = new IftttAppletAdapter(getApplicationContext(), applets, this);
		appletsList.setAdapter(adapter);

		findViewById(R.id.btn_create_applet).setOnClickListener(this);
	}

	private void loadAppletIcons() {
		for (Applet applet : applets) {
			Service first = null;
			// Picks the first service whose name is not "uhoo" (ignoring case); if every service
			// is "uhoo", the first one is used.
			for (Service service : applet.services) {
				if ( ! service.name.equalsIgnoreCase("uhoo")) {
					first = service;
					break;
				}
			}
			if (first == null) {
				first = applet.services.get(0);
			}
			// Preloads each icon into Glide's cache and refreshes the list once it is ready; a
			// failed load only leaves the list as it is.
			Glide.with(getApplicationContext()).load(first.colorIconUrl).listener(new RequestListener<Drawable>() {
				@Override
				public boolean onResourceReady(final Drawable resource, final Object model, final Target<Drawable> target, final DataSource dataSource, final boolean isFirstResource) {
					adapter.notifyDataSetChanged();
					return false;
				}

				@Override
				public boolean onLoadFailed(final GlideException e, final Object model, final Target<Drawable> target, final boolean isFirstResource) {
					return false;
				}
			}).preload();
		}
	}

	private void fetchApplets() {
		loadingView.setVisibility(View.VISIBLE);
		// Asks for the "uhoo" service's Android applets, sorted by enabled count in ascending
		// order.
		final PendingResult<List<Applet>> appletsCall = apiClient.appletsApi().listApplets("uhoo", AppletsApi.Platform.android, AppletsApi.Order.enabled_count_asc);
		appletsCall.execute(new PendingResult.ResultCallback<List<Applet>>() {
			@Override
			public void onSuccess(List<Applet> appletList) {
				loadingView.setVisibility(View.GONE);
				appletsLoaded = true;
				// Replaces the contents rather than the list object, so the adapter keeps the same
				// reference.
				applets.clear();
				applets.addAll(appletList);
				loadAppletIcons();
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(ErrorResponse error) {
				loadingView.setVisibility(View.GONE);
				// The step is marked done even on failure, so the old list stays and advanceSetup
				// does not retry until the flags are reset.
				appletsLoaded = true;
				Logger.error(this, "ifttt applets " + error.code + " " + error.message);
			}
		});
	}

	private void handleTokenResponse(boolean connected, int resCode, @Nullable String json) {
		loadingView.setVisibility(View.GONE);
		final ApiResponse<BaseModel> tokenResponse = ApiRequests.parseObjectResponse(connected, resCode, json, BaseModel.class);
		Logger.debug(this, json);
		String token = null;
		// SUCCESS deliberately falls through into API_ERROR. For example, a body with user_token
		// "abc" sets token to "abc" and fetches the user, while a body without the key throws,
		// leaves token null and shows the not-linked subtitle. Any other status leaves initialized
		// false, so the next advanceSetup sends the token request again.
		switch (tokenResponse.status) {
			case SUCCESS:
				try {
					token = new JSONObject(json).getString("user_token");
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			case API_ERROR:
				applyUserToken(token);
				if (token == null) {
					getSupportActionBar().setSubtitle(R.string.integrate_ifttt_nolink);
				}
				break;
		}
	}

	private void startTokenRequest() {
		if (isConnected()) {
			loadingView.setVisibility(View.VISIBLE);

			// Cancels an earlier token request that is still live, so only one response can reach
			// handleTokenResponse.
			if (pendingCall != null && ! pendingCall.isCanceled()) {
				pendingCall.cancel();
			}
			pendingCall = ApiRequests.integrateIfttt(this, this);
			requestManager.dispatchRequest(pendingCall);
		} else {
			// When offline, snackbar request code 0 is shown; dismissing it calls advanceSetup,
			// which tries the token request again.
			showSnackbar(0, loadingView, this);
		}
	}

	private void resetSetupState() {
		initialized = false;
		userLinked = false;
		appletsLoaded = false;
	}

	private void openApplet(final Applet applet) {
		// The applet's embed link carries the app's redirect scheme, the stored username (passed
		// for two parameters) and the invite code.
		final Uri uri = applet.getEmbedUri("uhoobiz://ifttt/applet", PushPrefs.getUsername(getApplicationContext()), PushPrefs.getUsername(getApplicationContext()), "IFTTT_INVITE_CODE_PLACEHOLDER");
		Logger.debug(this, "ifttt applets "+ uri);
		final CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
		customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		customTabsIntent.launchUrl(this.getApplicationContext(),uri);
		resetSetupState();
	}

	private void setAppletEnabled(final Applet applet, final boolean enabled, final int position) {
		loadingView.setVisibility(View.VISIBLE);
		if (enabled) {
			final PendingResult<Applet> enablePending = apiClient.appletConfigApi().enableApplet("uhoo", applet.id);
			enablePending.execute(new PendingResult.ResultCallback<Applet>() {
				@Override
				public void onSuccess(Applet enabledApplet) {
					loadingView.setVisibility(View.GONE);
					// The position from the adapter is used to replace that row with the applet
					// the server returns, so the row shows the server's state.
					applets.set(position, enabledApplet);
					adapter.notifyDataSetChanged();
				}

				@Override
				public void onFailure(ErrorResponse error) {
					loadingView.setVisibility(View.GONE);
					// The list is left unchanged, so rebinding draws the applet in its earlier
					// state.
					adapter.notifyDataSetChanged();
					Logger.log(getApplicationContext(), Logger.LogLevel.ERROR, this, error.message, 1);
				}
			});

		} else {
			final PendingResult<Applet> disablePending = apiClient.appletConfigApi().disableApplet("uhoo", applet.id);
			disablePending.execute(new PendingResult.ResultCallback<Applet>() {
				@Override
				public void onSuccess(Applet disabledApplet) {
					loadingView.setVisibility(View.GONE);
					applets.set(position, disabledApplet);
					adapter.notifyDataSetChanged();
				}

				@Override
				public void onFailure(ErrorResponse error) {
					loadingView.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
					Logger.log(getApplicationContext(), Logger.LogLevel.ERROR, this, error.code + " " + error.message, 1);
				}
			});
		}
	}

	@Override
	public void onConnectivityChanged(final boolean connected) {
		super.onConnectivityChanged(connected);
		advanceSetup();
	}

	@Override
	public void onAppletClicked(final Applet applet, final int relativePosition) {
		openApplet(applet);
	}

	@Override
	public void onResponseError(final int requestCode, final boolean connected, int resCode, @Nullable String jsonResponse) {
		// The request code is used as an index into Endpoint.values(); only the token endpoint is
		// handled, and handleTokenResponse sorts out success from error itself.
		switch (ApiRequests.Endpoint.values()[requestCode]) {
			case INTEGRATE_IFTTT_USERTOKEN:
				handleTokenResponse(connected, resCode, jsonResponse);
				break;
		}
	}

	@Override
	public void onTokenUnauthorized(int requestCode) {
		// An unauthorized token request closes the screen through finishWithResult instead of
		// continuing the chain.
		finishWithResult();
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.btn_create_applet:
				openIftttCreate();
				break;
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		observeConnectivity();
		setContentView(R.layout.activity_integrate_ifttt);
		// The request manager must be set before the first advanceSetup, which onResume runs right
		// after onCreate.
		requestManager = getUhooApp().getDataComponent();

		setupToolbar();
		setupViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the requests this activity dispatched, so no token response arrives after it is
		// gone.
		requestManager.cancelRequests(this);
	}

	@Override
	protected void onNewIntent(final Intent newIntent) {
		super.onNewIntent(newIntent);
		// A redirect intent clears the flags, so the onResume that follows reloads the user and
		// applets.
		if ("action_redirect".equals(newIntent.getAction())) {
			resetSetupState();
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume re-enters the chain and continues from the first step whose flag is still
		// false.
		advanceSetup();
	}

	@Override
	public void onAppletToggled(Applet applet, int relativePosition, boolean active) {
		setAppletEnabled(applet, active, relativePosition);
	}

	@Override
	public void onSnackbarDismissed(int requestCode) {
		advanceSetup();
	}

}
