/*
 * Shows a single-choice list dialog built from the string forms of a list's items and routes every
 * tap and button to one callback object. Each callback's boolean tells this code whether to
 * dismiss the dialog.
 */
package com.zalratra.yellibbaselibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

public class YELMenu {

    /**
     * onSelectionClick returning true dismisses the dialog; OK and Cancel always close it.
     */
    public interface OnShowPopupRadioSelection {
        boolean onOKClicked(DialogInterface dialog, int which);
        boolean onCancelClicked(DialogInterface dialog);
        boolean onSelectionClick(DialogInterface dialog, int which);
    }

    public static void showPopupRadioButtons(Context context, String title, ArrayList items, int selectedIndex,
                                             final OnShowPopupRadioSelection selection) {
        // Labels come from String.valueOf, so a null item shows as "null" and any other object
        // shows its toString text.
        CharSequence[] labels = new CharSequence[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(labels, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Here which is the index of the tapped row, and the checked mark has
                        // already moved to it.
                        if (selection.onSelectionClick(dialog, which)) dialog.dismiss();
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the checked item, not the button id.
                        int checked = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        // checked is -1 when nothing is checked, e.g. selectedIndex -1 and no row
                        // tapped before OK.
                        if (selection.onOKClicked(dialog, checked)) dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (selection.onCancelClicked(dialog)) dialog.dismiss();
                    }
                })
                .show();
    }
}
