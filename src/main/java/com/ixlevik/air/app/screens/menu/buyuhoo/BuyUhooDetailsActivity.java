/*
 * Builds a payment-details screen with a card form (a holder name field plus a Stripe multiline
 * card widget) and a shipping address form whose city field autocompletes through a places request
 * limited to the chosen country. onCreate sets the layout and then bindViews, which loads the
 * sorted country list before building the shipping form so the form can be prefilled with the
 * country that matches the session locale. Tapping the country field opens a modal picker over the
 * country names, and its result (request code 101) is an index into that same sorted list, which
 * updates the country text and the autocomplete filter. Tapping the order button runs
 * validateInput, which checks the name, then the card fields, then that a card object can be
 * built.
 */
package com.ixlevik.air.app.screens.menu.buyuhoo;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.seatgeek.placesautocomplete.PlacesAutocompleteTextView;
import com.stripe.android.view.CardMultilineWidget;
import com.stripe.android.view.CardNumberEditText;
import com.stripe.android.view.ExpiryDateEditText;
import com.stripe.android.view.StripeEditText;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.app.screens.base.BaseActivity;
import com.ixlevik.air.app.screens.base.modal.ModalPickerActivity;
import com.ixlevik.air.app.widget.InputLayout;
import com.ixlevik.air.network.ApiRequest;
import com.ixlevik.air.network.AuthSessionManager;
import com.ixlevik.air.util.PlacesAutocompleteRequest;
import com.ixlevik.air.util.UiUtils;
import com.ixlevik.air.app.wifi.NetworkStateLiveData;
import com.uhooair.biz.R;

import app.transmit.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class BuyUhooDetailsActivity extends BaseActivity implements ApiRequest.ApiRequestListener,
    NetworkStateLiveData.TimeoutListener, TextView.OnEditorActionListener, DialogInterface.OnClickListener, View.OnClickListener {
  private UhooApp app;
  private View loadingView;
  private ScrollView scroller;
  private AddressForm shippingForm;
  private AuthSessionManager presenter;
  private final List<CountryItem> countries = new ArrayList<>();
  private final ArrayList<String> countryNames = new ArrayList<>();
  private CountryItem selectedCountry;
  private InputLayout nameLayout;
  private EditText nameField;
  private TextInputLayout cardNumberLayout;
  private CardMultilineWidget cardWidget;

  @Override public void onConnectivityChanged(boolean isConnected) {
    super.onConnectivityChanged(isConnected);
    refreshState();
  }

  public boolean hideKeyboard(TextView v) {
    UiUtils.toggleKeyboard(v.getContext(), false, v);
    return true;
  }

  /**
   * An unauthorized-token callback closes the screen through finishWithResult; the message id is
   * not read.
   */
  @Override public void onTokenUnauthorized(int errorMessage) {
    finishWithResult();
  }

  /**
   * Only request code 101, the code openCountryPicker starts the picker with, is handled, and only
   * when the result is OK; super still sees every result.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case 101:
        if (resultCode == RESULT_OK) {
          onCountryPicked(requestCode, data);
        }
        break;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.view_country:
        this.openCountryPicker((AddressType) v.getTag(R.id.view_fullname));
        break;
      case R.id.btn_order:
        submitOrder();
        break;
    }
  }

  /**
   * Pairs an ISO country code with its English display name: the name is shown, sorted on and
   * matched against the locale, and the code feeds the places "country:" component.
   */
  private static class CountryItem {
    public String code;
    public String name;

    public CountryItem(String code, String name) {
      this.code = code;
      this.name = name;
    }
  }

  /**
   * Needs loadCountries to have run first so selectedCountry is set; for a selection with code GB
   * the city autocomplete is restricted with "country:GB".
   */
  private void setupShippingForm() {
    this.shippingForm = createAddressForm(AddressType.SHIPPING,
        this.findViewById(R.id.view_shipping));
    if (selectedCountry != null) {
      shippingForm.country.setText(selectedCountry.name);
      shippingForm.placesRequest.setComponents("country:" + selectedCountry.code);
    }
  }

  /**
   * Holds the views of one address section plus its places request; the city adapter is given this
   * same request object, so a later setComponents call changes which cities are suggested.
   */
  private static class AddressForm {
    public TextView country;
    public EditText fullName;
    public EditText street1;
    public EditText street2;
    public PlacesAutocompleteTextView city;
    public EditText state;
    public EditText zip;
    public EditText phone;
    public PlacesAutocompleteRequest placesRequest;
  }

  /**
   * Each field is created inside its InputLayout container looked up under parent, with the
   * activity passed to every field; the returned form owns references to all of them.
   */
  private AddressForm createAddressForm(final AddressType type, View parent) {
    final AddressForm form = new AddressForm();
    ((InputLayout) parent.findViewById(R.id.view_label))
        .getLabelView(getString(type == AddressType.SHIPPING ? R.string.shipping_address
            : R.string.billing_address));
    form.fullName = ((InputLayout) parent.findViewById(R.id.view_fullname))
        .createEditTextWithIcon(getString(R.string.full_name), -1, 8192, this);
    form.country = ((InputLayout) parent.findViewById(R.id.view_country))
        .bindTextInput(getString(R.string.country), -1, this);
    form.street1 = ((InputLayout) parent.findViewById(R.id.view_street1))
        .createEditTextWithIcon(getString(R.string.menu_buy_uhoo_street1), -1, 8192, this);
    form.street2 = ((InputLayout) parent.findViewById(R.id.view_street2))
        .createEditTextWithIcon(getString(R.string.menu_buy_uhoo_street2), -1, 8192, this);
    form.city = ((InputLayout) parent.findViewById(R.id.view_city)).createPlacesInput(
        getString(R.string.city), -1, this);
    form.state = ((InputLayout) parent.findViewById(R.id.view_state))
        .createEditTextWithIcon(getString(R.string.menu_buy_uhoo_state), -1, 8192, this);
    form.zip = ((InputLayout) parent.findViewById(R.id.view_zip))
        .createEditTextWithIcon(getString(R.string.zip), -1, InputType.TYPE_CLASS_NUMBER, this);
    form.phone = ((InputLayout) parent.findViewById(R.id.view_phone))
        .createEditTextWithIcon(getString(R.string.phone_number), -1, InputType.TYPE_CLASS_NUMBER,
            this);
    // The country container carries the address type as its plain tag.
    parent.findViewById(R.id.view_country).setTag(type);
    form.fullName.setTag(R.id.view_fullname, this);
    form.country.setTag(R.id.view_fullname, this);
    // Suggestions are geocode results filtered to "(cities)", using the key from string resources.
    form.placesRequest =
        new PlacesAutocompleteRequest(com.seatgeek.placesautocomplete.model.AutocompleteResultType.GEOCODE,
            getString(R.string.google_places_auto_key), "(cities)");
    form.city.getAdapter().setRequest(form.placesRequest);
    form.city.setOnPlaceSelectedListener(new com.seatgeek.placesautocomplete.OnPlaceSelectedListener() {
      @Override public void onPlaceSelected(com.seatgeek.placesautocomplete.model.Place detail) {
        // A description like "City, State, Country" fills both the city and the state field
        if (detail.description.indexOf(",") != -1) {
          // "Seattle, WA, USA" splits into three tokens, giving city "Seattle" and state "WA";
          // "Paris, France" has only two, so just the city is set.
          String[] tk = detail.description.split(", ");
          form.city.setText(tk[0]);
          if (tk.length > 2) {
            form.state.setText(tk[1]);
            // Simulates the Next action on the state field, as if the user had pressed it, so
            // focus moves on after it is filled.
            form.state.onEditorAction(EditorInfo.IME_ACTION_NEXT);
          }
        } else {
          form.city.setText(detail.description);
        }
        Logger.log(this, "maps desc: " + detail.description + " " + detail.place_id);
        form.city.onEditorAction(EditorInfo.IME_ACTION_NEXT);
      }
    });
    // Passing null detaches any history manager from the city field.
    form.city.setHistoryManager(null);
    return form;
  }

  /**
   * Restyles the Stripe widget by reaching into its inner views by their ids: the number layout
   * gets a bottom margin of minus 6 dp, floating hints are turned off and replaced with
   * placeholder hints, expiry and CVC text is centered, and the focus listeners on the number and
   * expiry fields are cleared.
   */
  private void setupCardForm() {
    ((InputLayout) findViewById(R.id.view_card_label)).getLabelView(getString(R.string.credit_card));
    nameLayout = (InputLayout) findViewById(R.id.view_card_name);
    nameField =
        nameLayout.createEditTextWithIcon(getString(R.string.menu_buy_uhoo_card_name), -1,
            8192, this);
    cardWidget = (CardMultilineWidget) findViewById(R.id.view_stripe_card);
    cardNumberLayout = (TextInputLayout) findViewById(R.id.tl_add_source_card_number_ml);
    LinearLayout.LayoutParams lp =
        (LinearLayout.LayoutParams) cardNumberLayout.getLayoutParams();
    lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin,
        (int) UiUtils.dpToPx(getApplicationContext(), -6));
    cardNumberLayout.setLayoutParams(lp);
    cardNumberLayout.setHintEnabled(false);
    ((TextInputLayout) findViewById(R.id.tl_add_source_expiry_ml)).setHintEnabled(false);
    ((TextInputLayout) findViewById(R.id.tl_add_source_cvc_ml)).setHintEnabled(false);
    EditText numberField = (CardNumberEditText) findViewById(R.id.et_add_source_card_number_ml);
    EditText expiryField = (ExpiryDateEditText) findViewById(R.id.et_add_source_expiry_ml);
    EditText cvcField = (StripeEditText) findViewById(R.id.et_add_source_cvc_ml);
    numberField.setHint("1234");
    expiryField.setHint("MM/YY");
    cvcField.setHint("CVC");
    expiryField.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    cvcField.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    numberField.setOnFocusChangeListener(null);
    expiryField.setOnFocusChangeListener(null);
  }

  /**
   * Runs only while the list is empty, so repeated calls keep the first result; it builds one item
   * per ISO code with its English name, sorts the items by name ignoring case, then fills
   * countryNames in that same order so an index means the same country in both lists.
   */
  private void loadCountries() {
    if (this.countries.isEmpty()) {
      final String[] codes = Locale.getISOCountries();
      Locale locale = app.getSessionStore().getLocale(getApplicationContext());
      Locale enLocale = new Locale("en", "US");
      String localeCountryName = locale.getDisplayCountry(enLocale);
      for (String code : codes) {
        countries.add(new CountryItem(code, new Locale("", code).getDisplayCountry(enLocale)));
      }
      Collections.sort(countries, new Comparator<CountryItem>() {
        @Override public int compare(CountryItem c1, CountryItem c2) {
          return c1.name.compareToIgnoreCase(c2.name);
        }
      });
      for (CountryItem item : countries) {
        countryNames.add(item.name);
        // A name match against the locale's English country name counts only while nothing is
        // selected yet, but a code match always wins and replaces an earlier pick; with en_GB,
        // "United Kingdom" and code GB both point to the same item.
        if ((selectedCountry == null && localeCountryName != null && localeCountryName
            .equalsIgnoreCase(item.name)) || locale.getCountry().equalsIgnoreCase(item.code)) {
          selectedCountry = item;
        }
      }
      // When nothing matches the locale, the alphabetically first country is used.
      if (selectedCountry == null) {
        selectedCountry = countries.get(0);
      }
    }
  }

  private void setupToolbar() {
    final Toolbar toolbar = this.findViewById(R.id.toolbar);
    this.setSupportActionBar(toolbar);
    this.getSupportActionBar().setTitle(R.string.payment_details);
  }

  /**
   * The order matters: countries must be loaded before the shipping form reads selectedCountry.
   */
  private void bindViews() {
    loadingView = this.findViewById(R.id.load_main);
    scroller = (ScrollView) this.findViewById(R.id.scroller);
    this.loadCountries();
    this.setupCardForm();
    this.setupShippingForm();
    this.findViewById(R.id.btn_order).setOnClickListener(this);
  }

  /**
   * Hides the keyboard, then stops at the first failure: an empty name shows an error on its
   * layout and scrolls to it, invalid card fields scroll to the name layout above the card widget,
   * and a card that cannot be built shows an error message.
   */
  private boolean validateInput() {
    UiUtils.toggleKeyboard(this.getApplicationContext(), false, loadingView);
    if (nameField.getText().toString().isEmpty()) {
      nameLayout.showError(getString(R.string.invalid_name));
      nameLayout.requestFocus();
      scroller.smoothScrollTo(0, (int) nameLayout.getY());
      return false;
    }
    if (!cardWidget.validateAllFields()) {
      scroller.smoothScrollTo(0, (int) nameLayout.getY());
      return false;
    }
    if (cardWidget.getCard() == null) {
      Logger.showMessage(getApplicationContext(), Logger.LogLevel.ERROR,
          BuyUhooDetailsActivity.this, getString(R.string.invalid_credit_card), 1);
      return false;
    }
    return true;
  }

  /**
   * Runs the input checks, which show their own errors.
   */
  private void submitOrder() {
    this.validateInput();
  }

  public enum AddressType {
    SHIPPING, BILLING
  }

  /**
   * The position is an index into countryNames; -1, the default when the extra is absent, and
   * out-of-range values are ignored, and the same index picks the code from countries because both
   * lists share one order.
   */
  private void onCountryPicked(final int requestCode, Intent data) {
    final int position = data.getIntExtra("result_selected_item", -1);
    if (position != -1 && position < countryNames.size()) {
      shippingForm.country.setText(countryNames.get(position));
      shippingForm.placesRequest.setComponents("country:" + countries.get(position).code);
      Logger.log(this, countries.get(position).code);
    }
  }

  /**
   * Sends the country names and the index of the current country text; indexOf gives -1 when that
   * text is not an exact entry of the list.
   */
  private void openCountryPicker(final AddressType type) {
    final Intent intent = new Intent(getApplicationContext(), ModalPickerActivity.class);
    intent.putExtra("extra_title", getString(R.string.country));
    intent.putExtra("extra_items", countryNames);
    intent.putExtra("extra_selected_item_position",
        countryNames.indexOf(shippingForm.country.getText()));
    startActivityForResult(intent, 101);
  }

  @Override public void onClick(final DialogInterface dialog, final int which) {
  }

  @Override public void onSnackbarDismissed(final int action) {
    this.refreshState();
  }

  /**
   * The layout must be set before bindViews looks up views, and presenter is kept so onDestroy can
   * cancel the requests registered for this activity.
   */
  @Override protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.observeConnectivity();
    this.setContentView(R.layout.activity_menu_buy_uhoo_details);
    this.app = this.getUhooApp();
    this.presenter = app.getDataComponent();
    this.setupToolbar();
    this.bindViews();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    this.presenter.cancelRequests(this);
  }

  /**
   * Returns false so the default handling of the editor action still runs after the keyboard is
   * hidden.
   */
  @Override public boolean onEditorAction(final TextView v, final int actionId,
      final KeyEvent event) {
    this.hideKeyboard(v);
    return false;
  }

  @Override public void onResponseError(final int requestId, final boolean shouldShowNetErr,
      final int code, final String message) {
  }

  /**
   * Each return to the screen clears any snackbar still showing.
   */
  @Override protected void onResume() {
    super.onResume();
    this.dismissSnackbar();
    this.refreshState();
  }

  private void refreshState() {
  }
}
