/*
 * Shows a form as one row per field descriptor and records what the user enters in stateFromForm,
 * an array parallel to the fields. Each row holds both a text box and a switch. bind shows the
 * switch for "Boolean" fields and the box otherwise, then installs a listener that writes changes
 * into the entry for that position. Entries are created on first bind, so a field whose row was
 * never bound is still null when the array is read.
 */
package de.miritra.duratec.ui.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.miritra.duratec.R;
import de.miritra.duratec.entity.FormValueField;
import de.miritra.duratec.entity.FormWindowFields;

public class FormWindowListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Field descriptors: index i is row i and entry i of stateFromForm.
     */
    private FormWindowFields fields[];
    private Context mContext;

    /**
     * Read by callers for the entered values. Each entry holds the field's input id and a value
     * that starts as "", then becomes a String, an Integer for number fields or a Boolean for
     * switches.
     */
    public FormValueField stateFromForm[];

    public FormWindowListAdapter(Context context, FormWindowFields[] fields) {

        this.mContext = context;
        this.fields = fields;
        // Same length as fields, with every entry null until its row is bound.
        this.stateFromForm = new FormValueField[fields.length];
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.adapter_form_fields, parent, false);
        return new FormWindowHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        ((FormWindowHolder) holder).bind(getItem(position), position);


    }

    public FormWindowFields getItem(final int position) {
        return fields[position];

    }

    @Override
    public int getItemCount() {
        return fields.length;
    }


    class FormWindowHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.titleFormField)
        TextView title;
        @BindView(R.id.inputFormField)
        EditText input;
        @BindView(R.id.inputCheckField)
        SwitchCompat inputCheck;
        private TextWatcher watcher;

        public FormWindowHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(FormWindowFields fields, final int position) {

            this.title.setText(fields.getInputName());
            int length;
            length = stateFromForm.length;
            // Created only on first bind, so values survive rows being scrolled away and bound
            // again.
            if (stateFromForm[position] == null) {
                stateFromForm[position] = new FormValueField(fields.getInputID(),"");
            }

            // Listeners left from this holder's previous row are removed first. Otherwise setText
            // and setChecked below would write this row's value into the entry of the position the
            // holder showed before.
            if (watcher != null) {
                input.removeTextChangedListener(watcher);
            }
            inputCheck.setOnCheckedChangeListener(null);
            if (!fields.getInputType().equals("Boolean")) {
                this.inputCheck.setVisibility(View.GONE);
                this.input.setVisibility(View.VISIBLE);
                this.input.setFocusable(true);
               this.input.setHint(fields.getDefaultValue());
                // The length filter caps typed input at the field's input length.
                this.input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(fields.getInputLength())});
                // "Password" masks the text, "Number" gives a numeric keyboard, and any other
                // non-Boolean type is plain text.
                if(fields.getInputType().equals("Password"))
                    this.input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                else if(fields.getInputType().equals("Number"))
                    this.input.setInputType(InputType.TYPE_CLASS_NUMBER);
                else this.input.setInputType(InputType.TYPE_CLASS_TEXT);
                // A recycled box still holds another row's text, so it shows this field's value.
                this.input.setText(String.valueOf(stateFromForm[position].getInputValue()));
                // The watcher captures this bind's position, which is why it is replaced on every
                // bind.
                watcher = new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {


                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Only fields whose input type is exactly TYPE_CLASS_NUMBER store numbers.
                        // "42" becomes Integer 42, while text beyond the int range, such as
                        // "99999999999", fails to parse and is kept as a String.
                        if (input.getInputType() == InputType.TYPE_CLASS_NUMBER) {
                            String text = input.getText().toString();
                            // a cleared number field falls back to the initial empty value
                            if (text.isEmpty())
                                stateFromForm[position].setInputValue("");
                            else {
                                try {
                                    stateFromForm[position].setInputValue(Integer.parseInt(text));
                                } catch (NumberFormatException e) {
                                    stateFromForm[position].setInputValue(text);
                                }
                            }
                        }
                        else stateFromForm[position].setInputValue(input.getText().toString());
                    }
                };
                input.addTextChangedListener(watcher);

            } else {
                this.input.setVisibility(View.GONE);
                this.inputCheck.setVisibility(View.VISIBLE);
                // A boolean field starts unchecked; a recycled switch shows this field's value, and
                // each change is recorded.
                inputCheck.setChecked(Boolean.TRUE.equals(stateFromForm[position].getInputValue()));
                // Writing the switch state back turns the initial "" into Boolean false, so a
                // Boolean field that was bound but never touched reports false, not "".
                stateFromForm[position].setInputValue(inputCheck.isChecked());
                inputCheck.setOnCheckedChangeListener((button, checked) -> stateFromForm[position].setInputValue(checked));

            }
        }

    }
}
