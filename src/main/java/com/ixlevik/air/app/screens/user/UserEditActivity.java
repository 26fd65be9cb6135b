/*
 * Screen for editing the signed-in user's profile: names, timezone, birthday, gender and avatar.
 * Loading runs as a chain through loadData, which starts one missing piece at a time (user data,
 * then timezones, then avatar); each network reply comes back through onResponseError, whose
 * handler fills the views and calls loadData again to start the next piece. Saving validates the
 * names, sends the edit request and, only after it succeeds, uploads a newly picked avatar before
 * showing the success dialog. Back navigation compares the form against the loaded userData to
 * decide whether to offer saving, and dialog buttons are routed by which stored dialog field was
 * clicked.
 */
package com.ixlevik.air.app.screens.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.transmit.Logger;

import com.android.volley.RequestQueue;

import com.ixlevik.air.api.model.Timezone;
import com.ixlevik.air.api.model.UserData;
import com.ixlevik.air.api.model.UserData.Gender;
import com.ixlevik.air.app.core.PushPrefs;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.app.screens.base.BaseActivity;
import com.ixlevik.air.app.screens.base.modal.ModalDatePickerActivity;
import com.ixlevik.air.app.widget.ClearableEditTextLayout;
import com.ixlevik.air.app.widget.InputLayout;
import com.ixlevik.air.app.wifi.NetworkStateLiveData.TimeoutListener;
import com.ixlevik.air.network.ApiRequest;
import com.ixlevik.air.network.ApiRequest.ApiRequestListener;
import com.ixlevik.air.network.ApiRequests;
import com.ixlevik.air.network.ApiRequests.Endpoint;
import com.ixlevik.air.network.ApiResponse;
import com.ixlevik.air.network.ApiResponse.ResponseStatus;
import com.ixlevik.air.network.AuthSessionManager;
import com.ixlevik.air.network.BaseModel;
import com.ixlevik.air.util.DateUtils;
import com.ixlevik.air.util.ImageUtils;
import com.ixlevik.air.util.SensorUtils;
import com.ixlevik.air.util.UiUtils;
import com.uhooair.biz.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class UserEditActivity extends BaseActivity
        implements ApiRequestListener, TimeoutListener, TextView.OnEditorActionListener,
        DialogInterface.OnClickListener, View.OnClickListener {

    /**
     * Request code for the birthday picker; its result comes back through onActivityResult into
     * applyPickedDate.
     */
    private final static int REQUEST_DATE = 101;

    private UhooApp app;
    private AuthSessionManager apiManager;

    private View mainLoader, photoLoader;
    private ScrollView scroller;
    private ImageView avatarView;
    private InputLayout firstNameLayout;
    private InputLayout lastNameLayout;
    private EditText firstNameInput;
    private EditText lastNameInput;
    private Spinner timezoneSpinner;
    private ArrayAdapter<String> timezoneAdapter;
    private InputLayout birthdayLayout;
    private EditText birthdayInput;
    private CheckBox maleCheck;
    private CheckBox femaleCheck;

    private AlertDialog errorDialog;
    private AlertDialog saveDialog;
    private AlertDialog successDialog;

    /**
     * Profile as last loaded from the server; null until the user-data request succeeds, and the
     * baseline for unsaved-change detection.
     */
    private UserData userData;
    /**
     * Encoded bytes of an avatar picked in this session; non-null means the photo counts as
     * changed and is uploaded after a successful save.
     */
    private byte[] newAvatar;
    /**
     * Parallel lists: timezoneNames.get(i) is the name of timezones.get(i), so a spinner position
     * indexes both.
     */
    private final List<Timezone> timezones = new ArrayList<>();
    private List<String> timezoneNames = new ArrayList<>();
    /**
     * Set once the avatar reply is anything but a connection error, which stops loadData from
     * requesting it again.
     */
    private boolean avatarLoaded;

    private RequestQueue avatarTask;
    private ApiRequest userRequest, timezonesRequest, avatarRequest, saveRequest, uploadAvatarRequest;

    /**
     * Compares every editable value with userData, case-insensitively, and returns true if any
     * differs or a new avatar was picked; with no userData it reports no change. The birthday
     * field is parsed with the display pattern and reformatted as yyyy-MM-dd to match the stored
     * form, e.g. "05 MAR 1990" becomes "1990-03-05". A missing birthday or gender on either side
     * is treated as "".
     */
    private boolean genderChanged() {
        boolean changed = false;

        if (userData == null) {
            return changed;
        }

        String firstName = firstNameInput.getText().toString().trim();
        String lastName = lastNameInput.getText().toString().trim();
        String timezone = userData.getLocation();
        // If the spinner position does not index timezoneNames (for example the list is still
        // empty), the stored location is kept, so the timezone does not count as changed.
        try {
            timezone = timezoneNames.get(timezoneSpinner.getSelectedItemPosition());
        } catch (Exception e) {
            Logger.e(e);
        }

        Calendar birthDate = DateUtils.parseDate(getApplicationContext(), birthdayInput.getText().toString().trim(), "dd MMM yyyy");
        String birth = DateUtils.formatDateWithPattern(birthDate, "yyyy-MM-dd");
        if (birth == null) {
            birth = "";
        }

        String gender = "";
        if (maleCheck.isChecked()) {
            gender = Gender.MALE.getCode();
        } else if (femaleCheck.isChecked()) {
            gender = Gender.FEMALE.getCode();
        }

        String birthDay = userData.getBirthday() == null ? "" : userData.getBirthday();
        String savedGender = userData.getGenderCode() == null ? "" : userData.getGenderCode();


        Logger.log(UserEditActivity.this, newAvatar + " (" + firstName + " = " + userData.getGivenName() + ")"
                + " (" + lastName + " = " + userData.getLastName() + ")"
                + " (" + timezone + " = " + userData.getLocation() + ")"
                + " (" + birth + " = " + birthDay + ")"
                + " (" + gender + " = " + savedGender + ")");
        // equalsIgnoreCase(null) is false, so a null stored name counts as a change.
        changed = newAvatar != null
                || !firstName.equalsIgnoreCase(userData.getGivenName())
                || !lastName.equalsIgnoreCase(userData.getLastName())
                || !timezone.equalsIgnoreCase(userData.getLocation())
                || !birth.equalsIgnoreCase(birthDay)
                || !gender.equalsIgnoreCase(savedGender);


        return changed;
    }

    /**
     * Starts at most one load per call, in a fixed order; the success handlers call back here, so
     * repeated calls walk the chain until all three pieces are present and then do nothing.
     */
    private void loadData() {
        if (userData == null) {
            loadUserData();
        } else if (timezones.isEmpty()) {
            loadTimezones();
        } else if (!avatarLoaded) {
            loadAvatar();
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        Button actionBtn = toolbar.findViewById(R.id.btn_toolbar_action);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.edit_profile);
        actionBtn.setText(R.string.save);
        actionBtn.setOnClickListener(this);
    }

    private void bindViews() {
        mainLoader = findViewById(R.id.load_main);
        photoLoader = findViewById(R.id.load_photo);
        scroller = findViewById(R.id.scroller);
        avatarView = findViewById(R.id.img_user);
        firstNameLayout = findViewById(R.id.view_firstname);
        lastNameLayout = findViewById(R.id.view_lastname);
        // The fields are built inside the InputLayout containers and receive this activity as
        // their editor-action listener.
        firstNameInput = firstNameLayout.createEditTextWithLabel(getString(R.string.first_name), -1, InputType.TYPE_TEXT_FLAG_CAP_WORDS, this);
        lastNameInput = lastNameLayout.createEditTextWithLabel(getString(R.string.last_name), -1, InputType.TYPE_TEXT_FLAG_CAP_WORDS, this);

        InputLayout timezoneLayout = findViewById(R.id.view_location);
        timezoneSpinner = timezoneLayout.createSpinnerWithLabel(getString(R.string.timezone));
        // The spinner adapter is created over timezoneNames; setTimezones later fills that list
        // and notifies this adapter.
        timezoneAdapter = InputLayout.createSpinnerAdapter(getApplicationContext(), timezoneSpinner, timezoneNames);

        birthdayLayout = findViewById(R.id.view_birthday);
        birthdayInput = birthdayLayout.createEditTextWithLabel(getString(R.string.birthday), -1, InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, this);
        // The birthday field cannot be focused or typed into; a tap reaches onClick and opens the
        // date picker.
        birthdayInput.setFocusable(false);
        birthdayInput.setFocusableInTouchMode(false);
        maleCheck = findViewById(R.id.check_male);
        femaleCheck = findViewById(R.id.check_female);

        maleCheck.setOnClickListener(this);
        femaleCheck.setOnClickListener(this);
        findViewById(R.id.btn_avatar).setOnClickListener(this);
        birthdayInput.setOnClickListener(this);
        // Clearing the birthday is allowed only when the layout is optional (set in populateFields
        // for users with no stored birthday); otherwise the stored birthday is written back right
        // away.
        birthdayLayout.configureClearable(true, new ClearableEditTextLayout.OnClearListener() {
            @Override
            public void onCleared(EditText editText) {
                if (!birthdayLayout.isOptional()) {
                    setBirthday(DateUtils.parseDateEnglish(userData.getBirthday(), "yyyy-MM-dd"));
                }
            }
        });

        // Shows the session's cached avatar at once, before the avatar request returns.
        Bitmap bitmap = app.getSessionStore().getAvatar();
        if (bitmap != null) {
            avatarView.setImageBitmap(bitmap);
        }
    }

    /**
     * Hides the keyboard, then checks first and last name in order, flagging and scrolling to the
     * first empty one. The check uses the untrimmed text, so a name of only spaces passes here and
     * is sent trimmed to empty.
     */
    private boolean validateInput() {
        UiUtils.toggleKeyboard(getApplicationContext(), false, mainLoader);

        if (firstNameInput.getText().toString().isEmpty()) {
            firstNameLayout.showError(getString(R.string.invalid_firstname));
            firstNameInput.requestFocus();
            scroller.smoothScrollTo(0, (int) firstNameLayout.getY());
            return false;
        } else if (lastNameInput.getText().toString().isEmpty()) {
            lastNameLayout.showError(getString(R.string.invalid_lastname));
            lastNameInput.requestFocus();
            scroller.smoothScrollTo(0, (int) lastNameLayout.getY());
            return false;
        }
        return true;
    }

    private void applyPickedDate(Intent data) {
        setBirthday((Calendar) data.getSerializableExtra("result_selected_date"));
    }

    /**
     * On success the session's user gets the new names and is persisted; when an avatar was
     * picked, the success dialog is deferred to the upload's reply, so the user sees one
     * confirmation for both steps.
     */
    private void handleSaveResult(ApiResponse<BaseModel> apiResponse) {
        mainLoader.setVisibility(View.GONE);

        switch (apiResponse.status) {
            case SUCCESS:
                setResult(RESULT_OK);
                app.getSessionStore().getUser().setGivenName(firstNameInput.getText().toString().trim());
                app.getSessionStore().getUser().setLastName(lastNameInput.getText().toString().trim());
                app.getSessionStore().saveCurrentUser();
                if (newAvatar != null) {
                    uploadAvatar();
                } else {
                    successDialog = showDialogWithResources(false, null, getString(R.string.profile_updated), null, R.string.ok, 0, this);
                }
                break;
            case API_ERROR:
                showDialogWithResourcesCancelable(false, true, null, apiResponse.message, null, getString(R.string.try_again), getString(R.string.cancel), this);
                break;
            case CONNECTION_ERROR:
                // Connection failures show a snackbar with no listener, so dismissing it does not
                // start a retry.
                showSnackbarAlways(0, mainLoader, null);
                break;
        }
    }

    /**
     * A non-empty list is cached in the session store, loaded into the spinner, and the chain
     * advances to the avatar. A connection error only hides the loader; a later connectivity
     * change, resume or snackbar dismissal calls loadData again.
     */
    private void handleTimezonesResult(ApiResponse<List<Timezone>> apiResponse) {
        mainLoader.setVisibility(View.GONE);

        switch (apiResponse.status) {
            case SUCCESS:
                List<Timezone> timezones = apiResponse.data;
                if (!timezones.isEmpty()) {
                    app.getSessionStore().updateTimezones(timezones);
                    setTimezones(timezones);
                    loadData();
                    break;
                }
                // an empty list is reported like an API error
            case API_ERROR:
                errorDialog = showDialogWithResourcesCancelable(false, true, null, getString(R.string.load_timezones_error), null, getString(R.string.try_again), getString(R.string.cancel), this);
                break;
        }
    }

    /**
     * Any reply other than a connection error marks the avatar as loaded, so an API error is not
     * retried; the body is decoded at the view's current width and stored in the session cache as
     * well as shown.
     */
    private void handleAvatarResult(boolean error, int errorCode, String body) {
        photoLoader.setVisibility(View.GONE);

        ResponseStatus responseStatus = ApiRequests.errorType(error, errorCode, body);
        if (responseStatus != ResponseStatus.CONNECTION_ERROR) {
            avatarLoaded = true;
            Bitmap bitmap = ImageUtils.decodeBitmap(body, avatarView.getWidth());
            app.getSessionStore().setAvatar(bitmap);
            avatarView.setImageBitmap(bitmap);
        }
    }

    /**
     * A user reply fills the form and continues the chain; a null payload falls through to the
     * same retry dialog as an API error.
     */
    private void handleUserResult(ApiResponse<UserData> apiResponse) {
        mainLoader.setVisibility(View.GONE);

        switch (apiResponse.status) {
            case SUCCESS:
                UserData userData = apiResponse.data;
                if (userData != null) {
                    this.userData = userData;
                    populateFields();
                    loadData();
                    break;
                }
                // missing user data is reported like an API error
            case API_ERROR:
                errorDialog = showDialogWithResourcesCancelable(false, true, null, getString(R.string.load_userdata_error), null, getString(R.string.try_again), getString(R.string.cancel), this);
                break;
        }
    }

    /**
     * A null bitmap from the picker leaves the current avatar and newAvatar unchanged.
     */
    private void applyNewAvatar(Bitmap newBitmap) {
        if (newBitmap != null) {
            avatarView.setImageBitmap(newBitmap);
            newAvatar = ImageUtils.toByteArray(newBitmap);
        }
    }

    /**
     * On success the uploaded bytes are decoded into the session cache so other screens show the
     * new photo.
     */
    private void handleSetAvatarResult(ApiResponse<BaseModel> result) {
        mainLoader.setVisibility(View.GONE);

        switch (result.status) {
            case SUCCESS:
                app.getSessionStore().setAvatar(BitmapFactory.decodeByteArray(newAvatar, 0, newAvatar.length));
                successDialog = showDialogWithResources(false, null, getString(R.string.profile_updated), null, R.string.ok, 0, this);
                break;
            case API_ERROR:
                showDialogWithResourcesCancelable(false, true, null, result.message, null, getString(R.string.try_again), getString(R.string.cancel), this);
                break;
            case CONNECTION_ERROR:
                showSnackbarAlways(0, mainLoader, null);
                break;
        }
    }

    /**
     * Skipped while finishing, so a dialog is not opened on a closing activity.
     */
    private void showUnsavedChangesDialog() {
        if (!isFinishing()) {
            saveDialog = showDialogWithResources(false, getString(R.string.save_changes), getString(R.string.profile_unsaved_changes), null, R.string.save_changes, R.string.close, this);
        }
    }

    /**
     * Leaves directly when nothing differs from the loaded profile; otherwise the save dialog
     * decides between saving and finishing.
     */
    @Override
    public void onBackPressed() {
        if (genderChanged()) {
            showUnsavedChangesDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Every reply arrives here, success or failure, with requestId holding the ordinal of the
     * Endpoint that was called; the raw body is parsed per endpoint before its handler sees it,
     * and endpoints not listed are ignored.
     */
    @Override
    public void onResponseError(int requestId, boolean error, int errorCode, String body) {
        Endpoint endpoint = Endpoint.values()[requestId];

        switch (endpoint) {
            case USER_DATA:
                handleUserResult(ApiRequests.parseObjectResponse(error, errorCode, body, UserData.class));
                break;
            case DEVICE_TIMEZONES:
                handleTimezonesResult(ApiRequests.parseListResponse(error, errorCode, body, Timezone.class));
                break;
            case USER_AVATAR:
                handleAvatarResult(error, errorCode, body);
                break;
            case USER_EDIT_DATA:
                handleSaveResult(ApiRequests.parseObjectResponse(error, errorCode, body, BaseModel.class));
                break;
            case USER_SET_AVATAR:
                handleSetAvatarResult(ApiRequests.parseObjectResponse(error, errorCode, body, BaseModel.class));
                break;
        }
    }

    /**
     * This requires loaded user data and a non-empty timezone list, so whatever is still missing
     * is loaded first.
     */
    private void saveProfile() {
        // Validation runs before the connectivity check, so field errors are shown even offline.
        if (validateInput()) {
            if (isConnected()) {
                if (userData == null || timezones.isEmpty()) {
                    // The missing data is requested and this save is dropped; the user must press
                    // save again once loading completes.
                    loadData();
                    return;
                }
                String email = PushPrefs.getUsername(getApplicationContext());
                String lang = userData.getLanguage().getCode();
                String firstName = firstNameInput.getText().toString().trim();
                String lastName = lastNameInput.getText().toString().trim();
                // The timezone name is taken from the spinner position, relying on timezoneNames
                // being non-empty as checked above.
                String timezone = timezoneNames.get(timezoneSpinner.getSelectedItemPosition());
                Calendar birthday = DateUtils.parseDate(getApplicationContext(), birthdayInput.getText().toString().trim(), "dd MMM yyyy");
                // Stays null when neither box is checked, so the request carries no gender.
                Gender gender = null;

                if (maleCheck.isChecked()) {
                    gender = Gender.MALE;
                } else if (femaleCheck.isChecked()) {
                    gender = Gender.FEMALE;
                }

                mainLoader.setVisibility(View.VISIBLE);
                // An earlier save still in flight is cancelled so only the latest form contents
                // produce a reply.
                if (saveRequest != null && !saveRequest.isCanceled()) {
                    saveRequest.cancel();
                }

                saveRequest = ApiRequests.editUserData(email, firstName, lastName, timezone, birthday, gender, lang, this, this);
                apiManager.dispatchRequest(saveRequest);
            } else {
                showSnackbar(0, mainLoader, null);
            }
        }
    }

    /**
     * When offline, the snackbar has this activity as its listener, so dismissing it retries
     * through onSnackbarDismissed.
     */
    private void loadTimezones() {
        if (isConnected()) {
            mainLoader.setVisibility(View.VISIBLE);
            if (timezonesRequest != null && !timezonesRequest.isCanceled()) {
                timezonesRequest.cancel();
            }
            timezonesRequest = ApiRequests.deviceTimezones(this, this);
            apiManager.sendDirect(timezonesRequest);
        } else {
            showSnackbar(0, mainLoader, this);
        }
    }

    /**
     * Requests are tagged with this activity on a new queue; requests tagged on the previous queue
     * are cancelled first. Offline, it shows nothing and waits for a later loadData call.
     */
    private void loadAvatar() {
        if (isConnected()) {
            if (avatarTask != null) {
                avatarTask.cancelAll(this);
            }

            avatarTask = AuthSessionManager.createDefaultQueue(getApplicationContext());
            photoLoader.setVisibility(View.VISIBLE);
            if (avatarRequest != null && !avatarRequest.isCanceled()) {
                avatarRequest.cancel();
            }

            avatarRequest = ApiRequests.userAvatar(avatarTask, this, this);
            apiManager.dispatchRequest(avatarRequest);
        }
    }

    private void loadUserData() {
        if (isConnected()) {
            mainLoader.setVisibility(View.VISIBLE);
            if (userRequest != null && !userRequest.isCanceled()) {
                userRequest.cancel();
            }
            userRequest = ApiRequests.userData(this, this);
            apiManager.dispatchRequest(userRequest);
        } else {
            showSnackbar(0, mainLoader, this);
        }
    }

    /**
     * Runs only after a successful profile save; its reply goes to handleSetAvatarResult.
     */
    private void uploadAvatar() {
        if (newAvatar != null) {
            if (isConnected()) {
                mainLoader.setVisibility(View.VISIBLE);
                if (uploadAvatarRequest != null && !uploadAvatarRequest.isCanceled()) {
                    uploadAvatarRequest.cancel();
                }

                uploadAvatarRequest = ApiRequests.setUserAvatar(newAvatar, this, this);
                apiManager.dispatchRequest(uploadAvatarRequest);
            } else {
                showSnackbar(0, mainLoader, null);
            }
        }
    }

    /**
     * Rebuilds both parallel lists in the same order, pre-selects the index from
     * SensorUtils.findTimezoneIndex, then refreshes the adapter; selectTimezone then overrides the
     * selection with the user's saved location when that name is in the list. Null data leaves
     * everything unchanged.
     */
    private void setTimezones(List<Timezone> data) {
        if (data != null) {
            timezoneNames.clear();
            timezones.clear();
            timezones.addAll(data);
            for (Timezone timezone : timezones) {
                timezoneNames.add(timezone.getName());
            }

            // Guards cover calls made before bindViews has created the spinner and adapter.
            if (timezoneSpinner != null) {
                timezoneSpinner.setSelection(SensorUtils.findTimezoneIndex(timezones));
            }
            if (timezoneAdapter != null) {
                timezoneAdapter.notifyDataSetChanged();
            }

            selectTimezone();
        }
    }

    private void showDatePicker() {
        Intent intent = new Intent(getApplicationContext(), ModalDatePickerActivity.class);
        intent.putExtra("extra_title", getString(R.string.birthday));
        // The picker opens on the date currently shown and cannot go past today.
        intent.putExtra("extra_default_date", DateUtils.parseDate(getApplicationContext(), birthdayInput.getText().toString().trim(), "dd MMM yyyy"));
        intent.putExtra("extra_max_date", Calendar.getInstance());
        startActivityForResult(intent, REQUEST_DATE);
    }

    /**
     * Null clears the field. Otherwise the date is formatted with the localized display pattern
     * and upper-cased, e.g. "05 Mar 1990" becomes "05 MAR 1990", the same text genderChanged and
     * saveProfile parse back with "dd MMM yyyy".
     */
    private void setBirthday(Calendar cal) {
        if (cal == null) {
            birthdayInput.setText("");
        } else {
            String birthday = DateUtils.formatDateLocalized(getApplicationContext(), cal, "dd MMM yyyy");
            if (birthday != null) {
                birthdayInput.setText(birthday.toUpperCase());
            }
        }
    }

    /**
     * Fills the form from userData. An empty birthday marks its layout optional, which lets it
     * stay cleared. The optional-gender label is shown only when no known gender code is stored.
     * Cached timezones from the session store are applied, so loadData skips the timezone request
     * when the cache already holds them.
     */
    private void populateFields() {
        if (userData != null) {
            firstNameInput.setText(userData.getGivenName());
            lastNameInput.setText(userData.getLastName());
            ((TextView) findViewById(R.id.txt_email)).setText(PushPrefs.getUsername(getApplicationContext()));
            setBirthday(DateUtils.parseDateEnglish(userData.getBirthday(), "yyyy-MM-dd"));
            if (birthdayInput.getText().toString().isEmpty()) {
                birthdayLayout.setOptional(true);
            }

            Gender gender = Gender.getGender(userData.getGenderCode());
            if (gender == Gender.MALE) {
                maleCheck.setChecked(true);
            } else if (gender == Gender.FEMALE) {
                femaleCheck.setChecked(true);
            }

            findViewById(R.id.view_gender_optional).setVisibility(gender == null ? View.VISIBLE : View.GONE);
            setTimezones(app.getSessionStore().getTimezones());
        }
    }

    /**
     * A saved location not found among the names leaves the existing selection as it is.
     */
    private void selectTimezone() {
        if (userData != null && !timezoneNames.isEmpty()) {
            int idx = timezoneNames.indexOf(userData.getLocation());
            if (idx >= 0) {
                timezoneSpinner.setSelection(idx);
            }
        }
    }

    @Override
    public void onConnectivityChanged(boolean connected) {
        super.onConnectivityChanged(connected);
        // Retries whatever is still missing when connectivity changes.
        loadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // request codes of the image picker
                case ImageUtils.REQUEST_CAMERA:
                    applyNewAvatar(ImageUtils.getCameraBitmap(getApplicationContext(), 440));
                    break;
                case ImageUtils.REQUEST_GALLERY:
                    applyNewAvatar(ImageUtils.getGalleryBitmap(getApplicationContext(), data, 440));
                    break;
                case 10103:
                    applyNewAvatar(ImageUtils.getLegacyGalleryBitmap(getApplicationContext(), data, 440));
                    break;
                case REQUEST_DATE:
                    applyPickedDate(data);
                    break;
            }
        }

        // Always forwarded to super, whatever the request code or result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Connectivity observation starts before the views exist; onConnectivityChanged then calls
        // loadData, which needs the views bound below.
        observeConnectivity();
        setContentView(R.layout.activity_user_edit);

        app = getUhooApp();
        apiManager = app.getDataComponent();
        // The session manager is reset before this screen sends any request.
        apiManager.reset();

        setupToolbar();
        // bindViews reads the avatar from app's session store, so app must be assigned first.
        bindViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending requests tagged with this activity, and the separate avatar queue, are cancelled
        // so no reply reaches a destroyed screen.
        apiManager.cancelRequests(this);
        if (avatarTask != null) {
            avatarTask.cancelAll(this);
        }
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (view == firstNameInput) {
            lastNameInput.requestFocus();
        } else if (view == lastNameInput) {
            UiUtils.toggleKeyboard(getApplicationContext(), false, view);
            mainLoader.requestFocus();
        } else {
            return false;
        }

        return true;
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == ImageUtils.REQUEST_CAMERA_PERMISSION) {
            // The camera opens only if the first result is a grant; a denial does nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ImageUtils.openCamera(new WeakReference<>(this));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        dismissSnackbar();
        // Each resume clears any snackbar and continues the loading chain from where it stopped.
        loadData();
    }

    @Override
    public void onTokenUnauthorized(int requestId) {
        // An unauthorized token on any request closes the screen.
        finishWithResult();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog == errorDialog) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                loadData();
            } else {
                finish();
            }
        } else if (dialog == saveDialog) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                saveProfile();
            } else {
                finish();
            }
        } else if (dialog == successDialog && which == DialogInterface.BUTTON_POSITIVE) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The boxes act like a radio pair: checking one unchecks the other. Unchecking the
            // only checked box is undone when the user has a saved gender code, so a saved gender
            // cannot be cleared, while a user without one may leave both unchecked.
            case R.id.check_male:
                if (maleCheck.isChecked() && femaleCheck.isChecked()) {
                    femaleCheck.setChecked(false);
                } else if (userData != null && userData.getGenderCode() != null && !userData.getGenderCode().isEmpty() && !maleCheck.isChecked()) {
                    maleCheck.setChecked(true);
                }
                break;
            case R.id.check_female:
                if (femaleCheck.isChecked() && maleCheck.isChecked()) {
                    maleCheck.setChecked(false);
                } else if (userData != null && userData.getGenderCode() != null && !userData.getGenderCode().isEmpty() && !femaleCheck.isChecked()) {
                    femaleCheck.setChecked(true);
                }
                break;
            case R.id.btn_avatar:
                ImageUtils.showImageSourceChooser(new WeakReference<>(this), getString(R.string.profile_update_photo));
                break;
            case R.id.btn_toolbar_action:
                saveProfile();
                break;
            default:
                // The birthday field has no fixed id in this switch, so it is matched by
                // reference.
                if (v == birthdayInput) {
                    showDatePicker();
                }
                break;
        }
    }

    @Override
    public void onSnackbarDismissed(int actionType) {
        loadData();
    }
}
