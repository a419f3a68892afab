package de.miritra.duratec.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.miritra.duratec.R;
import de.miritra.duratec.entity.MealDocumentation;
import de.miritra.duratec.util.AppTracking;
import de.miritra.duratec.util.helper.MealDocumentationHelper;
import de.miritra.duratec.util.helper.SharedPreferencesManager;

import java.util.ArrayList;

/**
 * Edits the meal documentation of the selected table: one field per line of the register's
 * customer table. Saving returns RESULT_OK with the "finance" media number it was started with
 * (-1 when none), so the caller can continue the payment; back returns RESULT_CANCELED.
 */
public class MealDocumentationActivity extends BaseActivity {

    private MealDocumentationHelper mealDocumentationHelper;
    private MealDocumentation mealDocumentation;
    private ArrayList<EditText> fields = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            AppTracking.getInstance().trackRestoreActivity(this);
        }
        setTitle(R.string.BUTTON_FUNCTIONS_MEAL_DOCUMENTATION);

        mealDocumentationHelper = new MealDocumentationHelper(this);
        mealDocumentation = mealDocumentationHelper.getMealDocumentation(new SharedPreferencesManager(this).loadSelectedGCNo());

        // One label and one input per customer field, limited to the field's length.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout fieldLayout = new LinearLayout(this);
        fieldLayout.setOrientation(LinearLayout.VERTICAL);
        fieldLayout.setPadding(padding, padding, padding, padding);
        for (int i = 0; i < MealDocumentationHelper.getCustomerTableSize(); i++) {
            TextView label = new TextView(this);
            label.setText(MealDocumentationHelper.getCustomerFieldName(i));
            EditText field = new EditText(this);
            field.setSingleLine(true);
            if (MealDocumentationHelper.getCustomerFieldLength(i) > 0) {
                field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MealDocumentationHelper.getCustomerFieldLength(i))});
            }
            field.setText(mealDocumentation.getAddressLine(i));
            fieldLayout.addView(label);
            fieldLayout.addView(field);
            fields.add(field);
        }
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(fieldLayout);
        ((ViewGroup) findViewById(R.id.container)).addView(scrollView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.confirm, Menu.NONE, R.string.ALERT_OK)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The default result stays RESULT_CANCELED.
                onBackPressed();
                return true;
            case R.id.confirm:
                save();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void save() {
        for (int i = 0; i < fields.size(); i++) {
            mealDocumentation.setAddressLine(i, fields.get(i).getText().toString());
        }
        mealDocumentationHelper.saveMealDocumentation(mealDocumentation);

        setResult(RESULT_OK, new Intent().putExtra("finance", getIntent().getIntExtra("finance", -1)));
        finish();
    }
}
