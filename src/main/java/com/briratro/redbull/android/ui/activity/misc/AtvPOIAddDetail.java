/*
 * Screen where a logged-in driver enters details for a new point of interest at the location held
 * in the shared application data. onCreate sends the user to login when there is no driver session
 * and closes when there is no location. Otherwise it builds the type spinner, the length-limited
 * inputs, the note counter and the address label. The fields are package-visible, and
 * AddressTextWatcher, PoiAddDetailSaveListener and PoiSaveTask read and write them directly. The
 * save listener validates the inputs and PoiSaveTask submits them in the background.
 */
package com.briratro.redbull.android.ui.activity.misc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.briratro.redbull.android.R;
import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.data.model.DriverSession;
import com.briratro.redbull.android.di.app.IAddPOIValidation;
import com.briratro.redbull.android.ui.AppUIShareData;
import com.briratro.redbull.android.ui.activity.login.AtvLogin;
import com.briratro.redbull.android.ui.nav.AtvSliderNavigation;
import com.briratro.redbull.android.util.AppUtils;
import com.briratro.redbull.android.util.logging.AppLogger;
import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class AtvPOIAddDetail extends AtvSliderNavigation {

    TextView addressView;
    TextView noteCountView;
    /**
     * Set in onCreate from the application context. It stays null if onCreate fails before that
     * point.
     */
    DataManager dataStore = null;
    private DriverSession session;
    /**
     * Resolved through AppUtils.resolve. It supplies the note length limit, the address formatting
     * and the input checks used on save.
     */
    IAddPOIValidation validation;
    EditText nameInput, contactInput, phoneInput, noteInput;
    Spinner poiTypeSpinner;
    private Button saveButton;
    /**
     * Location in E6 integer form, taken from the shared application data. PoiSaveTask divides it
     * by 1E6 when it builds the record.
     */
    GeoPoint location;
    /**
     * Created by PoiSaveTask.onPreExecute and dismissed in its onPostExecute.
     */
    ProgressDialog progressDialog;
    /**
     * Sent as the record description by PoiSaveTask. onCreate does not assign it.
     */
    String remark;
    /**
     * One listener instance is built with the activity and attached to the save button in
     * onCreate.
     */
    private View.OnClickListener saveClickListener = new PoiAddDetailSaveListener(this);

    @SuppressWarnings("rawtypes")
    @Override
    protected final Class getActivityClass() {
        return getClass();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The layout is set before super.onCreate, so the views already exist when the
            // parent's onCreate runs.
            setContentView(R.layout.page_poi_add_detail);
            super.onCreate(savedInstanceState);
            super.setActionBarTitle(getString(R.string.nav_menu_group_misc_add_poi));

            dataStore = DataManager.getInstance(this.getApplicationContext());

            // With no current driver, the login screen is started and this activity finishes.
            session = dataStore.getCurrentDriver();
            if (session == null) {
                Intent loginIntent = new Intent(this, AtvLogin.class);
                startActivity(loginIntent);
                finish();

            } else if (((AppUIShareData) getApplication()).getLocation() == null) {
                // No location to add a POI at
                finish();

            } else {
                validation = (IAddPOIValidation) AppUtils.resolve(IAddPOIValidation.class, this);

                poiTypeSpinner = (Spinner) findViewById(R.id.page_poi_add_detail_poi_type_spinner);
                List<String> list = new ArrayList<String>();
                // The spinner offers seven fixed POI type codes, shown by their display names.
                // PoiSaveTask turns the selected name back into an id with AppUtils.getPoiTypeId,
                // so each name must map back to its code.
                list.add(AppUtils.getPoiTypeName(getApplicationContext(), 6));
                list.add(AppUtils.getPoiTypeName(getApplicationContext(), 8));
                list.add(AppUtils.getPoiTypeName(getApplicationContext(), 12));
                list.add(AppUtils.getPoiTypeName(getApplicationContext(), 14));
                list.add(AppUtils.getPoiTypeName(getApplicationContext(), 15));
                list.add(AppUtils.getPoiTypeName(getApplicationContext(), 16));
                list.add(AppUtils.getPoiTypeName(getApplicationContext(), 17));
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                poiTypeSpinner.setAdapter(dataAdapter);
                // One filter array is shared by the name, contact and phone fields and caps each
                // at 50 characters. Longer input is cut off as it is typed or pasted.
                InputFilter[] filtersDefaultLength = new InputFilter[1];
                filtersDefaultLength[0] = new InputFilter.LengthFilter(50);
                nameInput = (EditText) findViewById(R.id.page_poi_add_detail_poiname);
                nameInput.setFilters(filtersDefaultLength);
                contactInput = (EditText) findViewById(R.id.page_poi_add_detail_poicontact);
                contactInput.setFilters(filtersDefaultLength);// set the max length
                phoneInput = (EditText) findViewById(R.id.page_poi_add_detail_poiphone);
                phoneInput.setFilters(filtersDefaultLength);// set the max length

                // The same maximum drives both the note filter and the counter text. The counter
                // starts at 0/max and AddressTextWatcher keeps it current after that.
                int maxNotesLength = validation.getMaxLength();
                noteCountView = (TextView) findViewById(R.id.page_poi_add_detail_note_count);
                noteCountView.setText(String.format("0/%d", maxNotesLength));
                InputFilter[] filtersNoteLength = new InputFilter[1];
                filtersNoteLength[0] = new InputFilter.LengthFilter(maxNotesLength);
                noteInput = (EditText) findViewById(R.id.page_poi_add_detail_poinote);
                noteInput.setFilters(filtersNoteLength);// set the max
                // length
                noteInput.addTextChangedListener(new AddressTextWatcher(this));

                addressView = (TextView) findViewById(R.id.page_poi_add_detail_address);
                // The location is re-read from the application object, which was found non-null
                // above. With no stored end address, the address is looked up again in degrees:
                // for example, a latitude of 52520000 becomes 52.52.
                location = ((AppUIShareData) getApplication()).getLocation();
                Address last = ((AppUIShareData) getApplication()).getEndAddress();
                if (last == null) {
                    last = dataStore.lookupAddressAgain((double) location.getLatitudeE6() / 1E6, (double) location.getLongitudeE6() / 1E6);
                }
                // formatAddress is given the unknown-address string as its fallback.
                addressView.setText(validation.formatAddress(last, getString(R.string.address_unknow)));

                // butons
                saveButton = (Button) findViewById(R.id.page_poi_add_detail_save);
                saveButton.setOnClickListener(saveClickListener);
            }
        } catch (Exception e) {
            // Any setup failure is logged and broadcast with this class name, and the screen stays
            // as far as it was built. getInstance is called only for its effect, and its result is
            // dropped.
            AppLogger.getInstance(getApplicationContext());
            AppLogger.errorWithThrowable("Exception caught", e);
            AppUtils.broadcastException(getApplicationContext(), getClass().getName());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press while the slider panel's content is visible opens the panel and is
        // consumed. A first back press otherwise goes to the default handling. Other keys and
        // repeated back events return false without reaching the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (sliderPanel != null) {
                if (sliderPanel.isContentVisible()) {
                    sliderPanel.open();
                    return true;
                }
            }
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }
}
