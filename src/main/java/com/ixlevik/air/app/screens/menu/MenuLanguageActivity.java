/*
 * Lets the user pick the account language from a server-provided list and saves the choice. The
 * list starts from the languages cached in the session store. onResume, connectivity changes,
 * snackbar dismissal and the retry button each reload it from the server, but only while it is
 * still empty. Tapping a row sends an edit-user request with the chosen code, and both kinds of
 * response come back through onResponseError, which parses them by endpoint. A successful update
 * stores the choice, sets RESULT_OK and redraws the title and rows with a context localized to the
 * new language; a failure puts the adapter's previous selection back.
 */
package com.ixlevik.air.app.screens.menu;

import app.transmit.Logger;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevik.air.api.model.Language;
import com.ixlevik.air.app.core.PushPrefs;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.app.screens.base.BaseActivity;
import com.ixlevik.air.app.wifi.NetworkStateLiveData;
import com.ixlevik.air.devices.adapters.LanguageAdapter;
import com.ixlevik.air.network.ApiRequest;
import com.ixlevik.air.network.ApiRequests;
import com.ixlevik.air.network.ApiResponse;
import com.ixlevik.air.network.AuthSessionManager;
import com.ixlevik.air.network.BaseModel;
import com.ixlevik.air.util.LocaleUtils;
import com.uhooair.biz.R;

import java.util.ArrayList;
import java.util.List;

public class MenuLanguageActivity extends BaseActivity implements ApiRequest.ApiRequestListener,
		NetworkStateLiveData.TimeoutListener, DialogInterface.OnClickListener, LanguageAdapter
				.LanguageSelectListener {
	/**
	 * The adapter is given this same list instance, so showLanguages refills it in place and only
	 * needs notifyDataSetChanged for the rows to follow.
	 */
	private final List<Language> languages = new ArrayList<>();
	/**
	 * Kept so onClick can tell the load-error dialog apart from any other dialog that uses this
	 * listener.
	 */
	private AlertDialog dialog;
	
	private View loadingView;
	/**
	 * Null until a language update succeeds; after that it is a context with the new locale, used
	 * for the title and by the adapter.
	 */
	private Context context;
	private LanguageAdapter languageAdapter;
	private RecyclerView languageList;
	
	private UhooApp uhooApp;
	private AuthSessionManager apiManager;
	
	private ApiRequest loadRequest, updateRequest;
	
	private void reloadIfEmpty() {
		if (languages.isEmpty()) {
			loadLanguages();
		}
	}
	
	/**
	 * A successful but empty list counts as a failure: with no break it falls into the API_ERROR
	 * branch and shows the retry dialog. CONNECTION_ERROR only hides the loading view.
	 */
	private void onLanguagesLoaded(ApiResponse<List<Language>> response) {
		loadingView.setVisibility(View.GONE);
		switch (response.status) {
			case SUCCESS:
				List<Language> land = response.data;
				if (!land.isEmpty()) {
					showLanguages(land);
					// Caching the list lets the next visit show it at once from onCreate.
					uhooApp.getSessionStore().updateLanguages(land);
					reloadIfEmpty();
					break;
				}
			case API_ERROR:
				dialog = showDialogWithResourcesCancelable(false, true, null, getString(R.string
						.load_languages_error), null, getString(R.string.try_again), getString(R
						.string.cancel), this);
				break;
		}
	}
	
	/**
	 * Takes a raw ApiResponse because the edit call parses into BaseModel; only the status and
	 * message are read.
	 */
	private void onLanguageUpdated(ApiResponse response) {
		loadingView.setVisibility(View.GONE);
		
		switch (response.status) {
			case SUCCESS:
				setResult(RESULT_OK);
				Logger.showMessage(getApplicationContext(), Logger.LogLevel.INFO, this, getString(R.string
						.language_updated), Toast.LENGTH_LONG);
				// The adapter's selected position indexes this activity's list, which is the list
				// the adapter displays, so both refer to the same language.
				Language language = languages.get(languageAdapter.getSelectedPosition());
				uhooApp.getSessionStore().updateLanguage(language);
				
				// show title and list in the selected language
				context = LocaleUtils.applyLocale(getApplicationContext(), Language.toLocaleTag(uhooApp
						.getSessionStore().getUser().getLanguageCode()));
				// The locale tag comes from the language code just saved on the stored user, so
				// the title and rows switch language without recreating the activity.
				updateTitle();
				languageAdapter.setContext(context);
				languageAdapter.notifyDataSetChanged();
				break;
			case API_ERROR:
				showDialogWithResourcesCancelable(false, true, null, response.message, null, R
						.string.ok, 0, null);
				// Reverting the selection keeps the highlighted row in step with the language the
				// server still holds.
				languageAdapter.restoreSelection();
				break;
			case CONNECTION_ERROR:
				showSnackbarAlways(0, loadingView, null);
				languageAdapter.restoreSelection();
				break;
		}
	}
	
	/**
	 * Sent with sendDirect, whereas the update goes through dispatchRequest. Any earlier load that
	 * is still pending is cancelled before a new one is built.
	 */
	private void loadLanguages() {
		if (isConnected()) {
			loadingView.setVisibility(View.VISIBLE);
			if (loadRequest != null && !loadRequest.isCanceled()) {
				loadRequest.cancel();
			}
			loadRequest = ApiRequests.userLanguages(this, this);
			apiManager.sendDirect(loadRequest);
		} else {
			showSnackbar(0, loadingView, this);
		}
	}
	
	private void updateLanguage(Language language) {
		if (isConnected()) {
			loadingView.setVisibility(View.VISIBLE);
			if (updateRequest != null && !updateRequest.isCanceled()) {
				updateRequest.cancel();
			}
			// The edit call sends the stored username together with the language code.
			updateRequest = ApiRequests
					.editUserData(PushPrefs.getUsername(getApplicationContext()), language.getCode(), this, this);
			apiManager.dispatchRequest(updateRequest);
		} else {
			// Offline, the selection the adapter just made is undone at once, since no request
			// will confirm it.
			showSnackbar(0, loadingView, this);
			languageAdapter.restoreSelection();
		}
	}
	
	/**
	 * Null input is ignored. When the adapter exists, the row whose code equals the user's current
	 * language code, ignoring case, is selected. The first match wins, and no row is selected when
	 * none matches or the user has no language.
	 */
	private void showLanguages(List<Language> languages) {
		if (null != languages) {
			this.languages.clear();
			this.languages.addAll(languages);
			
			if (null != languageAdapter) {
				Language currentLanguage = uhooApp.getSessionStore().getUser().getLanguage();
				if (currentLanguage != null) {
					for (int i = 0; i < this.languages.size(); i++) {
						if (currentLanguage.getCode().equalsIgnoreCase(this.languages
								.get(i).getCode())) {
							languageAdapter.selectPosition(i);
							break;
						}
					}
				}
				
				languageAdapter.notifyDataSetChanged();
			}
		}
	}
	
	private void setupList() {
		loadingView = findViewById(R.id.load_main);
		languageList = findViewById(R.id.recycler_language);
		languageList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
		// Built with the application context; setContext later swaps in the localized one.
		languageAdapter = new LanguageAdapter(getApplicationContext(), languages, this);
		languageList.setAdapter(languageAdapter);
	}
	
	private void setupToolbar() {
		setSupportActionBar(findViewById(R.id.toolbar));
		updateTitle();
	}
	
	private void updateTitle() {
		ActionBar actionBar = getSupportActionBar();
		// Until an update succeeds, the title comes from the activity's own resources.
		actionBar.setTitle(context == null ? getString(R
				.string.language) : context.getString(R.string.language));
	}
	
	@Override
	public void onConnectivityChanged(boolean isConnected) {
		super.onConnectivityChanged(isConnected);
		// Coming back online with nothing loaded starts a fetch; if a list is already shown,
		// nothing is sent.
		reloadIfEmpty();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		observeConnectivity();
		setContentView(R.layout.activity_menu_language);
		uhooApp = getUhooApp();
		apiManager = uhooApp.getDataComponent();
		
		setupToolbar();
		setupList();
		// Runs after setupList so the adapter exists and the current language can be preselected
		// from the cached list.
		showLanguages(uhooApp.getSessionStore().getLanguages());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Requests tagged with this activity are cancelled when it is destroyed.
		apiManager.cancelRequests(this);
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
	
	@Override
	protected void onResume() {
		super.onResume();
		reloadIfEmpty();
	}
	
	@Override
	public void onSnackbarDismissed(int reqCode) {
		reloadIfEmpty();
	}
	
	@Override
	public void onResponseError(int request, boolean isConnectionError, int errorCode, String errorBody) {
		// The request id is an ordinal of the Endpoint enum; each branch parses the body into the
		// model type its handler expects.
		ApiRequests.Endpoint endpoint = ApiRequests.Endpoint.values()[request];
		switch (endpoint) {
			case USER_LANGUAGES:
				onLanguagesLoaded(ApiRequests
						.parseListResponse(isConnectionError, errorCode,
								errorBody, Language.class));
				break;
			case USER_EDIT_DATA:
				Logger.trace(this, "response: " + errorBody);
				onLanguageUpdated(ApiRequests.parseObjectResponse(isConnectionError, errorCode, errorBody,
						BaseModel.class));
				break;
		}
	}
	
	@Override
	public void onTokenUnauthorized(int request) {
		finishWithResult();
	}
	
	/**
	 * Adapter callback for a tapped row. The position argument is not used, because the update
	 * handler reads the selection back from the adapter.
	 */
	@Override
	public void onLanguageSelected(Language language, int position) {
		Logger.debug(this, "replace: " + language.getName());
		updateLanguage(language);
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The positive button retries the load; any other button, including cancel, closes the
		// screen.
		if (dialog == this.dialog) {
			if (which != DialogInterface.BUTTON_POSITIVE) {
				finish();
			} else {
				reloadIfEmpty();
			}
		}
	}
}
