/*
 * A sign-up form screen that collects name, email, password, timezone, optional birthday and
 * gender, language and consent flags, then posts them as a registration request. On start and on
 * resume it loads, one request at a time, the user config, the timezone list and the language
 * list, and each successful callback calls loadRequiredData again to fetch the next missing piece.
 * Responses arrive through onResponseError, which routes them by endpoint to a per-endpoint
 * handler. Choosing a language swaps the context used for every string and relabels the form in
 * that locale. Submission is allowed only once the agreement box is checked and the fields pass
 * validation in order.
 */
package com.ixlevik.air.app.screens.user;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.ixlevik.air.api.model.Language;
import com.ixlevik.air.api.model.Timezone;
import com.ixlevik.air.api.model.UserConfig;
import com.ixlevik.air.api.model.UserData;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.app.screens.base.BaseActivity;
import com.ixlevik.air.app.screens.base.modal.ModalDatePickerActivity;
import com.ixlevik.air.app.widget.InputLayout;
import com.ixlevik.air.app.wifi.NetworkStateLiveData;
import com.ixlevik.air.network.ApiRequest;
import com.ixlevik.air.network.ApiRequests;
import com.ixlevik.air.network.ApiResponse;
import com.ixlevik.air.network.AuthSessionManager;
import com.ixlevik.air.network.BaseModel;
import com.ixlevik.air.util.DateUtils;
import com.ixlevik.air.util.InputValidator;
import com.ixlevik.air.util.LocaleUtils;
import com.ixlevik.air.util.SensorUtils;
import com.ixlevik.air.util.UiUtils;
import com.uhooair.biz.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity is its own listener for API responses, connectivity, the agreement checkbox, the
 * language spinner, keyboard actions, dialog buttons and view clicks, so each callback below must
 * tell its sources apart by comparing the view, dialog or id.
 */
public class UserSignUpActivity extends BaseActivity
        implements ApiRequest.ApiRequestListener, NetworkStateLiveData.TimeoutListener, CompoundButton.OnCheckedChangeListener,
                AdapterView.OnItemSelectedListener, TextView.OnEditorActionListener, DialogInterface.OnClickListener, View.OnClickListener {

    /**
     * loadingView doubles as the anchor for snackbars and keyboard hiding, and it takes focus
     * after the last password field is confirmed.
     */
    private View loadingView, signUpButton;

    private ScrollView scroller;

    /**
     * Compared by identity in the dialog onClick to decide between retrying the load chain and
     * finishing.
     */
    private AlertDialog apiErrorDialog; // to present any API error
    /**
     * Its positive button finishes the screen after a successful registration.
     */
    private AlertDialog resultDialog; // to present the end result of submission

    // Input layout holders
    private InputLayout firstNameLayout;
    private InputLayout lastNameLayout;
    private InputLayout emailLayout;
    private InputLayout passwordLayout;
    private InputLayout confirmPasswordLayout;

    // Input text fields to hold the user's info
    private EditText firstNameEdit;
    private EditText lastNameEdit;
    private EditText emailEdit;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    private EditText birthdayEdit;

    // Spinners
    private Spinner timezoneSpinner;
    private ArrayAdapter<String> timezoneAdapter;
    private Spinner languageSpinner;
    private ArrayAdapter<String> languageAdapter;

    // Gender checkboxes
    private CheckBox maleCheck;
    private CheckBox femaleCheck;

    // Switch value containers
    private Switch newsletterSwitch;
    private CheckBox gdprCheck;

    /**
     * Position in languages of the current spinner choice; -1 means none yet, which lets
     * populateLanguages pick the saved language on first fill and makes onItemSelected ignore a
     * selection equal to this value.
     */
    private int selectedLanguageIndex = -1;

    /**
     * Kept index-aligned with timezoneNames, so the spinner position picks the same entry in both
     * lists.
     */
    private final List<Timezone> timezones = new ArrayList<>();
    /**
     * Holds only languages whose code is supported, appended together with languageNames so both
     * lists share indexes.
     */
    private final List<Language> languages = new ArrayList<>();
    /**
     * The populate methods clear and refill these name lists in place and then notify the adapters
     * built from them in bindViews.
     */
    private List<String> timezoneNames = new ArrayList<>();
    private List<String> languageNames = new ArrayList<>();

    /**
     * Starts as the application context and is replaced by a locale-adjusted one in
     * onItemSelected; every visible string is read through it so labels follow the chosen
     * language.
     */
    private Context context;
    private UhooApp app;

    /**
     * Sends each request directly, is reset in onCreate and cancels this listener's requests in
     * onDestroy.
     */
    private AuthSessionManager requestManager;

    private ApiRequest userConfigRequest;
    private ApiRequest deviceTimezonesRequest;
    private ApiRequest userLanguagesRequest;
    private ApiRequest registerRequest;

    /**
     * Issues at most one request per call, in the order config, then timezones, then languages.
     * For example, with config stored but both lists empty, only the timezone request is sent; its
     * success handler calls back here and the language request follows. When all three are present
     * it does nothing.
     */
    private void loadRequiredData() {
        if (app.getSessionStore().getUserConfig() == null) {
            requestUserConfig();
        } else if (timezones.isEmpty()) {
            requestTimezones();
        } else if (languages.isEmpty()) {
            requestLanguages();
        }
    }

    private void setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar));
        // Sets the title once; refreshLabels sets it again from the localized context after a
        // language change.
        getSupportActionBar().setTitle(R.string.sign_up);
    }

    /**
     * Must run after setContentView and after context is assigned, because setupGdprText reads
     * strings through context.
     */
    private void bindViews() {
        loadingView = findViewById(R.id.load_main);
        scroller = findViewById(R.id.scroller);

        firstNameLayout = findViewById(R.id.view_firstname);
        lastNameLayout = findViewById(R.id.view_lastname);
        emailLayout = findViewById(R.id.view_email);
        passwordLayout = findViewById(R.id.view_password);
        confirmPasswordLayout = findViewById(R.id.view_confirm_password);

        // Each edit field registers this activity as its editor listener, which onEditorAction
        // uses to move focus down the form.
        firstNameEdit =
                firstNameLayout.createEditText(R.id.edit_firstname, getString(R.string.first_name), -1, InputType.TYPE_TEXT_FLAG_CAP_WORDS, this);
        lastNameEdit =
                lastNameLayout.createEditText(R.id.edit_lastname, getString(R.string.last_name), -1, InputType.TYPE_TEXT_FLAG_CAP_WORDS, this);
        emailEdit = emailLayout.createEditText(R.id.edit_email, getString(R.string.email_address), -1, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, this);
        passwordEdit = passwordLayout.createEditText(R.id.edit_password, getString(R.string.password), -1, -1, this);
        confirmPasswordEdit = confirmPasswordLayout.createEditText(R.id.edit_confirm_password, getString(R.string.confirm_password), -1, -1, this);

        InputLayout inputLayoutSpinner = findViewById(R.id.view_location);
        timezoneSpinner = inputLayoutSpinner.createSpinner(R.id.spin_location, getString(R.string.timezone));
        // The adapter wraps the name list that populateTimezones fills later, so the spinner
        // starts empty when no timezones are stored.
        timezoneAdapter = InputLayout.createSpinnerAdapter(getApplicationContext(), timezoneSpinner, timezoneNames);

        InputLayout birthdayLayout = findViewById(R.id.view_birthday);
        birthdayEdit = birthdayLayout.createFullEditText(0, getString(R.string.birthday), true, -1, InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, this);
        // Not focusable, so a tap reaches onClick and opens the date picker instead of the
        // keyboard.
        birthdayEdit.setFocusable(false);
        birthdayEdit.setFocusableInTouchMode(false);

        InputLayout inputLanguageLayout = findViewById(R.id.view_language);
        languageSpinner = inputLanguageLayout.createSpinnerWithLabel(getString(R.string.language));
        languageAdapter = InputLayout.createSpinnerAdapter(getApplicationContext(), languageSpinner, languageNames);

        // setup the agreement text with terms of use and privacy policy links
        setupGdprText();

        maleCheck = findViewById(R.id.check_male);
        femaleCheck = findViewById(R.id.check_female);

        maleCheck.setOnClickListener(this);
        femaleCheck.setOnClickListener(this);

        newsletterSwitch = findViewById(R.id.switch_newsletter);

        gdprCheck = findViewById(R.id.check_agree_gdpr);

        signUpButton = findViewById(R.id.btn_signup);
        // Disabled at first; only onCheckedChanged on the agreement box turns it on or off.
        signUpButton.setEnabled(false);

        // birthday field opens the date picker; sign-up stays disabled until the agreement is checked
        birthdayEdit.setOnClickListener(this);
        signUpButton.setOnClickListener(this);
        gdprCheck.setOnCheckedChangeListener(this);
        findViewById(R.id.btn_agree_gdpr).setOnClickListener(this);
        languageSpinner.setOnItemSelectedListener(this);

        // Show any previously saved language
        selectSavedLanguage();

        passwordLayout.clearPasswordType();
        confirmPasswordLayout.clearPasswordType();

        InputLayout birthdayInputLayout = findViewById(R.id.view_birthday);
        birthdayInputLayout.configureClearable(true, null);
    }

    /**
     * Checks the fields top to bottom and stops at the first failure, showing its error, focusing
     * it and scrolling to it. An empty first name is reported even if every other field is also
     * wrong.
     */
    private boolean validateFields() {
        // Hide keyboard
        UiUtils.toggleKeyboard(getApplicationContext(), false, loadingView);
        // firstname
        if (firstNameEdit.getText().toString().isEmpty()) {
            firstNameLayout.showError(context.getString(R.string.invalid_firstname));
            firstNameEdit.requestFocus();
            scroller.smoothScrollTo(0, (int) firstNameLayout.getY());
            return false;
        }
        // lastname
        if (lastNameEdit.getText().toString().isEmpty()) {
            lastNameLayout.showError(context.getString(R.string.invalid_lastname));
            lastNameEdit.requestFocus();
            scroller.smoothScrollTo(0, (int) lastNameLayout.getY());
            return false;
        }
        // email validation
        if (!InputValidator.validate(InputValidator.ValidationType.EMAIL, emailEdit.getText().toString().trim())) {
            emailLayout.showError(context.getString(R.string.invalid_email));
            emailEdit.requestFocus();
            scroller.smoothScrollTo(0, (int) emailLayout.getY());
            return false;
        }
        // password min length
        if (!passwordLongEnough(true)) {
            return false;
        }
        // compare entered passwords
        return passwordsMatch(true);
    }

    /**
     * Compares trimmed values, so a trailing space in either field does not cause a mismatch.
     * Focus always moves to the confirm field on failure; scrolling happens only when focus is
     * true, which onEditorAction passes as false.
     */
    private boolean passwordsMatch(boolean focus) {
        String password = passwordEdit.getText().toString().trim();
        String confirmPass = confirmPasswordEdit.getText().toString().trim();
        if (!confirmPass.equals(password)) {
            confirmPasswordLayout.showError(context.getString(R.string.error_password_match));
            confirmPasswordEdit.requestFocus();
            if (focus) scroller.smoothScrollTo(0, (int) confirmPasswordLayout.getY());
            return false;
        }
        return true;
    }

    /**
     * Length is counted after trimming: "  abc1234 " trims to 7 characters and fails the
     * 8-character minimum.
     */
    private boolean passwordLongEnough(boolean focus) {
        String pass = passwordEdit.getText().toString().trim();
        if (pass.length() < 8) {
            passwordLayout.showError(context.getString(R.string.error_password_min, 8));
            passwordEdit.requestFocus();
            if (focus) scroller.smoothScrollTo(0, (int) passwordLayout.getY());
            return false;
        }
        return true;
    }

    /**
     * Expects the Calendar from the date picker under result_selected_date. The text shows the
     * date localized with an upper-cased month; the Calendar goes into the view tag, where the
     * picker default, the submission and refreshLabels read it back.
     */
    private void applyBirthdayResult(Intent data) {
        Calendar date = (Calendar) data.getSerializableExtra("result_selected_date");
        String dateString = DateUtils.formatDateLocalized(getApplicationContext(), date, "dd MMM yyyy");
        if (null != dateString) {
            birthdayEdit.setText(dateString.toUpperCase());
            birthdayEdit.setTag(R.id.edit_birthday, date); // keep the calendar instance for later use
        }
    }

    /**
     * Only SUCCESS and API_ERROR are handled; any other status just hides the loader.
     */
    private void onLanguagesLoaded(ApiResponse<List<Language>> response) {
        loadingView.setVisibility(View.GONE); // hide the loading icon
        switch (response.status) {
            case SUCCESS:
                List<Language> results = response.data;
                // A non-empty list is shown, stored in the session, and the load chain continues;
                // an empty list falls through to the error dialog below.
                if (!results.isEmpty()) {
                    populateLanguages(results); // populate language spinner with languages list
                    app.getSessionStore().updateLanguages(results);
                    loadRequiredData();
                    break;
                }
                // an empty list is reported as an error
            case API_ERROR:
                // Stored in apiErrorDialog so that try again reruns loadRequiredData and cancel
                // finishes the screen.
                apiErrorDialog = showDialogWithResourcesCancelable(false, true, null, getString(R.string.load_languages_error), null,
                        getString(R.string.try_again), getString(R.string.cancel), this);
                break;
        }
    }

    private void onTimezonesLoaded(ApiResponse<List<Timezone>> response) {
        loadingView.setVisibility(View.GONE); // hide the loading icon
        switch (response.status) {
            case SUCCESS:
                List<Timezone> results = response.data;
                // Same flow as onLanguagesLoaded: an empty list falls through to the error dialog.
                if (!results.isEmpty()) {
                    populateTimezones(results); // populate timezone spinner with timezones list
                    app.getSessionStore().updateTimezones(results);
                    loadRequiredData();
                    break;
                }
                // an empty list is reported as an error
            case API_ERROR:
                apiErrorDialog = showDialogWithResourcesCancelable(false, true, null, getString(R.string.load_timezones_error), null,
                        getString(R.string.try_again), getString(R.string.cancel), this);
                break;
        }
    }

    private void onUserConfigLoaded(ApiResponse<UserConfig> response) {
        loadingView.setVisibility(View.GONE);
        switch (response.status) {
            case SUCCESS:
                // Storing the config is what lets loadRequiredData move on to the timezone list.
                app.getSessionStore().setUserConfig(response.data);
                loadRequiredData();
                break;
            case API_ERROR:
                apiErrorDialog =
                        showDialogWithResourcesCancelable(false, true, null, response.message, null, getString(R.string.try_again), getString(R.string.exit_app), this);
                break;
        }
    }

    private void onRegisterResult(ApiResponse<UserConfig> response) {
        loadingView.setVisibility(View.GONE);
        switch (response.status) {
            case SUCCESS:
                // Marks the result as OK for the caller, replacing any result code 101 set earlier
                // by a language change.
                setResult(Activity.RESULT_OK);
                resultDialog =
                        showDialogWithText(false, null, response.message, null, context.getString(R.string.ok), null, this);
                break;
            case API_ERROR:
                // Not stored in apiErrorDialog or resultDialog, so onClick neither retries nor
                // finishes for its buttons.
                showDialogWithResourcesCancelable(false, true, null, response.message, null, context.getString(R.string.try_again),
                        context.getString(R.string.cancel), this);
                break;
            case CONNECTION_ERROR:
                // Passes no listener, so dismissing this snackbar does not restart the load chain.
                showSnackbarAlways(Snackbar.LENGTH_LONG, loadingView, null);
                break;
        }
    }

    private void requestLanguages() {
        if (isConnected()) {
            loadingView.setVisibility(View.VISIBLE);
            // A still-running earlier request is cancelled before a new one replaces it, so only
            // the latest can deliver a result.
            if (userLanguagesRequest != null && !userLanguagesRequest.isCanceled()) {
                userLanguagesRequest.cancel();
            }
            userLanguagesRequest = ApiRequests.userLanguages(this, this);
            requestManager.sendDirect(userLanguagesRequest);
        } else {
            // This activity is the listener, so dismissing the snackbar calls onSnackbarDismissed, which
            // retries the load chain.
            showSnackbar(Snackbar.LENGTH_LONG, loadingView, this);
        }
    }

    private void requestTimezones() {
        if (isConnected()) {
            loadingView.setVisibility(View.VISIBLE);
            if (deviceTimezonesRequest != null && !deviceTimezonesRequest.isCanceled()) {
                deviceTimezonesRequest.cancel();
            }
            deviceTimezonesRequest = ApiRequests.deviceTimezones(this, this);
            requestManager.sendDirect(deviceTimezonesRequest);
        } else {
            // Dismissal of this snackbar reaches onSnackbarDismissed and retries, as with the
            // language request.
            showSnackbar(Snackbar.LENGTH_LONG, loadingView, this);
        }
    }

    private void requestUserConfig() {
        if (isConnected()) {
            loadingView.setVisibility(View.VISIBLE);
            if (userConfigRequest != null && !userConfigRequest.isCanceled()) {
                userConfigRequest.cancel();
            }
            userConfigRequest = ApiRequests.userConfig(this, this);
            // If the first send is refused, the manager is reset and the same request is sent once
            // more; the second result is not checked.
            if (!requestManager.sendDirect(userConfigRequest)) {
                requestManager.reset();
                requestManager.sendDirect(userConfigRequest);
            }
        } else {
            showSnackbar(Snackbar.LENGTH_LONG, loadingView, this);
        }
    }

    /**
     * Runs only when validation passes and the device is online. If config or either list is still
     * missing, it starts loading and returns without sending, so the user has to tap again.
     */
    private void submitSignUp() {
        // check if all entered data are valid
        if (validateFields()) {
            if (isConnected()) {
                // the form needs the config and both lists; load whatever is still missing
                if (app.getSessionStore().getUserConfig() == null || timezones.isEmpty() || languages.isEmpty()) {
                    loadRequiredData();
                    return;
                }
                // the posted values from the editboxes
                String email = emailEdit.getText().toString().trim();
                String pass = passwordEdit.getText().toString().trim();
                String firstName = firstNameEdit.getText().toString().trim();
                String lastName = lastNameEdit.getText().toString().trim();
                // Spinner positions index the parallel lists built by the populate methods, so the
                // name and the language code belong to the selected rows.
                String timezoneName = timezoneNames.get(timezoneSpinner.getSelectedItemPosition());
                String localeCode = languages.get(languageSpinner.getSelectedItemPosition()).getCode();
                // birthday is optional
                Calendar birthday = birthdayEdit.getTag(R.id.edit_birthday) == null ? null : (Calendar) birthdayEdit.getTag(R.id.edit_birthday);
                // pick the right checked check box as a gender
                UserData.Gender gender = null;
                // Male wins if both were checked, though onClick keeps at most one checked.
                if (maleCheck.isChecked()) {
                    gender = UserData.Gender.MALE;
                } else if (femaleCheck.isChecked()) {
                    gender = UserData.Gender.FEMALE;
                }
                int gdpr = gdprCheck.isChecked() ? 1 : 0; // has value either 1 (yes) or 0 (no)
                int updates = newsletterSwitch.isChecked() ? 1 : 0; // has value either 1 (yes) or 0 (no)
                // toggle loader
                loadingView.setVisibility(View.VISIBLE);
                // cancel previous request (if any)
                if (null != registerRequest && !registerRequest.isCanceled()) {
                    registerRequest.cancel();
                }
                // build the register request
                registerRequest = ApiRequests.registerUser(email, pass, app.getSessionStore().getUserConfig().getUId(), firstName, lastName, timezoneName,
                        birthday, gender, localeCode, gdpr, updates, this, this);
                // send the request
                requestManager.sendDirect(registerRequest);
            } else {
                showSnackbar(Snackbar.LENGTH_LONG, loadingView, null);
            }
        }
    }

    /**
     * Render the agreement text including the terms of use and privacy policy links.
     */
    private void setupGdprText() {
        // Replaces the matched text with an empty string, so each generated link is the given
        // prefix alone, not the prefix plus the matched words.
        Linkify.TransformFilter transformFilter = new Linkify.TransformFilter() {
            @Override
            public String transformUrl(Matcher match, String url) {
                return "";
            }
        };
        
        String termOfUse = context.getString(R.string.terms_of_use);
        String privacyPolicy = context.getString(R.string.privacy_policy);
        TextView textView = findViewById( R.id.txt_agree_gdpr );
        // The two link labels are formatted into the agreement sentence and then matched again by
        // Linkify to become clickable; LinkMovementMethod makes the links respond to taps.
        textView.setText(String.format(context.getString(R.string.signup_agree_gdpr_v2),termOfUse, privacyPolicy));
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        // The label strings come from the current context, so after a language change this runs
        // again to link the translated words.
        Linkify.addLinks(textView, Pattern.compile(termOfUse), "https://vendor.example/terms/" ,null, transformFilter);
        Linkify.addLinks(textView, Pattern.compile(privacyPolicy), "https://vendor.example/privacy-policy/" ,null, transformFilter);
    }

    /**
     * Rebuilds both lists from scratch and skips languages whose code is not supported.
     * selectedLanguageIndex is set only while it is -1, to the first entry whose code matches the
     * saved language ignoring case, so a later refill keeps the user's choice.
     */
    private void populateLanguages(List<Language> items) {
        if (null != items) {
            languageNames.clear();
            languages.clear();
            String savedLanguage = LocaleUtils.getSavedLanguage(getApplicationContext());
            for (int i = 0; i < items.size(); i++) {
                Language item = items.get(i);
                if (item.isCodeSupported()) {
                    languages.add(item);
                    // The display name uses context, so after a language change refreshLabels gets
                    // names in the new language.
                    languageNames.add(item.getDisplayName(context));
                    if (selectedLanguageIndex == -1 && savedLanguage != null && savedLanguage.equalsIgnoreCase(item.getCode())) {
                        selectedLanguageIndex = languages.size() - 1;
                    }
                }
            }
            selectSavedLanguage();
            if (languageAdapter != null) {
                languageAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Copies every timezone, builds names in the same order and selects the index
     * SensorUtils.findTimezoneIndex returns for the list.
     */
    private void populateTimezones(List<Timezone> items) {
        if ( null != items ) {
            timezoneNames.clear();
            timezones.clear();
            timezones.addAll(items);
            for ( Timezone item : timezones ) {
                timezoneNames.add(item.getName());
            }
            if (timezoneSpinner != null) {
                int index = SensorUtils.findTimezoneIndex(timezones);
                timezoneSpinner.setSelection( index );
            }
            if (timezoneAdapter != null) {
                timezoneAdapter.notifyDataSetChanged();
            }
        }
    }

    private void openBirthdayPicker() {
        Intent intent = new Intent(getApplicationContext(), ModalDatePickerActivity.class);
        intent.putExtra("extra_title", context.getString(R.string.birthday));
        // Reopening the picker starts from the date chosen earlier, if any.
        if ( birthdayEdit.getTag(R.id.edit_birthday) != null ) {
            intent.putExtra("extra_default_date", (Calendar) birthdayEdit.getTag(R.id.edit_birthday));
        }
        // The current time is passed as the latest date the picker should offer.
        intent.putExtra("extra_max_date", Calendar.getInstance());
        // request code checked in onActivityResult
        startActivityForResult(intent, 101);
    }

    private void selectSavedLanguage() {
        // Position -1 means no language chosen, so the spinner is left untouched.
        if (languageSpinner != null && selectedLanguageIndex != -1) {
            languageSpinner.setSelection(selectedLanguageIndex);
        }
    }

    /**
     * Rereads every label, the agreement text and the stored birthday through the new context so
     * the form shows the chosen language. The guard covers calls made before onCreate assigns
     * context.
     */
    private void refreshLabels() {
        if (context == null) {
            return;
        }
        getSupportActionBar().setTitle(context.getString(R.string.sign_up));

        Button signupButton = findViewById(R.id.btn_signup);
        signupButton.setText(context.getString(R.string.sign_up));
        firstNameLayout.setLabel(context.getString(R.string.first_name));
        lastNameLayout.setLabel(context.getString(R.string.last_name));
        emailLayout.setLabel(context.getString(R.string.email_address));
        passwordLayout.setLabel(context.getString(R.string.password));
        confirmPasswordLayout.setLabel(context.getString(R.string.confirm_password));

        InputLayout timezoneLayout = findViewById(R.id.view_location);
        timezoneLayout.setLabel(context.getString(R.string.timezone));
        InputLayout birthdayLayout = findViewById(R.id.view_birthday);
        birthdayLayout.setLabel(context.getString(R.string.birthday));
        TextView birthdayOptional = findViewById(R.id.view_birthday).findViewById(R.id.view_optional);
        birthdayOptional.setText(context.getString(R.string.optional));

        TextView genderLabel = findViewById(R.id.view_gender).findViewById(R.id.txt_label);
        genderLabel.setText(context.getString(R.string.gender));
        TextView genderOpt = findViewById(R.id.view_gender).findViewById(R.id.view_optional);
        genderOpt.setText(context.getString(R.string.optional));
        CheckBox male = findViewById(R.id.view_gender).findViewById(R.id.check_male);
        male.setText(context.getString(R.string.male));
        CheckBox female = findViewById(R.id.view_gender).findViewById(R.id.check_female);
        female.setText(context.getString(R.string.female));
        Switch switchNewsletter = findViewById(R.id.switch_newsletter);
        switchNewsletter.setText(context.getString(R.string.signup_subscribe_newsletter));

        InputLayout inputLanguageLayout = findViewById(R.id.view_language);
        inputLanguageLayout.setLabel(context.getString(R.string.language));

        setupGdprText();

        if (birthdayEdit.getTag(R.id.edit_birthday) != null) {
            String dateString = DateUtils.formatDateLocalized(getApplicationContext(), (Calendar)birthdayEdit.getTag(R.id.edit_birthday), "dd MMM yyyy");
            birthdayEdit.setText(dateString.toUpperCase());
        }

        // Error texts are replaced with their translated versions.
        firstNameLayout.updateError(context.getString(R.string.invalid_firstname));
        lastNameLayout.updateError(context.getString(R.string.invalid_lastname));
        emailLayout.updateError(context.getString(R.string.invalid_email));
        passwordLayout.updateError(context.getString(R.string.error_password_min, 8));
        confirmPasswordLayout.updateError(context.getString(R.string.error_password_match));

        // Refilling keeps selectedLanguageIndex, and selectSavedLanguage sets the spinner to that
        // same position, so onItemSelected sees no change and does not refresh again.
        populateLanguages(app.getSessionStore().getLanguages());
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        super.onConnectivityChanged(isConnected);
        // Runs on every change, connected or not; each request method checks connectivity itself
        // and shows a snackbar when offline.
        loadRequiredData();
    }

    @Override
    public void onResponseError(int endpoint, boolean isUnauthorized, int code, String message) {
        // The int is used as an ordinal into Endpoint values, and each branch parses the payload
        // into that endpoint's model before handing it to its handler.
        switch (ApiRequests.Endpoint.values()[endpoint]) {
            case DEVICE_TIMEZONES:
                onTimezonesLoaded(ApiRequests.parseListResponse(isUnauthorized, code, message, Timezone.class));
                break;
            case USER_LANGUAGES:
                onLanguagesLoaded(ApiRequests.parseListResponse(isUnauthorized, code, message, Language.class));
                break;
            case USER_CONFIG:
                onUserConfigLoaded(ApiRequests.parseObjectResponse(isUnauthorized, code, message, UserConfig.class));
                break;
            case USER_REGISTER:
                onRegisterResult(ApiRequests.parseObjectResponse(isUnauthorized, code, message, BaseModel.class));
                break;
        }
    }

    @Override
    public void onTokenUnauthorized(int endpoint) {
        handleUnauthorized();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than OK, such as a cancelled picker, are ignored.
        if ( Activity.RESULT_OK == resultCode ) {
            switch (requestCode) {
                case 101:
                    applyBirthdayResult(data);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Puts the system language back into the application context before leaving, so a language
        // picked in the spinner does not outlast this screen.
        LocaleUtils.applyLocale(getApplicationContext(), Resources.getSystem().getConfiguration().locale.getLanguage());
        super.onBackPressed();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if ( buttonView == gdprCheck ) {
            // The agreement box gates submission both ways: unchecking it disables the button
            // again.
            signUpButton.setEnabled(isChecked);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog == apiErrorDialog) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // Retry restarts from the first missing piece, not necessarily the request that
                // failed.
                loadRequiredData(); // refresh the whole call again
            } else {
                finish();
            }
        } else if (dialog == resultDialog) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        observeConnectivity();
        // The layout must be set before bindViews looks up its views.
        setContentView(R.layout.activity_user_signup);
        app = getUhooApp();
        requestManager = app.getDataComponent();
        requestManager.reset();
        context = getApplicationContext();
        // Resetting to -1 lets populateLanguages select the saved language for this screen.
        selectedLanguageIndex = -1;
        setupToolbar();
        bindViews();
        // Lists already stored in the session fill the spinners right away; loadRequiredData in
        // onResume fetches only what is still empty.
        populateTimezones(app.getSessionStore().getTimezones());
        populateLanguages(app.getSessionStore().getLanguages());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops callbacks to this activity after it is gone.
        requestManager.cancelRequests(this); // cancel any running requests that assigned to current listener
    }

    /**
     * Moves focus down the form on the keyboard action. The password fields advance only when
     * their check passes; otherwise the method returns false, which leaves the action to the
     * default handling and keeps the shown error.
     */
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        if ( textView == firstNameEdit ) {
            lastNameEdit.requestFocus();
            return true;
        } else if ( textView == lastNameEdit ) {
            emailEdit.requestFocus();
            return true;
        } else if ( textView == emailEdit ) {
            passwordEdit.requestFocus();
            return true;
        } else if ( textView == passwordEdit && passwordLongEnough(false) ){
            confirmPasswordEdit.requestFocus();
            return true;
        } else if ( textView == confirmPasswordEdit && passwordsMatch(false) ) {
            UiUtils.toggleKeyboard(getApplicationContext(), false, textView);
            loadingView.requestFocus();
            return true;
        }
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Reselecting the current position does nothing, which stops the relabelling from looping
        // through the spinner.
        if (position != selectedLanguageIndex) {
            selectedLanguageIndex = position;
            String localeCode = Language.toLocaleTag(languages.get(position).getCode());
            this.context = LocaleUtils.applyLocale(getApplicationContext(), Language.toLocaleTag(localeCode));
            // Notify the caller that the language changed
            setResult(101);
            refreshLabels();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides any old snackbar before retrying the load chain.
        dismissSnackbar();
        loadRequiredData();
    }

    @Override
    public void onSnackbarDismissed(int eventCode) {
        // Retries loading after an offline snackbar closes, for the snackbars shown with this
        // activity as listener.
        loadRequiredData();
    }

    @Override
    public void onClick(View v) {
        switch ( v.getId() ){
            case R.id.check_male:
                // The two gender boxes act as an optional single choice: checking one clears the
                // other, and both may stay unchecked.
                if (maleCheck.isChecked() && femaleCheck.isChecked()) {
                    femaleCheck.setChecked(false);
                }
                break;
            case R.id.check_female:
                if (femaleCheck.isChecked() && maleCheck.isChecked()) {
                    maleCheck.setChecked(false);
                }
                break;
            case R.id.btn_signup:
                submitSignUp();
                break;
            case R.id.btn_agree_gdpr:
                // Toggling fires onCheckedChanged, which enables or disables the sign-up button.
                gdprCheck.toggle();
                break;
            default:
                // The birthday field has no fixed id from bindViews, so it is matched by reference
                // here.
                if ( v == birthdayEdit ){
                    openBirthdayPicker();
                }
        }
    }
}
