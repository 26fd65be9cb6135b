/*
 * Lets the user choose the app language from a server-provided list and saves that choice to the
 * account. onCreate fills the list from languages cached in sessionStore. It is fetched again
 * while it stays empty, on resume, on reconnect, after a snackbar and from the retry dialog.
 * Tapping a row calls onLanguageSelected, which sends an edit request. On success the choice is
 * stored, a localized Context is built, and the title and adapter are redrawn in the new language;
 * on failure the adapter's previous selection is restored. Both kinds of request return through
 * onResponseError, which picks the handler by endpoint.
 */
package com.ixlevik.air.ui.menu.language

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixlevik.air.api.model.Language
import com.ixlevik.air.app.core.PushPrefs
import com.ixlevik.air.app.core.UhooApp
import com.ixlevik.air.app.screens.base.BaseActivity
import com.ixlevik.air.devices.adapters.LanguageAdapter
import com.ixlevik.air.devices.adapters.LanguageAdapter.LanguageSelectListener
import com.ixlevik.air.helpers.AlertHelper.TimeoutListener
import com.ixlevik.air.network.ApiRequest
import com.ixlevik.air.network.ApiRequests
import com.ixlevik.air.network.ApiResponse
import com.ixlevik.air.network.ApiResponse.ResponseStatus
import com.ixlevik.air.network.AuthSessionManager
import com.ixlevik.air.network.BaseModel
import com.ixlevik.air.util.LocaleUtils
import app.transmit.Logger
import com.uhooair.biz.R

/**
 * The activity itself is the request, timeout, dialog-button and row-selection listener.
 */
class NewMenuLanguageActivity : BaseActivity(), ApiRequest.ApiRequestListener, TimeoutListener, DialogInterface.OnClickListener, LanguageSelectListener {
    private lateinit var loadingView: View
    private var languageDialog: AlertDialog? = null
    private lateinit var languageRecycler: RecyclerView
    private var languageAdapter: LanguageAdapter? = null
    /**
     * The Context carrying the newly applied locale. It stays null until the first successful
     * update, so until then the title comes from the activity's own resources.
     */
    private var localeContext: Context? = null
    private lateinit var app: UhooApp
    private lateinit var apiHelper: AuthSessionManager
    private var languagesCall: ApiRequest? = null
    private var updateLanguageCall: ApiRequest? = null
    /**
     * The backing list is shared with LanguageAdapter and is refilled in place, so the adapter
     * sees changes after notifyDataSetChanged.
     */
    private val languages: MutableList<Language> = ArrayList()

    /**
     * Every refetch trigger passes through this guard, so the network is hit only while no
     * languages are loaded.
     */
    private fun loadLanguagesIfEmpty() {
        if (languages.isEmpty()) {
            fetchLanguages()
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        updateActionBarTitle()
    }

    private fun setupRecycler() {
        loadingView = findViewById(R.id.load_main)
        languageRecycler = findViewById(R.id.recycler_language)
        languageRecycler.setLayoutManager(LinearLayoutManager(applicationContext))
        // The adapter is built over the same languages list instance, so setLanguages can refill
        // the list without creating a new adapter.
        languageAdapter = LanguageAdapter(applicationContext, languages, this)
        languageRecycler.setAdapter(languageAdapter)
    }

    private fun handleUpdateResponse(response: ApiResponse<*>) {
        loadingView.visibility = View.GONE
        when (response.status) {
            ResponseStatus.SUCCESS -> {
                setResult(RESULT_OK)
                Logger.showMessage(applicationContext, Logger.LogLevel.INFO, this, getString(R.string.language_updated), Toast.LENGTH_LONG)
                // The saved language is taken from the adapter's selectedPosition, not from the
                // request. It therefore relies on the selection still pointing at the tapped row.
                app.sessionStore.updateLanguage(languages[languageAdapter!!.selectedPosition])
                val user = app.sessionStore.getUser()
                // Turns the user's stored language code into a locale tag and applies it to a new
                // Context. The strings from that Context then drive the title and the adapter's
                // labels.
                localeContext = LocaleUtils.applyLocale(applicationContext, Language.toLocaleTag(user.languageCode))
                updateActionBarTitle()
                languageAdapter!!.setContext(localeContext)
                languageAdapter!!.notifyDataSetChanged()
            }
            ResponseStatus.API_ERROR -> {
                showDialogWithResourcesCancelable(false, true, null, response.message, null, R.string.ok, 0, null)
                // On an API or connection error, the adapter goes back to its previous row,
                // undoing the tap.
                languageAdapter!!.restoreSelection()
            }
            ResponseStatus.CONNECTION_ERROR -> {
                showSnackbarAlways(0, loadingView, null)
                languageAdapter!!.restoreSelection()
            }
            else -> {
            }
        }
    }

    private fun handleLanguagesResponse(response: ApiResponse<List<Language>>) {
        loadingView.visibility = View.GONE
        when (response.status) {
            ResponseStatus.SUCCESS -> {
                val langs = response.data
                // An empty successful list is ignored, so languages stays empty and the next
                // trigger fetches again.
                if (!langs.isEmpty()) {
                    setLanguages(langs)
                    app.sessionStore.updateLanguages(langs)
                    loadLanguagesIfEmpty()
                }
            }
            ResponseStatus.API_ERROR -> {
                // Keeps the dialog so onClick can tell its buttons from those of other dialogs.
                // The positive button retries, and the other button closes the screen.
                languageDialog = showDialogWithResourcesCancelable(false, true, null,
                        getString(R.string.load_languages_error), null, getString(R.string.try_again), getString(R.string.cancel), this)
            }
            else -> {
            }
        }
    }

    private fun updateLanguage(language: Language) {
        if (isConnected()) {
            loadingView.visibility = View.VISIBLE
            // A new tap while an earlier update is pending cancels that request, so only the
            // latest choice is sent.
            if (updateLanguageCall != null && !updateLanguageCall!!.isCanceled) updateLanguageCall!!.cancel()
            updateLanguageCall = ApiRequests
                    .editUserData(PushPrefs.getUsername(applicationContext), language.code, this, this)
            apiHelper.dispatchRequest(updateLanguageCall)
        } else {
            showSnackbar(0, loadingView, this)
            // When offline, the tap is undone at once.
            languageAdapter!!.restoreSelection()
        }
    }

    private fun fetchLanguages() {
        if (isConnected()) {
            loadingView.visibility = View.VISIBLE
            if (languagesCall != null && !languagesCall!!.isCanceled) languagesCall!!.cancel()
            languagesCall = ApiRequests.userLanguages(this, this)
            // The list request goes through sendDirect, while the language update uses
            // dispatchRequest.
            apiHelper.sendDirect(languagesCall)
        } else showSnackbar(0, loadingView, this)
    }

    /**
     * A null argument leaves the current list untouched. Otherwise the user's saved language is
     * matched by code, ignoring case, and the first match is preselected. In onCreate the adapter
     * already exists, because setupRecycler runs first.
     */
    private fun setLanguages(languagesArray: List<Language>?) {
        if (languagesArray != null) {
            languages.clear()
            languages.addAll(languagesArray)
            // Select the language that is set by the user
            if (languageAdapter != null) {
                val user = app.sessionStore.getUser()
                val language = user.language
                if (language != null) {
                    val size = languages.size
                    for (i in 0 until size) {
                        if (language.code.equals(languages[i].code, ignoreCase = true)) {
                            languageAdapter!!.selectPosition(i)
                            break
                        }
                    }
                }
                languageAdapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * Regaining connectivity retries the list load, but only when nothing has been loaded yet.
     */
    override fun onConnectivityChanged(connected: Boolean) {
        super.onConnectivityChanged(connected)
        loadLanguagesIfEmpty()
    }

    private fun updateActionBarTitle() {
        supportActionBar!!.title = if (localeContext == null) getString(R.string.language) else localeContext!!.getString(R.string.language)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        observeConnectivity()
        setContentView(R.layout.activity_menu_language)
        app = getUhooApp()
        apiHelper = app.dataComponent
        apiHelper.reset()
        setupToolbar()
        setupRecycler()
        // Must run after setupRecycler, so the adapter exists and the cached languages get a
        // preselected row.
        setLanguages(app.sessionStore.languages)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels requests tied to this activity when the screen is destroyed.
        apiHelper.cancelRequests(this)
    }

    override fun onResume() {
        super.onResume()
        loadLanguagesIfEmpty()
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun onResponseError(endpointIdx: Int, responseCompleted: Boolean, statusCode: Int, response: String?) {
        // endpointIdx is used as an ordinal into Endpoint.values(), so an index outside the enum
        // would throw.
        val endpoint = ApiRequests.Endpoint.values()[endpointIdx]
        when (endpoint) {
            ApiRequests.Endpoint.USER_LANGUAGES -> {
                val rsp: ApiResponse<List<Language>> = ApiRequests.parseListResponse(responseCompleted, statusCode, response, Language::class.java) as ApiResponse<List<Language>>
                handleLanguagesResponse(rsp)
            }
            ApiRequests.Endpoint.USER_EDIT_DATA -> {
                Logger.trace(this, "response: $response")
                // The edit reply is parsed only as a BaseModel, and handleUpdateResponse reads
                // just its status and message.
                val rsp = ApiRequests.parseObjectResponse(responseCompleted, statusCode, response, BaseModel::class.java)
                handleUpdateResponse(rsp)
            }
            else -> {
            }
        }
    }

    override fun onTokenUnauthorized(endpointIdx: Int) {
        finishWithResult()
    }

    /**
     * position is not used here. The saved choice is read later from the adapter's
     * selectedPosition.
     */
    override fun onLanguageSelected(language: Language, position: Int) {
        Logger.debug(this, "replace: " + language.name)
        updateLanguage(language)
    }

    /**
     * Only presses on languageDialog's buttons are handled. The positive button retries the fetch,
     * and any other button finishes the activity.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (dialog == languageDialog) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                loadLanguagesIfEmpty()
            } else finish()
        }
    }

    /**
     * Dismissing the offline snackbar triggers another load attempt if the list is still empty.
     */
    override fun onSnackbarDismissed(requestCode: Int) {
        loadLanguagesIfEmpty()
    }
}
