/*
 * Collects subscriber details in one of two dialogs and submits them as an ImportSettings to the
 * activation flow. The contact dialog, built from the subclass layout and shown on creation, asks
 * for name, e-mail, phone and country. The details dialog asks for name, phone, country and usage
 * type, and takes e-mail and plan from public fields. Each submit validates fields in order, stops
 * at the first failure, then calls submitRequest, whose progress dialog starts the request when
 * shown. Results arrive through handler and end in showErrorDialog, whose OK button finishes the
 * activity.
 */
package com.zallaren.common.ui;

import app.ids.ArrayRes;
import app.ids.LayoutIds;
import app.ids.ResourceIds;
import app.ids.ViewIds;
import app.settings.ImportSettings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Serves as the click, spinner-selection and radio-group listener for its own views, and tells
 * sources apart by view id.
 */
public abstract class SubscriberDetail extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, RadioGroup.OnCheckedChangeListener {


    RadioButton professionalRadio;
    RadioButton personalRadio;
    RadioGroup usageTypeGroup;

    private Spinner countrySpinner;

    private View contentView;
    private EditText emailInput;
    private EditText nameInput;
    private EditText phoneInput;
    private EditText detailsPhoneInput;
    private EditText detailsNameInput;

    private TextInputLayout emailLayout;
    private TextInputLayout nameLayout;
    private TextInputLayout phoneLayout;
    private TextInputLayout detailsPhoneLayout;
    private TextInputLayout detailsNameLayout;

    private String selectedCountry;
    private String detailsCountry;

    private Spinner detailsCountrySpinner;

    /**
     * Set by DialogShowListener each time a progress dialog is shown, and
     * ActivationResponseCallback posts outcomes to it; it stays null until the first submit.
     */
    Handler handler;
    /**
     * Holds the sorted contact list only until onCreate replaces it with the prompt-prefixed
     * details list, which onRestoreInstanceState relies on.
     */
    private ArrayAdapter countryAdapter;

    Button submitButton;
    Button detailsSubmitButton;

    AlertDialog contactDialog;
    /**
     * Visible to subclasses; dismissing it by any means finishes the activity.
     */
    protected  AlertDialog detailsDialog ;

    private ImageView closeButton;
    private ImageView detailsCloseButton;


    /**
     * Set only by onCheckedChanged, to "Personal use" or "Professional use", and sent as
     * ImportSettings.usageType.
     */
    public String usageType;
    /**
     * plan and email are not read from any input here; submitDetailsForm copies them as they are,
     * so null is sent unless something sets them first.
     */
    public String plan;
    public String email;
    /**
     * Read by the contact dialog's dismiss listener; while it is false, dismissing that dialog
     * finishes the activity.
     */
    private boolean dismissHandled = false;


    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Forces the soft keyboard visible only when focus was actually granted; a view that refuses
     * focus leaves the keyboard as it was.
     */
    private void requestFocusWithInput(View view) {
        if (view.requestFocus()) {
            SubscriberDetail.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Checks name, then e-mail, then phone, and returns at the first failure, so only that field
     * gets an error and focus. The stored texts are the raw input, not the trimmed values the
     * validators checked, and country is whatever onItemSelected last recorded.
     */
    private void submitContactForm() {

        if (!validateName()) {
            return;
        }
        if (!validateEmail()) {
            return;
        }

        if (!validatePhone()) {
            return;
        }
        ImportSettings importSettings = new ImportSettings();
        importSettings.email = emailInput.getText().toString();
        importSettings.name = nameInput.getText().toString();
        importSettings.phone = phoneInput.getText().toString();
        importSettings.country = selectedCountry;
        submitRequest(importSettings);
    }

    /**
     * Checks name, then phone, then country, then usage type. The usage check reads the radio
     * buttons directly, not usageType.
     */
    private void submitDetailsForm() {

        if (!validateDetailName()) {
            return;
        }
        if (!validateDetailPhone()) {
            return;
        }

        if (!validateDetailCountry()) {
            return;
        }
        if (!professionalRadio.isChecked() && !personalRadio.isChecked()) {
            // Reported by a Toast only; no view gets focus or an error.
            Toast.makeText(getApplicationContext(), ResourceIds.selectUsageType, Toast.LENGTH_LONG).show();
            return;
        }

        ImportSettings importSettings = new ImportSettings();
        importSettings.email = this.email;
        importSettings.phone = detailsPhoneInput.getText().toString();
        importSettings.usageType = usageType;
        importSettings.name = detailsNameInput.getText().toString();
        importSettings.plan = this.plan;
        importSettings.country = detailsCountry;
        submitRequest(importSettings);
    }

    private boolean validateDetailName() {
        if (detailsNameInput.getText().toString().trim().isEmpty()) {
            detailsNameLayout.setError(getString(ResourceIds.nameRequired));
            requestFocusWithInput(detailsNameInput);
            return false;
        } else {
            detailsNameLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Fails while detailsCountry still equals the prompt text, compared ignoring case, which is
     * its value until the user picks another entry because onCreate selects position 0.
     */
    private boolean validateDetailCountry() {

        // The first entry of the details spinner is the "select country" prompt
        if (detailsCountry.equalsIgnoreCase(getString(ResourceIds.selectCountry))) {
            Toast.makeText(this, ResourceIds.countryRequired, Toast.LENGTH_LONG).show();
            requestFocusWithInput(detailsCountrySpinner);
            return false;
        } else {
            return true;
        }
    }

    private boolean validateEmail() {
        String email = emailInput.getText().toString().trim();

        if (email.isEmpty() || !isValidEmail(email)) {
            emailLayout.setError(getString(ResourceIds.invalidEmail));
            requestFocusWithInput(emailInput);
            return false;
        } else {
            emailLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Whitespace-only input counts as empty; the error and focus go to this field, and false makes
     * submitContactForm stop.
     */
    private boolean validateName() {
        if (nameInput.getText().toString().trim().isEmpty()) {
            nameLayout.setError(getString(ResourceIds.nameRequired));
            requestFocusWithInput(nameInput);
            return false;
        } else {
            nameLayout.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validatePhone() {
        if (phoneInput.getText().toString().trim().isEmpty()) {
            phoneLayout.setError(getString(ResourceIds.phoneRequired));
            requestFocusWithInput(phoneInput);
            return false;
        } else {
            phoneLayout.setErrorEnabled(false);
        }

        return true;
    }


    /**
     * Works like validatePhone, but on the details dialog's input and layout.
     */
    private boolean validateDetailPhone() {
        if (detailsPhoneInput.getText().toString().trim().isEmpty()) {
            detailsPhoneLayout.setError(getString(ResourceIds.phoneRequired));
            requestFocusWithInput(detailsPhoneInput);
            return false;
        } else {
            detailsPhoneLayout.setErrorEnabled(false);
        }

        return true;
    }


    /**
     * Shows every result, success included, with the given message. OK dismisses both dialogs and
     * finishes the activity; dismissing detailsDialog also fires its own listener, which calls
     * finish too.
     */
    public void showErrorDialog(String message) {

        new AlertDialog.Builder(this).setTitle(ResourceIds.resultDialogTitle).setMessage(message).setPositiveButton(getString(ResourceIds.ok), (dialog, which) -> {
            contactDialog.dismiss();
            detailsDialog.dismiss();
            finish();
        }).show();
    }

    /**
     * Each call creates a new ProgressDialog that is not kept here; the ResultHandler bound to it
     * in onShow dismisses it when an outcome arrives.
     */
    public void submitRequest(ImportSettings importSettings) {
        ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.setTitle(getString(ResourceIds.progressTitle));
        // The package name picks between two progress texts, and any other package gets
        // progressMessage.
        pDialog.setMessage(getString(getPackageName().equals("com.zallaren.surefox") ? ResourceIds.progressMessageForApp : ResourceIds.progressMessage));

        // Registered before show, so this showing fires the listener that starts the request.
        pDialog.setOnShowListener(new DialogShowListener(this, importSettings));

        pDialog.show();
    }

    /**
     * Layout for the contact dialog; it must contain every view id that onCreate looks up in
     * contentView.
     */
    public abstract int getLayoutResId();

    /**
     * Called by ResultHandler on the UI thread when e-mail verification is required, before the
     * notice dialog.
     */
    public abstract void onSuccess() ;

    @Override
    public void onBackPressed() {
        finish();
    }


    /**
     * Other ids, including -1 when the group is cleared, leave usageType unchanged.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == ViewIds.personalRadio) {
            usageType = "Personal use";
        }
        if (checkedId == ViewIds.professionalRadio) {
            usageType = "Professional use";
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == ViewIds.closeButton) {
            finish();
        } else if (v.getId() == ViewIds.submitButton) {
            submitContactForm();
        }
        if (v.getId() == ViewIds.detailsSubmitButton) {
            submitDetailsForm();
        }
        if (v.getId() == ViewIds.detailsCloseButton) {
            // Dismissing fires detailsDialog's listener, which calls finish as well.
            detailsDialog.dismiss();
            finish();
        }

    }


    /**
     * Builds both dialogs up front but shows only the contact dialog; the details dialog is
     * created unshown, and all listeners are attached before contactDialog is shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String[] countries;
        super.onCreate(savedInstanceState);
        // Resizes the window for the soft keyboard instead of panning it.
        SubscriberDetail.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        // Inflated with no parent because the dialog supplies the container.
        contentView = LayoutInflater.from(this).inflate(getLayoutResId(), null);
        dialogBuilder.setView(contentView);

        closeButton = contentView.findViewById(ViewIds.closeButton);
        submitButton = contentView.findViewById(ViewIds.submitButton);

        nameLayout = contentView.findViewById(ViewIds.nameLayout);
        emailLayout = contentView.findViewById(ViewIds.emailLayout);
        phoneLayout = contentView.findViewById(ViewIds.phoneLayout);

        nameInput = contentView.findViewById(ViewIds.nameInput);
        emailInput = contentView.findViewById(ViewIds.emailInput);
        phoneInput = contentView.findViewById(ViewIds.phoneInput);


        AlertDialog.Builder detailDialogBuilder = new AlertDialog.Builder(this);

        View details = LayoutInflater.from(this).inflate(LayoutIds.subscriberDetails, null);
        detailDialogBuilder.setView(details);

        detailsDialog = detailDialogBuilder.create();

        usageTypeGroup = details.findViewById(ViewIds.usageTypeGroup);

        professionalRadio = details.findViewById(ViewIds.professionalRadio);
        personalRadio = details.findViewById(ViewIds.personalRadio);
        detailsPhoneInput = details.findViewById(ViewIds.detailsPhoneInput);
        detailsNameInput = details.findViewById(ViewIds.detailsNameInput);

        detailsNameLayout = details.findViewById(ViewIds.detailsNameLayout);

        detailsSubmitButton = details.findViewById(ViewIds.detailsSubmitButton);
        detailsPhoneLayout = details.findViewById(ViewIds.detailsPhoneLayout);

        detailsCloseButton = details.findViewById(ViewIds.detailsCloseButton);


        usageTypeGroup.setOnCheckedChangeListener(this);
        detailsSubmitButton.setOnClickListener(this);
        detailsCloseButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        nameInput.addTextChangedListener(new FieldWatcher(nameInput));
        emailInput.addTextChangedListener(new FieldWatcher(emailInput));
        phoneInput.addTextChangedListener(new FieldWatcher(phoneInput));

        countries = getResources().getStringArray(ArrayRes.countries);

        // Arrays.asList is a fixed-size view of the array, so sorting it reorders countries in
        // place, ignoring case.
        List<String> countryList = Arrays.asList(countries);
        Collections.sort(countryList, String.CASE_INSENSITIVE_ORDER);
        countryAdapter = new ArrayAdapter<String>(this, LayoutIds.spinnerItem, countryList);


        countrySpinner = contentView.findViewById(ViewIds.countrySpinner);
        countrySpinner.setAdapter(countryAdapter);
        // Defaults the contact spinner to "United States" by its position in the sorted list.
        countrySpinner.setSelection(countryAdapter.getPosition("United States"));
        countrySpinner.setOnItemSelectedListener(this);

        // Copied into an ArrayList because the fixed-size asList view would throw on add. The
        // prompt then goes in at index 0, so every country sits one position later in this
        // adapter.
        List<String> list = new ArrayList<String>(countryList);
        list.add(0, getString(ResourceIds.selectCountry));
        countryAdapter = new ArrayAdapter<String>(this, LayoutIds.spinnerItem, list);


        detailsCountrySpinner = details.findViewById(ViewIds.detailsCountrySpinner);
        detailsCountrySpinner.setAdapter(countryAdapter);

        detailsCountrySpinner.setPrompt(getString(ResourceIds.selectCountry));
        // Starts on the prompt, which validateDetailCountry rejects until a country is picked.
        detailsCountrySpinner.setSelection(0);
        detailsCountrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, android.view.View view, int pos, long id) {
                // Stores the shown text, so picking the prompt again sets detailsCountry back to
                // it.
                String country = parent.getItemAtPosition(pos).toString();
                detailsCountry = country;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        contactDialog = dialogBuilder.create();

        

        contactDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            public void onDismiss(DialogInterface dialog)
            {
                if(!dismissHandled)
                    finish();
            }
        });
        // Shown on every creation; after a recreation, onRestoreInstanceState may also show
        // detailsDialog over it.
        contactDialog.show();


        // Dismissing the details dialog always finishes the activity, whatever caused the
        // dismissal.
        detailsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });
    }

    /**
     * Handles the contact spinner only; the details spinner has its own anonymous listener.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, android.view.View v, int position, long id) {
        selectedCountry = parent.getItemAtPosition(position).toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Only shows a Toast; selectedCountry keeps its previous value.
        Toast.makeText(parent.getContext(), ResourceIds.nothingSelected, Toast.LENGTH_LONG).show();
    }

    /**
     * Restores whichever dialog onSaveInstanceState recorded, and the dialog_showing flag wins.
     * The shared keys name, number and countryName are read according to that flag.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        } else if(savedInstanceState.getBoolean("dialog_showing", false)) {
            if (detailsDialog != null) {
                detailsDialog.show();
                detailsNameInput.setText(savedInstanceState.getString("name"));
                detailsPhoneInput.setText(savedInstanceState.getString("number"));
                // countryAdapter is the prompt-prefixed details adapter here, so a saved country
                // maps to its shifted position, for example index 1 for the first country.
                detailsCountrySpinner.setSelection(countryAdapter.getPosition(savedInstanceState.getString("countryName")));

                // personal takes precedence; the keys personal and professinal must match the ones
                // written in onSaveInstanceState.
                if(savedInstanceState.getBoolean("personal")) {
                    personalRadio.setChecked(true);
                } else if (savedInstanceState.getBoolean("professinal")) {
                    professionalRadio.setChecked(true);
                }
            }
        } else if(savedInstanceState.getBoolean("dialog_showing_alert", false)) {
            if (contactDialog != null) {
                contactDialog.show();
                emailInput.setText(savedInstanceState.getString("email"));
                nameInput.setText(savedInstanceState.getString("name"));
                phoneInput.setText(savedInstanceState.getString("number"));
                // Uses the contact spinner's own adapter, whose positions have no prompt offset.
                countrySpinner.setSelection(((ArrayAdapter) countrySpinner.getAdapter()).getPosition(savedInstanceState.getString("countryName")));
            }
        }
    }

    /**
     * Saves only one dialog's state, checking the details dialog first; when neither is showing
     * nothing extra is written, and restore does nothing.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (detailsDialog.isShowing()) {
            outState.putBoolean("dialog_showing", detailsDialog.isShowing());
            outState.putBoolean("personal", personalRadio.isChecked());
            outState.putBoolean("professinal", professionalRadio.isChecked());
            outState.putString("name", detailsNameInput.getText().toString());
            outState.putString("number", detailsPhoneInput.getText().toString());
            // May save the prompt text itself, and restore then selects position 0 again.
            outState.putString("countryName", detailsCountry);
        } else if (contactDialog.isShowing()) {
            outState.putBoolean("dialog_showing_alert", contactDialog.isShowing());
            outState.putString("email", emailInput.getText().toString());
            outState.putString("name", nameInput.getText().toString());
            outState.putString("number", phoneInput.getText().toString());
            outState.putString("countryName", selectedCountry);
        }
    }


    // Re-validates the contact form field it is attached to while the user types
    private class FieldWatcher implements TextWatcher {

        /**
         * The input whose id selects the validator; ids other than the three contact inputs are
         * ignored.
         */
        private View view;

        private FieldWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int lengthBefore, int lengthAfter) {
            // start is the edit position and lengthBefore the number of replaced characters, and
            // validation is skipped when the two are equal. Typing the first character into an
            // empty field (0, 0) or deleting the last character of "ab" (1, 1) is skipped, while
            // typing a second character (1, 0) validates.
            if (start != lengthBefore) {
                if (view.getId() == ViewIds.nameInput) {
                    validateName();
                } else if (view.getId() == ViewIds.emailInput) {
                    validateEmail();
                } else if (view.getId() == ViewIds.phoneInput) {
                    validatePhone();
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

}
