/*
 * Runs a price/depreciation calculator screen where the user types one amount and gets the other
 * back from a server. Typing in the input field or picking a handover date asks
 * CalculatorPresenter for a calculation. The presenter reports back through the CalculatorView
 * methods: showResult, hideLoading, showDatePicker and setHandoverDate. While stayOpen is true,
 * results are only shown on screen. After the calculate button is pressed, the next result's price
 * is returned to the calling activity and the screen closes. The extra_type intent value picks
 * which amount the input holds, and it is read on every label, calculation and result step.
 */
package sg.mitazo.auctions.ui.listing.calculator;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import java.util.Calendar;

import sg.mitazo.auctions.R;
import sg.mitazo.auctions.config.ConfigManager;
import sg.mitazo.auctions.item.ListingItem;
import sg.mitazo.auctions.models.AuctionDetailResponse;
import sg.mitazo.auctions.models.CalculatorResponse;
import sg.mitazo.auctions.models.ConfigurationResponse;
import sg.mitazo.auctions.ui.base.ToolbarActivity;
import sg.mitazo.auctions.utils.DateUtils;
import sg.mitazo.auctions.utils.FontUtils.NoMaskTransformation;

public class CalculatorActivity extends ToolbarActivity implements CalculatorView {
    @BindView(R.id.edit_input)
    EditText editInput;
    @BindView(R.id.edit_handover_date)
    EditText editHandoverDate;
    @BindView(R.id.edit_expiry_date)
    EditText editExpiryDate;
    @BindView(R.id.edit_arf)
    EditText editArf;
    @BindView(R.id.edit_result)
    EditText editResult;
    @BindView(R.id.input_desc)
    TextView inputDesc;
    @BindView(R.id.submit_view)
    RelativeLayout submitView;
    @BindView(R.id.btn_submit)
    TextView btnSubmit;
    @BindView(R.id.loading)
    ProgressBar loading;

    private CalculatorPresenter presenter;
    // Stays true until the user presses calculate; then the next result is returned to the caller.
    private boolean stayOpen = true;

    /**
     * Set only when the intent carries extra_calculator_data. Its arf and registeredDate are sent
     * unchanged with every request, while the screen shows them reformatted.
     */
    public AuctionDetailResponse.Calculator calculatorData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The bound views are used right after this call, so binding must be complete by the time
        // super.onCreate returns.
        super.onCreate(savedInstanceState);
        presenter = new CalculatorPresenterImpl(this);

        // Both amount fields share one watcher class, which tells them apart by view id; only
        // editInput triggers calculations.
        editInput.setTransformationMethod(new NoMaskTransformation());
        editInput.addTextChangedListener(new PrefixTextWatcher(editInput));

        editResult.setTransformationMethod(new NoMaskTransformation());
        editResult.addTextChangedListener(new PrefixTextWatcher(editResult));

        editHandoverDate.setOnClickListener(handoverClickListener);
        // Defaults to today, so the submit check passes without opening the picker. The
        // presenter's calendar also starts at now, so the two agree until a date is picked.
        editHandoverDate.setText(DateUtils.getDisplayDateFormat().format(Calendar.getInstance().getTime()));

        if (getIntent().hasExtra("extra_calculator_data")) {
            calculatorData = (AuctionDetailResponse.Calculator) getIntent()
                    .getSerializableExtra("extra_calculator_data");

            // The registered date is parsed and reformatted for the expiry field; an empty value
            // leaves the field as the layout set it.
            if (!TextUtils.isEmpty(calculatorData.registeredDate)) {
                editExpiryDate.setText(DateUtils.formatDate(ListingItem.parseDate(calculatorData.registeredDate)));
            }

            if (!TextUtils.isEmpty(calculatorData.arf)) {
                // Shown with the currency prefix, but calculate sends the raw calculatorData.arf.
                String arf = ConfigManager.getCurrency() + calculatorData.arf;
                editArf.setText(arf);
            }
        }

        applyLabels();
    }

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            // The month is zero-based as in Calendar, so January arrives as 0. The presenter
            // stores the date and then calls setHandoverDate back.
            presenter.setDate(year, month, day);
        }
    };

    View.OnClickListener handoverClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Passes the displayed text so the picker opens on the date already shown.
            presenter.loadHandoverDate(editHandoverDate.getText().toString());
        }
    };

    // Keeps the currency prefix in front of the amount and recalculates while the input is typed.
    private class PrefixTextWatcher implements TextWatcher {
        /**
         * The field this watcher is attached to, compared by id against editInput and editResult.
         */
        private View view;

        public PrefixTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (view.getId() == editInput.getId()) {
                if (editInput.getText().toString().startsWith(ConfigManager.getCurrency())) {
                    // The watcher is detached while calculate runs and reattached afterwards, so
                    // edits made in between do not re-enter it.
                    editInput.removeTextChangedListener(this);

                    String inputText = s.toString().replace(ConfigManager.getCurrency(), "");
                    // At least four characters once the prefix is stripped: "1000" triggers a
                    // request, "999" does not. These automatic results stay on screen because
                    // stayOpen is still true.
                    if (inputText.length() > 3) {
                        calculate();
                    }

                    editInput.addTextChangedListener(this);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Prepends the currency whenever it is missing. Typing 5 into an empty field turns the
            // text into the currency followed by 5, with the cursor moved to the end. The listener
            // is removed around setText so the rewrite does not fire this watcher again.
            if (view.getId() == editInput.getId()) {
                if (!editInput.getText().toString().startsWith(ConfigManager.getCurrency())) {
                    editInput.removeTextChangedListener(this);

                    String inputText = editable.toString().replace(ConfigManager.getCurrency(), "");
                    String curText = ConfigManager.getCurrency() + inputText;
                    editInput.setText(curText);
                    editInput.setSelection(curText.length());

                    editInput.addTextChangedListener(this);
                }
            } else if (view.getId() == editResult.getId()) {
                // The result field follows the same prefix rule, so values set by showResult also
                // appear with the currency.
                if (!editResult.getText().toString().startsWith(ConfigManager.getCurrency())) {
                    editResult.removeTextChangedListener(this);

                    String inputText = editable.toString().replace(ConfigManager.getCurrency(), "");
                    String curText = ConfigManager.getCurrency() + inputText;
                    editResult.setText(curText);
                    editResult.setSelection(curText.length());

                    editResult.addTextChangedListener(this);
                }
            }
        }
    }

    public void showLoading() {
        // Swaps the submit button for the spinner; hideLoading reverses it, and the presenter also
        // calls hideLoading on errors.
        btnSubmit.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        btnSubmit.setVisibility(View.VISIBLE);
        loading.setVisibility(View.GONE);
    }

    @Override
    public void showResult(CalculatorResponse result) {
        hideLoading();

        // After a calculate press, result.price is returned whichever mode is active, and the
        // activity closes.
        if (!stayOpen) {
            Intent intent = new Intent();
            intent.putExtra("calculator_result_bid_amount", result.price);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            // Shows the counterpart of what was typed: a bid amount yields depreciation, and a
            // depreciation yields price. An empty value keeps the previous result.
            if (getIntent().getStringExtra("extra_type")
                    .equals("extra_type_bid_amount")) {
                if (!TextUtils.isEmpty(result.depreciation)) {
                    editResult.setText(result.depreciation);
                }
            } else if (getIntent().getStringExtra("extra_type")
                    .equals("extra_type_depreciation")) {
                if (!TextUtils.isEmpty(result.price)) {
                    editResult.setText(result.price);
                }
            }
        }
    }

    @Override
    public void showDatePicker(Calendar calendar) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, dateSetListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    @Override
    public void setHandoverDate(Calendar calendar) {
        // Shows the picked date and recalculates right away. The presenter's calendar already
        // holds the same date, and that calendar is what the request sends.
        editHandoverDate.setText(DateUtils.getDisplayDateFormat().format(calendar.getTime()));
        calculate();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_depreciation_calculator;
    }

    /**
     * Applies configured text over the layout defaults, but only for labels that exist and are
     * non-empty. The input and result captions swap with extra_type. In bid-amount mode the input
     * uses the bid price label and the result uses the depreciation label; depreciation mode uses
     * the reverse.
     */
    public void applyLabels() {
        ConfigurationResponse.ScreenDisplayLabel bidPriceLabel
                = ConfigManager.getCalculatorDisplayLabel("input.bid_price");
        ConfigurationResponse.ScreenDisplayLabel depreciationLabel
                = ConfigManager.getCalculatorDisplayLabel("input.depreciation");
        if (getIntent().getStringExtra("extra_type")
                .equals("extra_type_bid_amount")) {
            if (bidPriceLabel != null) {
                if (!TextUtils.isEmpty(bidPriceLabel.label)) {
                    TextView label = findViewById(R.id.input);
                    label.setText(bidPriceLabel.label);
                }
                if (!TextUtils.isEmpty(bidPriceLabel.placeholder)) {
                    editInput.setHint(bidPriceLabel.placeholder);
                }
                // inputDesc is bound as optional, so the layout may lack it. The description is
                // set only when the matching config label exists.
                if (inputDesc != null) {
                    inputDesc.setText(getResources().getString(R.string.price_calculator_desc));
                }
            }
            if (depreciationLabel != null) {
                if (!TextUtils.isEmpty(depreciationLabel.label)) {
                    TextView label = findViewById(R.id.result);
                    label.setText(depreciationLabel.label);
                }
            }
        } else if (getIntent().getStringExtra("extra_type")
                .equals("extra_type_depreciation")) {
            if (depreciationLabel != null) {
                if (!TextUtils.isEmpty(depreciationLabel.label)) {
                    TextView label = findViewById(R.id.input);
                    label.setText(depreciationLabel.label);
                }
                if (!TextUtils.isEmpty(depreciationLabel.placeholder)) {
                    editInput.setHint(depreciationLabel.placeholder);
                }
                if (inputDesc != null) {
                    inputDesc.setText(getResources().getString(R.string.depreciation_calculator_desc));
                }
            }
            if (bidPriceLabel != null) {
                if (!TextUtils.isEmpty(bidPriceLabel.label)) {
                    TextView label = findViewById(R.id.result);
                    label.setText(bidPriceLabel.label);
                }
            }
        }

        // The remaining labels are the same in both modes.
        ConfigurationResponse.ScreenDisplayLabel expiryDateLabel
                = ConfigManager.getCalculatorDisplayLabel("input.coe_expiry_date");
        if (expiryDateLabel != null) {
            if (!TextUtils.isEmpty(expiryDateLabel.label)) {
                TextView label = findViewById(R.id.expiry_date);
                label.setText(expiryDateLabel.label);
            }
        }

        ConfigurationResponse.ScreenDisplayLabel arfLabel
                = ConfigManager.getCalculatorDisplayLabel("input.arf");
        if (arfLabel != null) {
            if (!TextUtils.isEmpty(arfLabel.label)) {
                TextView label = findViewById(R.id.arf);
                label.setText(arfLabel.label);
            }
        }

        ConfigurationResponse.ScreenDisplayLabel handoverDateLabel
                = ConfigManager.getCalculatorDisplayLabel("input.handover_date");
        if (handoverDateLabel != null) {
            if (!TextUtils.isEmpty(handoverDateLabel.label)) {
                TextView label = findViewById(R.id.handover_date);
                label.setText(handoverDateLabel.label);
            }
            if (!TextUtils.isEmpty(handoverDateLabel.placeholder)) {
                editHandoverDate.setHint(handoverDateLabel.placeholder);
            }
        }

        ConfigurationResponse.ScreenDisplayLabel calculateLabel
                = ConfigManager.getCalculatorDisplayLabel("button.calculate");
        if (calculateLabel != null) {
            if (!TextUtils.isEmpty(calculateLabel.label)) {
                btnSubmit.setText(calculateLabel.label);
            }
        }
    }

    /**
     * Only this path clears stayOpen, so the response to this request closes the screen with the
     * price.
     */
    @OnClick(R.id.btn_submit)
    void onCalculatorPressed() {
        // Both checks look at the raw text, currency prefix included.
        if (!TextUtils.isEmpty(editInput.getText().toString())
                && !TextUtils.isEmpty(editHandoverDate.getText().toString())) {
            stayOpen = false;
            calculate();
        } else {
            Toast.makeText(this, "Error, you must fill in the field to calculate",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Strips the currency and sends the amount in the price or the depreciation slot according to
     * extra_type, with the other slot null.
     */
    private void calculate() {
        showLoading();
        if (getIntent().getStringExtra("extra_type")
                .equals("extra_type_bid_amount")) {
            String amount = editInput.getText().toString().replace(ConfigManager.getCurrency(), "");
            presenter.calculate(amount,
                    null, calculatorData.arf, calculatorData.registeredDate);
        } else if (getIntent().getStringExtra("extra_type")
                .equals("extra_type_depreciation")) {
            String depreciation = editInput.getText().toString().replace(ConfigManager.getCurrency(), "");
            presenter.calculate(null,
                    depreciation, calculatorData.arf, calculatorData.registeredDate);
        }
    }
}
