/*
 * Models one smart-playlist rule (required flag, field key, operation key, value) and builds and
 * drives the view used to edit it. A rule comes either from an XML node, with date fields
 * normalized to milliseconds, or from explicit values. createView then inflates the layout once,
 * fills the field and operation spinners, and switches the value editor by the field's type (0
 * text, 1 number, 2 date, 3 yes/no). Each rule shows either its editor or a one-line summary
 * button. showEditor opens this rule and collapses every other rule of the owning SmartPlaylist
 * into a summary, and updateSummary first reads the editor back into the fields. Label and key
 * arrays are loaded lazily into shared static fields.
 */
package com.valrezo.iSyncr;

import android.content.Context;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.valrezo.tools.LanguageFlags;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class FilterRule {
    /**
     * Shared by all rules and null until getFieldLabels first runs; labels and keys are parallel
     * arrays matched by index.
     */
    public static String[] fieldLabels = null;
    public static String[] fieldKeys = null;
    public static String[] operationLabels = null;
    public static String[] operationKeys = null;

    /**
     * setupOperations picks one of these key sets by field type: text uses STRING_OPERATIONS,
     * number uses NUMBER_OPERATIONS, date uses GREATER_LESS_OPERATIONS and yes/no uses
     * EQUALITY_OPERATIONS.
     */
    static final public String[] NUMBER_OPERATIONS =
        new String[] { "is", "isGreater", "isLess" };
    static final public String[] EQUALITY_OPERATIONS =
        new String[] { "is", "isNot" };
    static final public String[] GREATER_LESS_OPERATIONS =
        new String[] { "isGreater", "isLess" };
    static final public String[] STRING_OPERATIONS =
        new String[] { "is", "contains", "doesNotContain" };

    /**
     * These stay null until createView runs, and reset clears them so the next createView builds
     * them again.
     */
    public View view = null;
    public LinearLayout editorLayout = null;
    public Button summaryButton = null;
    /**
     * Parallel arrays indexed by operation spinner position, rebuilt each time the field type
     * changes.
     */
    public String[] operationOptions;
    public String[] operationOptionLabels;
    public boolean required;
    public String field;
    public String operation;
    public String value;
    // 0 = text, 1 = number, 2 = date, 3 = yes/no
    public int valueType = -1;

    Context context = null;
    public SmartPlaylist rules = null;
    /**
     * Decides whether createView opens the editor (true) or the summary (false).
     */
    public boolean editing = true;

    public FilterRule(Node ruleNode) {
        NamedNodeMap attributes = ruleNode.getAttributes();
        // getNamedItem returns null for a missing attribute, so all four attributes must be
        // present or this constructor throws.
        required = attributes.getNamedItem("required").getNodeValue().equals("true");
        field = attributes.getNamedItem("field").getNodeValue();
        operation = attributes.getNamedItem("operation").getNodeValue();
        value = attributes.getNamedItem("value").getNodeValue();

        // Normalize dates 
        if (field.equals("lastPlayed") || field.equals("lastSkipped") ||
            field.equals("dateAdded")) {
            // For the three date fields the value must parse as a long, or a NumberFormatException
            // escapes the constructor.
            value = String.valueOf(
                com.valrezo.iSyncr.WiFi.SyncFileUtils.normalizeToMillis(Long.parseLong(value)));
        }
    }

    public FilterRule(boolean required, String field, String operation, String value) {
        init(required, field, operation, value);
    }

    /**
     * Drops only view and context state; the rule's field, operation and value are kept for the
     * next createView.
     */
    public void reset() {
        view = null;
        editorLayout = null;
        summaryButton = null;
        context = null;
        editing = true;
    }

    private void init(boolean required, String field, String operation, String value) {
        this.required = required;
        this.field = field;
        this.operation = operation;
        this.value = value;
    }

    public void updateSummary() {
        if (summaryButton != null) {
            // Reading the editor first makes the summary show what is currently typed or picked.
            readEditorValues();

            summaryButton.setVisibility(View.VISIBLE);
            editorLayout.setVisibility(View.GONE);

            String fieldLabel = keyToFieldLabel(this.field);
            String operationLabel = keyToOperationLabel(this.operation);
            String value = formatValue(this.value);

            // The Japanese summary puts the value before the operation label; yes/no rules read
            // the same in both languages, with the true label for "is" and the false label
            // otherwise.
            if (LanguageFlags.japanese) {
            	if (valueType == 3) {
                    String boolString;
                    if (this.operation.equals("is")) {
                        boolString = context.getString(StringIds.TRUE_LABEL);
                    } else {
                        boolString = context.getString(StringIds.FALSE_LABEL);
                    }
                    summaryButton.setText(fieldLabel + " = " + boolString);
                } else {
                    summaryButton.setText(fieldLabel + " " + value + " " + operationLabel);
                }
            } else {
                if (valueType == 3) {
                    String boolString;
                    if (this.operation.equals("is")) {
                        boolString = context.getString(StringIds.TRUE_LABEL);
                    } else {
                        boolString = context.getString(StringIds.FALSE_LABEL);
                    }
                    summaryButton.setText(fieldLabel + " = " + boolString);
                } else {
                    summaryButton.setText(fieldLabel + " " + operationLabel + " " + value);
                }
            }
        }
    }

    /**
     * Later calls return the cached view, so the context and rule list from the first call stay in
     * use.
     */
    public View createView(Context context, SmartPlaylist rules) {
        if (view == null) {
            this.rules = rules;
            this.context = context;
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(LayoutIds2.RULE_LAYOUT , null);
            setupFieldSpinner();
            // Operation arrays must be loaded before setValueType, which builds operation labels
            // by scanning operationKeys.
            loadResourceArrays();
            setValueType(TrackDatabase.getFieldType(TrackDatabase.getFieldId(field)));
            summaryButton = (Button)view.findViewById(IdRes.SUMMARY_BUTTON);
            editorLayout = (LinearLayout)view.findViewById(IdRes.EDITOR_LAYOUT);
            // Puts the stored value into whichever editor matches the field's type.
            loadValue(valueType);
            CheckBox requiredCheckBox = (CheckBox)view.findViewById(IdRes.REQUIRED_CHECKBOX);
            ISyncrApp.applyFont(context, requiredCheckBox);
            requiredCheckBox.setChecked(this.required == true);
            summaryButton.setOnClickListener(new RuleClearFocusClickListener(this));
            if (editing) {
                showEditor();
            } else {
                updateSummary();
            }
        }
        return view;
    }

    /**
     * For each rule in the owning list, only this one shows its editor. Each other rule gets
     * updateSummary, which saves its editor values, so edits survive switching rules. Rules whose
     * view was never built are skipped because their summaryButton is null.
     */
    final void showEditor() {
        for (FilterRule rule: (List<FilterRule>) rules.rules) {
            if (rule == this) {
                summaryButton.setVisibility(View.GONE);
                editorLayout.setVisibility(View.VISIBLE);
            } else {
                rule.updateSummary();
            }
        }
    }

    public void readEditorValues() {
        if (valueType == 3) {
            // Yes/no rules always store "1"; the yes or no choice is carried by the operation key
            // ("is" or "isNot").
            value = "1";
        } else if (valueType == 2) {
            // Date rules store the picked day as a millisecond string.
            value = getDatePickerMillis((DatePicker)view.findViewById(IdRes.VALUE_DATE));
        } else {
            EditText text = (EditText)view.findViewById(IdRes.VALUE_TEXT);
            value = text.getText().toString();
        }
        // For example, " 42 " is stored as "42".
        value = value.trim();
        CheckBox requiredCheckBox = (CheckBox)view.findViewById(IdRes.REQUIRED_CHECKBOX);
        required = requiredCheckBox.isChecked();
    }

    /**
     * An unparsable value falls back to the current time, and if updateDate throws the picker is
     * set to today instead.
     */
    static private void setDatePickerValue(String millis, DatePicker picker) {
        Long millisValue = Long.valueOf(0L);
        Calendar calendar;
        try {
            millisValue = Long.parseLong(millis);
        } catch (Throwable e) {
            millisValue = Calendar.getInstance().getTimeInMillis();
        }
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millisValue);
        try {
            picker.updateDate(calendar.get(Calendar.YEAR),
                              calendar.get(Calendar.MONTH),
                              calendar.get(Calendar.DATE));
        } catch (Exception e) {
            Long currentMillis = Calendar.getInstance().getTimeInMillis();
            Calendar currentCalendar = Calendar.getInstance();
            currentCalendar.setTimeInMillis(currentMillis);
            picker.updateDate(currentCalendar.get(Calendar.YEAR),
                              currentCalendar.get(Calendar.MONTH),
                              currentCalendar.get(Calendar.DATE));
        }
    }

    /**
     * Calendar.getInstance starts at the current time and set changes only year, month and day.
     * The result therefore carries the current time of day.
     */
    static private String getDatePickerMillis(DatePicker picker) {
        int year = picker.getYear();
        int month = picker.getMonth();
        int day = picker.getDayOfMonth();
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        return "" + calendar.getTimeInMillis();
    }

    /**
     * Loading the labels through getFieldLabels also loads fieldKeys, so the key scan below is
     * non-null. A field with no matching key leaves the spinner at its default position.
     */
    private void setupFieldSpinner() {
        Spinner fieldSpinner = (Spinner)view.findViewById(IdRes.FIELD_SPINNER);
        fieldSpinner.setOnTouchListener(new FieldTouchListener(this));
        fieldSpinner.setOnItemSelectedListener(new FieldSelectListener(this));
        ArrayAdapter<String> fieldOptions = new ArrayAdapter<String>(context,
            android.R.layout.simple_spinner_item, getFieldLabels(context));
        fieldOptions.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fieldSpinner.setAdapter(fieldOptions);
        int i = 0;
        for (String owner: getFieldKeys()) {
            if (owner.equals(field)) {
                fieldSpinner.setSelection(i);
                break;
            }
            i++;
        }
    }

    /**
     * Selects the stored operation if it is among the new options. Otherwise the spinner keeps its
     * default and operation changes only when OperationSelectListener fires.
     */
    private void setupOperationSpinner() {
        Spinner operationSpinner = (Spinner)view.findViewById(IdRes.OPERATION_SPINNER);
        operationSpinner.setOnTouchListener(new OperationTouchListener(this));
        operationSpinner.setOnItemSelectedListener(new OperationSelectListener(this));
        setupOperations(field);
        ArrayAdapter<String> operationOptions = new ArrayAdapter<String>(context,
            android.R.layout.simple_spinner_item, operationOptionLabels);
        operationOptions.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        operationSpinner.setAdapter(operationOptions);
        int i = 0;
        for (String owner: this.operationOptions) {
            if (owner.equals(operation)) {
                operationSpinner.setSelection(i);
                break;
            }
            i++;
        }
    }

    /**
     * The spinner position indexes fieldKeys because the adapter was built from the parallel
     * fieldLabels. The value is kept as it is when the field changes.
     */
    void onFieldSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        int i = arg2;
        field = fieldKeys[i];
        int fieldId = TrackDatabase.getFieldId(field);
        setValueType(TrackDatabase.getFieldType(fieldId));
    }

    /**
     * setValueType here sets up the spinner and visibility for the type; the switch then fills in
     * the stored value.
     */
    private void loadValue(int valueType) {
        setValueType(valueType);
        setupOperationSpinner();
        EditText textBox = (EditText)view.findViewById(IdRes.VALUE_TEXT);
        ISyncrApp.applyFont(context, textBox);
        DatePicker datePicker = (DatePicker)view.findViewById(IdRes.VALUE_DATE);
        switch (this.valueType) {
        case 0:
            textBox.setText(value);
            break;
        case 1:
            textBox.setText(value);
            break;
        case 2:
            setDatePickerValue(value, datePicker);
            break;
        // Yes/no rules have no value editor; their choice lives in the operation spinner.
        case 3:
            break;
        }
    }

    /**
     * Rebuilds the operation spinner and shows only the editor that fits the type; an unknown type
     * leaves visibility unchanged.
     */
    private void setValueType(int valueType) {
        this.valueType = valueType;
        // The operation selections change based on field type
        setupOperationSpinner();
        AutoCompleteTextView textBox = (AutoCompleteTextView)view.findViewById(IdRes.VALUE_TEXT);
        ISyncrApp.applyFont(context, textBox);
        DatePicker datePicker = (DatePicker)view.findViewById(IdRes.VALUE_DATE);
        switch (valueType) {
        case 0:
            textBox.setVisibility(View.VISIBLE);
            textBox.setInputType(InputType.TYPE_CLASS_TEXT);
            datePicker.setVisibility(View.GONE);
            // The finally block releases the database even if building the suggestion adapter
            // throws.
            TrackDatabase.acquire();
            try {
                textBox.setAdapter(TrackDatabase.createDistinctAdapter(context, field));
                // AutoCompleteTextView treats a threshold of 0 or less as 1, so suggestions start
                // after one character.
                textBox.setThreshold(0);
            } finally {
                TrackDatabase.release();
            }
            break;
        case 1:
            textBox.setVisibility(View.VISIBLE);
            // Numeric rules use the phone keyboard class for digit entry.
            textBox.setInputType(InputType.TYPE_CLASS_PHONE);
            textBox.setThreshold(25);
            datePicker.setVisibility(View.GONE);
            break;
        case 2:
            textBox.setVisibility(View.GONE);
            datePicker.setVisibility(View.VISIBLE);
            textBox.setThreshold(25);
            break;
        case 3:
            textBox.setVisibility(View.GONE);
            datePicker.setVisibility(View.GONE);
            textBox.setThreshold(25);
            break;
        }
    }

    /**
     * Loads both label and key arrays once for all rules; later calls ignore the context.
     */
    static public String[] getFieldLabels(Context context) {
        if (fieldLabels == null) {
            fieldLabels = context.getResources().getStringArray(ArrayResources.FIELD_LABELS);
            fieldKeys = context.getResources().getStringArray(ArrayResources.FIELD_KEYS);
        }
        return fieldLabels;
    }

    /**
     * Linear search returning the key at the label's index, or null if absent; throws if labels
     * were never loaded.
     */
    static public String labelToFieldKey(String label) {
        int i = 0;
        for (String owner: FilterRule.fieldLabels) {
            if (owner.equals(label)) {
                return fieldKeys[i];
            }
            i++;
        }
        return null;
    }

    static public String[] getFieldKeys() {
        return fieldKeys;
    }

    /**
     * For date rules the value must parse as a long, or updateSummary throws.
     */
    private String formatValue(String value) {
        if (valueType == 3) {
            if (operation.equals("is")) {
                value = "Is True";
            } else {
                value = "Is False";
            }
        } else if (valueType == 2) {
            Long millis = Long.parseLong(value);
            Date date = new Date(millis);
            value = DateFormat.getDateFormat(context).format(date);
        }
        return value;
    }

    /**
     * Returns an empty label when the key is not found.
     */
    private String keyToFieldLabel(String fieldKey) {
        String fieldLabel = "";
        int i = 0;
        for (String owner: fieldKeys) {
            if (owner.equals(fieldKey)) {
                fieldLabel = fieldLabels[i];
                break;
            }
            i++;
        }
        return fieldLabel;
    }

    private String keyToOperationLabel(String operationKey) {
        String operationLabel = "";
        int i = 0;
        for (String owner: operationKeys) {
            if (owner.equals(operationKey)) {
                operationLabel = operationLabels[i];
                break;
            }
            i++;
        }
        return operationLabel;
    }

    private void loadResourceArrays() {
        if (operationLabels == null) {
            operationLabels = context.getResources().getStringArray(ArrayResources.OPERATION_LABELS);
            operationKeys = context.getResources().getStringArray(ArrayResources.OPERATION_KEYS);
        }
    }

    /**
     * Text fields and any unrecognized type fall back to STRING_OPERATIONS.
     */
    private void setupOperations(String fieldId) {
        String[] operationKeys = STRING_OPERATIONS;
        int fieldType = TrackDatabase.getFieldType(TrackDatabase.getFieldId(fieldId));
        switch (fieldType) {
        case 1:
            operationKeys = NUMBER_OPERATIONS;
            break;
        case 2:
            operationKeys = GREATER_LESS_OPERATIONS;
            break;
        case 3:
            operationKeys = EQUALITY_OPERATIONS;
            break;
        }
        operationOptions = operationKeys;
        operationOptionLabels = new String[operationOptions.length];
        // Yes/no labels are fixed strings matching EQUALITY_OPERATIONS by index: "Yes" is "is" and
        // "No" is "isNot".
        if (fieldType == 3) {
            operationOptionLabels[0] = "Yes";
            operationOptionLabels[1] = "No";
        } else {
            int i = 0;
            for (String op: operationOptions) {
                operationOptionLabels[i] = keyToOperationLabel(op);
                i++;
            }
        }
    }
}
