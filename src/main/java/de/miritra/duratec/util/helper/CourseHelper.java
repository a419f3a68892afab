/*
 * Wires up to three course buttons to the FM modifiers the operator may use and keeps their
 * selected state in the DbModifierSelected table. setCourseButtons filters the modifiers, labels
 * the buttons and installs click handlers. A click toggles the button's selection row. Selecting
 * one button clears every other selected button and its row, so these handlers leave at most one
 * course selected.
 */
package de.miritra.duratec.util.helper;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import de.miritra.duratec.database.dbentity.DbModifier;
import de.miritra.duratec.database.dbentity.DbModifierSelected;
import de.miritra.duratec.entity.Modifier;
import de.miritra.duratec.entity.ModifierSelected;

import java.util.List;

public class CourseHelper {

    private Context mContext;

    public CourseHelper(Context context) {
        this.mContext = context;
    }

    public void setCourseButtons(final List<Button> courseButtons) {
        DbModifier dbModifier = new DbModifier(mContext);
        final List<Modifier> courseModifier = dbModifier.getAllForFM();

        ModifierHelper modifierHelper = new ModifierHelper(mContext);
        String modifierListString;

        SharedPreferencesManager spManager = new SharedPreferencesManager(mContext);
        modifierListString = spManager.loadOperatorModifier();

        // Removes modifiers the operator lacks permission for. The --i re-checks the slot the
        // removal shifted into: for [A, B, C] with B denied, i goes back to 0 and the next pass
        // checks C at index 1.
        for (int i = 0; i < courseModifier.size(); ++i) {
            if (!modifierHelper.checkForModifierPermission(modifierListString, courseModifier.get(i).getNo())) {
                courseModifier.remove(i);
                --i;
            }
        }

        // Only the first three remaining modifiers get a button. Index i of courseModifier and of
        // courseButtons stay paired, and handleButtonBehaviour relies on that pairing through
        // position.
        for (int i = 0; i < Math.min(courseModifier.size(), 3); i++) {
            final Button courseButton = courseButtons.get(i);
            final Modifier modifier = courseModifier.get(i);
            courseButton.setText(modifier.getName());
            if (checkIfModifierIsAllreadySelected(courseModifier.get(i))) {
                courseButton.setSelected(true);
            } else {
                courseButton.setSelected(false);
            }
            // Copied into a final local so the listener captures this iteration's index.
            final int position = i;

            courseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pressCourseButton(modifier, courseButton, courseButtons, position, courseModifier);
                }
            });
        }

        // Hides every button from the number of remaining modifiers onward.
        for (int i = courseModifier.size(); i < courseButtons.size(); ++i ) {
            Button courseButton = courseButtons.get(i);
            courseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Reads every selected row and matches by number. It is called once per labelled button, so
     * the query runs again on each call.
     */
    private boolean checkIfModifierIsAllreadySelected(Modifier modifier) {
        DbModifierSelected dbModifierSelected = new DbModifierSelected(mContext);
        List<ModifierSelected> selected = dbModifierSelected.getAll();
        for (int j = 0; j < selected.size(); ++j) {
            if (modifier.getNo() == selected.get(j).getNo()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Toggles according to the button's current state. Deselecting removes the matching row if one
     * exists; selecting inserts a row and then clears the other buttons.
     */
    private void pressCourseButton(Modifier modifier, Button courseButton, List<Button> courseButtons, int position, List<Modifier> courseModifier) {
        DbModifierSelected dbModifierSelected = new DbModifierSelected(mContext);
        if (courseButton.isSelected()) {
            ModifierSelected selectedModifier = dbModifierSelected.getOneByNumber(modifier.getNo());
            if (selectedModifier != null) {
                dbModifierSelected.deleteOne(selectedModifier);
            }
            courseButton.setSelected(false);
        } else {
            dbModifierSelected.insert(new ModifierSelected(modifier));
            courseButton.setSelected(true);
            handleButtonBehaviour(courseButtons, position, courseModifier);
        }
    }

    private void handleButtonBehaviour(List<Button> courseButtons, int position, List<Modifier> courseModifier) {
        DbModifierSelected dbModifierSelected = new DbModifierSelected(mContext);
        Button courseButton;
        for (int i = 0; i < courseButtons.size(); ++i) {
            //if not the position of clicked button
            if (i != position) {
                courseButton = courseButtons.get(i);
                //if selected
                if (courseButton.isSelected()) {
                    //set to not selected
                    courseButton.setSelected(false);
                    //get modifierSelected from db
                    ModifierSelected selectedModifier = dbModifierSelected.getOneByNumber(courseModifier.get(i).getNo());
                    if (selectedModifier != null) {
                        dbModifierSelected.deleteOne(selectedModifier);
                    }
                }
            }
        }
    }


}
