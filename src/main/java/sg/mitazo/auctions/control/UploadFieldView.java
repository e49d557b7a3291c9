/*
 * Builds one labelled form field for the upload screens from layout attributes and server-supplied
 * configuration, showing either a text box or a dropdown. The constructor reads the field key and
 * other attributes and sets up the text box: input type, length and caps filters, a currency
 * prefix, and date or date-and-time pickers. It then looks up the field's label entry in
 * ConfigManager to set the title, hint, default value, required marker and visibility. Dropdown
 * options come from ConfigManager maps chosen by the field key, and a default given as a map key
 * is turned into a list position. Callers read the results through getText, getSpinner, isRequired
 * and isVisible.
 */
package sg.mitazo.auctions.control;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import carro.base.util.ErrorLogger;

import com.joanzapata.iconify.widget.IconTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import sg.mitazo.auctions.R;
import sg.mitazo.auctions.config.ConfigManager;
import sg.mitazo.auctions.models.ConfigurationResponse;
import sg.mitazo.auctions.utils.DateUtils;
import sg.mitazo.auctions.utils.FontUtils;
import sg.mitazo.auctions.utils.font.TypefaceCache;

/**
 * All setup happens once in the constructor. The flags below are not updated afterwards, so later
 * changes to the view's visibility do not show up in isVisible.
 */
public class UploadFieldView extends LinearLayout {
    private LinearLayout titleView;
    private TextView titleText;
    private IconTextView requiredIcon;
    private Spinner spinner;
    /**
     * Package-private and shared with the anonymous listeners below, which rewrite its text for
     * the currency prefix and for picker results.
     */
    EditText editText;
    /**
     * Starts true and is set false when the field has no configuration entry or its entry is not
     * marked visible.
     */
    private boolean visible = true;
    private boolean required = false;
    /**
     * Set only when the currency prefix attribute is true; getText reads it to decide whether to
     * strip the currency.
     */
    private boolean hasPrefix = false;
    /**
     * Shared by the picker listeners and click handlers. A click seeds it from the current text or
     * resets it to now, the date listener writes year, month and day, and the time listener then
     * adds hour and minute before formatting.
     */
    Calendar calendar = Calendar.getInstance();

    /**
     * Delegates with no attributes, so the field key read below is null.
     */
    public UploadFieldView(Context context) {
        this(context, null);
    }

    public UploadFieldView(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout is inflated into this view first, because the findViewById calls below look up
     * children that exist only after inflation.
     */
    public UploadFieldView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_upload_field, this);
        titleView = findViewById(R.id.uf_title_view);
        titleText = findViewById(R.id.uf_title);
        requiredIcon = findViewById(R.id.uf_required);
        spinner = findViewById(R.id.uf_spinner);
        editText = findViewById(R.id.uf_edit);

        // The indices passed to ta below are positions in this styleable array. They must
        // match its declared order.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.UploadFieldView);
        // configuration key of the field
        final String field = ta.getString(R.styleable.UploadFieldView_fieldKey);
        // Raw input type changes the keyboard without changing how the text is shown; the
        // multi-line attribute further down replaces it.
        if (ta.hasValue(R.styleable.UploadFieldView_fieldInputType))
            editText.setRawInputType(ta.getInt(R.styleable.UploadFieldView_fieldInputType, InputType.TYPE_NULL));
        // Sets the only filter. If all caps is also set, the filters are replaced further down
        // with both.
        if (ta.hasValue(R.styleable.UploadFieldView_fieldMaxLength))
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(ta.getInt(R.styleable.UploadFieldView_fieldMaxLength, 10))});
        // Defaults to one line when the attribute is absent.
        if (ta.hasValue(R.styleable.UploadFieldView_fieldMaxLines))
            editText.setMaxLines(ta.getInt(R.styleable.UploadFieldView_fieldMaxLines, 1));
        else
            editText.setMaxLines(1);
        // Without the attribute the keyboard action is Next, which moves to the following field.
        if (ta.hasValue(R.styleable.UploadFieldView_fieldImeOptions))
            editText.setImeOptions(ta.getInt(R.styleable.UploadFieldView_fieldImeOptions, EditorInfo.IME_ACTION_NEXT));
        else
            editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // keeps the currency prefix in front of the entered amount
        if (ta.hasValue(R.styleable.UploadFieldView_fieldCurrencyPrefix) && ta.getBoolean(R.styleable.UploadFieldView_fieldCurrencyPrefix, false)) {
            hasPrefix = true;
            // Registered once here; the watcher removes and re-adds itself during its own rewrite.
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Runs only for deletions, where no characters are added. When what remains
                    // equals the currency exactly, the same text is set again.
                    if (count == 0 && s != null) {
                        if (ConfigManager.getCurrency().equals(s.toString())) {
                            editText.setText(s.toString());
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Nothing changes while the text already starts with the currency, which also
                    // stops the rewrite below from repeating.
                    if (!editText.getText().toString().startsWith(ConfigManager.getCurrency())) {
                        // The watcher is detached while the text is replaced, so setText does not
                        // call it again from inside itself, and it is attached again afterwards.
                        editText.removeTextChangedListener(this);
                        String str = s.toString();
                        // The currency is removed everywhere before it is added back in front, so
                        // a prefix typed in the middle does not remain. The currency is matched
                        // as plain text, so a symbol such as "$" in it is no pattern.
                        str = str.replace(ConfigManager.getCurrency(), "");
                        // Emptied text stays empty instead of holding the currency alone. Example
                        // with currency "$": typing "5" into an empty box gives "5", which becomes
                        // "$5"; deleting the "$" of "$50" gives "50", which becomes "$50".
                        if (!TextUtils.isEmpty(str))
                            str = ConfigManager.getCurrency() + str;
                        editText.setText(str);
                        // The cursor goes to the end, after the inserted currency, so typing
                        // continues after the digits.
                        editText.setSelection(str.length());
                        editText.addTextChangedListener(this);
                    }

                }
            });
        }

        // Picker fields cannot take focus, so a tap runs the click listener and opens a dialog
        // instead of the keyboard.
        if (ta.hasValue(R.styleable.UploadFieldView_fieldPicker) &&
                ta.getBoolean(R.styleable.UploadFieldView_fieldPicker, false)) {
            editText.setFocusable(false);
            // These two keys get a date dialog followed by a time dialog and use the time format.
            // Every other picker key gets a date dialog only and the date format.
            if ("auction.time_end".equals(field) || "receiving_receipt.delivery_date".equals(field)) {
                editText.setOnClickListener(new OnClickListener() {
                    // Last step of the chain: adds hour and minute to the date already stored in
                    // calendar and writes the combined value with the time format.
                    TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            calendar.set(Calendar.MINUTE, minute);
                            editText.setText(DateUtils.getTimeFormat().format(calendar.getTime()));
                        }
                    };

                    // Middle step: stores the chosen date and opens the time dialog instead of
                    // writing text, so the field changes only after a time is picked.
                    DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(DatePicker view, int year, int monthOfYear,
                                              int dayOfMonth) {
                            calendar.set(Calendar.YEAR, year);
                            calendar.set(Calendar.MONTH, monthOfYear);
                            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            // The time dialog opens on the hour and minute already in calendar,
                            // which come from the parsed text or from now. The last constructor
                            // argument shows it in 24-hour form.
                            int mHour = calendar.get(Calendar.HOUR_OF_DAY);
                            int mMinute = calendar.get(Calendar.MINUTE);
                            TimePickerDialog timePicker = new TimePickerDialog(context, timeListener, mHour, mMinute, true);
                            timePicker.setTitle("Select Time");
                            timePicker.show();
                        }
                    };

                    @Override
                    public void onClick(View v) {
                        // Parsing the current text seeds the dialogs with the stored value. A
                        // parse failure is logged and no dialog opens.
                        try {
                            if (!TextUtils.isEmpty(editText.getText().toString())) {
                                Date date = DateUtils.getTimeFormat().parse(editText.getText().toString());
                                calendar.setTime(date);
                            } else
                                calendar = Calendar.getInstance();

                            // Calendar and the dialog both count months from zero, so the month
                            // passes through without adjustment.
                            DatePickerDialog dpd = new DatePickerDialog(context, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                            dpd.show();
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                        }
                    }
                });
            } else {
                // Date-only variant: the same seeding rules apply, but the result is written with
                // the date format and no time dialog follows.
                editText.setOnClickListener(new OnClickListener() {
                    // Writes year, month and day, keeping the time already in calendar, and shows
                    // the result with the date format.
                    DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(DatePicker view, int year, int monthOfYear,
                                              int dayOfMonth) {
                            calendar.set(Calendar.YEAR, year);
                            calendar.set(Calendar.MONTH, monthOfYear);
                            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            editText.setText(DateUtils.getDateFormat().format(calendar.getTime()));
                        }
                    };

                    @Override
                    public void onClick(View v) {
                        try {
                            // Text that does not match the date format throws, the catch below
                            // logs it, and no dialog opens.
                            if (!TextUtils.isEmpty(editText.getText()))
                                calendar.setTime(DateUtils.getDateFormat().parse(editText.getText().toString()));
                            else
                                calendar = Calendar.getInstance();

                            DatePickerDialog dpd = new DatePickerDialog(context, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                            dpd.show();
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                        }
                    }
                });
            }
        }
        // All caps is kept together with the max length filter when both are set.
        if (ta.hasValue(R.styleable.UploadFieldView_fieldAllCaps) &&
                ta.getBoolean(R.styleable.UploadFieldView_fieldAllCaps, false))
            editText.setFilters(ta.hasValue(R.styleable.UploadFieldView_fieldMaxLength) ? new InputFilter[] {new InputFilter.AllCaps(), new InputFilter.LengthFilter(ta.getInt(R.styleable.UploadFieldView_fieldMaxLength, 10))}
                    : new InputFilter[] {new InputFilter.AllCaps()});

        if (ta.hasValue(R.styleable.UploadFieldView_fieldNoMask) &&
                ta.getBoolean(R.styleable.UploadFieldView_fieldNoMask, false))
            editText.setTransformationMethod(new FontUtils.NoMaskTransformation());

        // Replaces any input type set from fieldInputType above with capitalised multi-line text.
        if (ta.hasValue(R.styleable.UploadFieldView_fieldMultiLine) &&
                ta.getBoolean(R.styleable.UploadFieldView_fieldMultiLine, false))
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        // The label entry drives everything below. It is final so the adapters' getView overrides
        // can read its placeholder.
        final ConfigurationResponse.ScreenDisplayLabel item;
        // Keys containing "receiving_receipt" are looked up among the receiving receipt labels;
        // all others are looked up among the upload screen labels.
        if (field != null && field.contains("receiving_receipt"))
            item = ConfigManager.getReceivingReceiptLabel(field);
        else
            item = ConfigManager.getUploadScreenLabel(field);
        // A missing key or an unconfigured field hides the whole view and skips the rest of the
        // setup; the font below is still applied.
        if (TextUtils.isEmpty(field) ||
                item == null) {
            visible = false;
            setVisibility(GONE);
        } else {
            // input type of the field: "spinner" or "edit"
            String type = ta.getString(R.styleable.UploadFieldView_fieldType);
            // A type other than "spinner" or "edit" leaves both children as the layout declares
            // them.
            if ("spinner".equals(type)) {
                spinner.setVisibility(View.VISIBLE);
                editText.setVisibility(View.GONE);
                // Customer id types and countries show their names sorted, with no blank entry.
                if ("listing.customer_id_type".equals(field)) {
                    SortedMap<String, String> ownerIdTypes = ConfigManager.getOwnerIdTypes();
                    List<String> temp = new ArrayList<String>(ownerIdTypes.size());
                    temp.addAll(ownerIdTypes.values());
                    DateUtils.sortList(temp);
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.simple_spinner_item, temp);
                    adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(adapter);
                } else if ("listing.country_code".equals(field)) {
                    Map<String, String> countries = ConfigManager.getCountries();
                    List<CharSequence> temp = new ArrayList<CharSequence>(countries.values());
                    DateUtils.sortList(temp);
                    ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context, R.layout.simple_spinner_item, temp);
                    adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(adapter);
                } else if ("listing.condition_of_car".equals(field)) {
                    // The remaining lists keep the map's value order and get a blank entry at
                    // position 0, so position 0 means no choice and each option sits one place
                    // after its key's index.
                    Map<String, String> dropdownOptions = ConfigManager.getCarConditions();
                    List<String> temp = new ArrayList<String>(dropdownOptions.values());
                    temp.add(0, "");
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                            R.layout.simple_spinner_item, temp) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);
                            // The blank first row shows the configured placeholder as a hint.
                            if (position == 0) {
                                TextView tv = view.findViewById(android.R.id.text1);
                                if (!TextUtils.isEmpty(item.placeholder))
                                    tv.setHint(item.placeholder);
                            }
                            return view;
                        }
                    };
                    adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(adapter);
                } else if ("listing.opc".equals(field)) {
                    // Exceptions while building these options are ignored, which leaves the
                    // spinner without an adapter.
                    try {
                        Map<String, String> dropdownOptions = ConfigManager.getOpcOptions();
                        List<String> temp = new ArrayList<String>(dropdownOptions.values());
                        temp.add(0, "");
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.simple_spinner_item, temp) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View view = super.getView(position, convertView, parent);
                                if (position == 0) {
                                    TextView tv = view.findViewById(android.R.id.text1);
                                    if (!TextUtils.isEmpty(item.placeholder))
                                        tv.setHint(item.placeholder);
                                }
                                return view;
                            }
                        };
                        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(adapter);
                    } catch (Exception e) {
                        // ignored
                    }
                } else if ("listing.agent_car".equals(field)) {
                    try {
                            Map<String, String> dropdownOptions = ConfigManager.getPiCarOptions();
                            List<String> temp = new ArrayList<String>(dropdownOptions.values());
                            temp.add(0, "");
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.simple_spinner_item, temp) {
                                @Override
                                public View getView(int position, View convertView, ViewGroup parent) {
                                    View view = super.getView(position, convertView, parent);
                                    if (position == 0) {
                                        TextView tv = view.findViewById(android.R.id.text1);
                                        if (!TextUtils.isEmpty(item.placeholder))
                                            tv.setHint(item.placeholder);
                                    }
                                    return view;
                                }
                            };
                            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
                            spinner.setAdapter(adapter);
                    } catch (Exception e) {
                        // ignored
                    }
                } else if ("listing.transmission".equals(field)) {
                    Map<String, String> dropdownOptions = ConfigManager.getTransmissions();
                    List<String> temp = new ArrayList<String>(dropdownOptions.values());
                    temp.add(0, "");
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.simple_spinner_item, temp) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);
                            if (position == 0) {
                                TextView tv = view.findViewById(android.R.id.text1);
                                if (!TextUtils.isEmpty(item.placeholder))
                                    tv.setHint(item.placeholder);
                            }
                            return view;
                        }
                    };
                    adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(adapter);
                } else if ("listing.fuel".equals(field)) {
                    Map<String, String> dropdownOptions = ConfigManager.getFuelOptions();
                    List<String> temp = new ArrayList<String>(dropdownOptions.values());
                    temp.add(0, "");
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.simple_spinner_item, temp) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);
                            if (position == 0) {
                                TextView tv = view.findViewById(android.R.id.text1);
                                if (!TextUtils.isEmpty(item.placeholder))
                                    tv.setHint(item.placeholder);
                            }
                            return view;
                        }
                    };
                    adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(adapter);
                } else if ("listing.engine_cc".equals(field)) {
                    Map<String, String> dropdownOptions = ConfigManager.getEngineCcOptions();
                    List<String> temp = new ArrayList<String>(dropdownOptions.values());
                    temp.add(0, "");
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.simple_spinner_item, temp) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);
                            if (position == 0) {
                                TextView tv = view.findViewById(android.R.id.text1);
                                if (!TextUtils.isEmpty(item.placeholder))
                                    tv.setHint(item.placeholder);
                            }
                            return view;
                        }
                    };
                    adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(adapter);
                } else if ("auction.auction_type".equals(field)) {
                    try {
                        Map<String, String> dropdownOptions = ConfigManager.getAuctionTypes();
                        List<String> temp = new ArrayList<String>(dropdownOptions.values());
                        temp.add(0, "");
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.simple_spinner_item, temp) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View view = super.getView(position, convertView, parent);
                                if (position == 0) {
                                    TextView tv = view.findViewById(android.R.id.text1);
                                    if (!TextUtils.isEmpty(item.placeholder))
                                        tv.setHint(item.placeholder);
                                }
                                return view;
                            }
                        };
                        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(adapter);
                    } catch (Exception ex) {
                        // ignored
                    }
                } else if ("auction.auction_time_limit".equals(field)) {
                    try {
                        Map<String, String> dropdownOptions = ConfigManager.getAuctionTimeLimits();
                        List<String> temp = new ArrayList<String>(dropdownOptions.values());
                        temp.add(0, "");
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.simple_spinner_item, temp) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View view = super.getView(position, convertView, parent);
                                if (position == 0) {
                                    TextView tv = view.findViewById(android.R.id.text1);
                                    if (!TextUtils.isEmpty(item.placeholder))
                                        tv.setHint(item.placeholder);
                                }
                                return view;
                            }
                        };
                        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(adapter);
                    } catch (Exception ex) {
                        // ignored
                    }
                } else if ("quote.sales_executive_branch".equals(field)) {
                    try {
                        // Branches are listed by company key, unsorted, with no blank entry, and
                        // no default selection is made for them below.
                        ArrayList<String> temp = new ArrayList<String>(ConfigManager.getCompanies().keySet());
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.simple_spinner_item, temp);
                        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(adapter);
                    } catch (Exception ex) {
                        // ignored
                    }
                }
            } else if ("edit".equals(type)) {
                spinner.setVisibility(View.GONE);
                editText.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(item.label)) {
                titleText.setText(item.label.toUpperCase());
            }

            // The placeholder becomes the text box hint; spinner lists with a blank entry also
            // show it on that entry.
            if (!TextUtils.isEmpty(item.placeholder)) {
                editText.setHint(item.placeholder);
            }

            // The default is written into the text box for every type, including spinners, where
            // the box is hidden.
            if (!TextUtils.isEmpty(item.defaultValue)) {
                editText.setText(item.defaultValue);
                if ("spinner".equals(type)) {
                    try {
                        String val = item.defaultValue;
                        // Customer id types and countries are listed by their sorted names, so the
                        // default key's name is looked up among them. A default not among the keys
                        // leaves the spinner on its first entry.
                        if ("listing.customer_id_type".equals(field)) {
                            List<String> temp = new ArrayList<String>();
                            Collection<String> names = ConfigManager.getOwnerIdTypes().values();
                            for (String name: names)
                                temp.add(name);
                            DateUtils.sortList(temp);
                            // The default is a key. Its name is looked up and located in a list
                            // sorted the same way as the adapter's, so the position matches what
                            // is shown.
                            int idx = temp.indexOf(ConfigManager.getOwnerIdTypes().get(val));
                            if (idx != -1)
                                spinner.setSelection(idx);
                        } else if ("listing.country_code".equals(field)) {
                            List<String> temp = new ArrayList<String>(ConfigManager.getCountries().values());
                            DateUtils.sortList(temp);
                            int idx = temp.indexOf(ConfigManager.getCountries().get(val));
                            if (idx != -1)
                                spinner.setSelection(idx);
                        } else if ("listing.condition_of_car".equals(field)) {
                            List<String> temp = new ArrayList<String>(ConfigManager.getCarConditions().keySet());
                            // Example: keys ["A", "M"] give the list ["", name of A, name of M];
                            // default "M" has index 1 and selects position 2. A key that is not
                            // found gives -1 + 1 = 0, the blank entry. The pairing holds because a
                            // map's keys and values iterate in the same order.
                            spinner.setSelection(temp.indexOf(val) + 1);
                        } else if ("listing.opc".equals(field)) {
                            Set<String> dropdownOptions = ConfigManager.getOpcOptions().keySet();
                            spinner.setSelection(new ArrayList<String>(dropdownOptions).indexOf(val) + 1);
                        } else if ("listing.agent_car".equals(field)) {
                            Set<String> dropdownOptions = ConfigManager.getPiCarOptions().keySet();
                            spinner.setSelection(new ArrayList<String>(dropdownOptions).indexOf(val) + 1);
                        } else if ("listing.transmission".equals(field)) {
                            Set<String> dropdownOptions = ConfigManager.getTransmissions().keySet();
                            spinner.setSelection(new ArrayList<String>(dropdownOptions).indexOf(val) + 1);
                        } else if ("listing.fuel".equals(field)) {
                            Set<String> dropdownOptions = ConfigManager.getFuelOptions().keySet();
                            spinner.setSelection(new ArrayList<String>(dropdownOptions).indexOf(val) + 1);
                        } else if ("listing.engine_cc".equals(field)) {
                            Set<String> dropdownOptions = ConfigManager.getEngineCcOptions().keySet();
                            spinner.setSelection(new ArrayList<String>(dropdownOptions).indexOf(val) + 1);
                        } else if ("auction.auction_time_limit".equals(field)) {
                            Set<String> dropdownOptions = ConfigManager.getAuctionTimeLimits().keySet();
                            spinner.setSelection(new ArrayList<String>(dropdownOptions).indexOf(val) + 1);
                        } else if ("auction.auction_type".equals(field)) {
                            Set<String> dropdownOptions = ConfigManager.getAuctionTypes().keySet();
                            spinner.setSelection(new ArrayList<String>(dropdownOptions).indexOf(val) + 1);
                        }
                    } catch (Exception e) {
                        // A failure only prints the stack trace, and the spinner keeps its first
                        // entry.
                        e.printStackTrace();
                    }

                }
            }
            // A null required flag counts as not required.
            if (item.required != null && item.required) {
                required = true;
                requiredIcon.setVisibility(VISIBLE);
            } else {
                requiredIcon.setVisibility(GONE);
                required = false;
            }

            // A null visibility flag hides the field, so an entry must mark itself visible to be
            // shown.
            if (item.visibility != null && item.visibility) {
                visible = true;
                setVisibility(VISIBLE);
            } else {
                visible = false;
                setVisibility(GONE);
            }
        }

        // Font and the 14dp size are applied last, after any hiding, so they take effect on every
        // path through the constructor.
        Typeface tfNormal = TypefaceCache.loadTypeface(getContext().getString(R.string.custom_font_regular), context);
        editText.setTypeface(tfNormal);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        // The typed array is recycled only now because it is read throughout the constructor,
        // including the field type inside the configured branch.
        ta.recycle();
    }

    /**
     * Reflects the configured required flag and stays false for hidden or unconfigured fields.
     */
    public boolean isRequired() {
        return required;
    }

    /**
     * Returns the flag from construction, not the view's current visibility.
     */
    public boolean isVisible() {
        return visible;
    }

    public Spinner getSpinner() {
        return spinner;
    }

    /**
     * Returns the text box itself, whose text still includes any currency prefix; getText gives
     * the amount without it.
     */
    public EditText getEdit() {
        return editText;
    }

    /**
     * With the currency prefix on, each occurrence of the currency is removed, so "$50" with
     * currency "$" returns "50".
     */
    public String getText() {
        if (hasPrefix)
            return editText.getText().toString().replace(ConfigManager.getCurrency(), "");
        else
            return editText.getText().toString();
    }
}
