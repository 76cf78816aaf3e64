package com.zenvavio.workspace.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;

/**
 * A dialog listing the lock screen's text colours, each shown as a swatch with the current one
 * checked. A pick is handed to the activity, which must be an OnColorChosenListener.
 */
public class ColorChooser {

    public interface OnColorChosenListener {
        void onColorChosen(int color);
    }

    /**
     * Kept in step with NAMES: entry i of each is the same colour, so both arrays must keep the
     * same length and order.
     */
    private static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.RED, Color.GREEN, Color.BLUE,
            Color.YELLOW, Color.CYAN, Color.MAGENTA, 0xffff9800, 0xff9e9e9e};
    private static final String[] NAMES = {"White", "Black", "Red", "Green", "Blue", "Yellow",
            "Cyan", "Magenta", "Orange", "Grey"};

    public void show(final Activity activity, int initialColor) {
        CharSequence[] items = new CharSequence[COLORS.length];
        // Stays -1 when initialColor is not in the list, which opens the dialog with nothing
        // checked.
        int checked = -1;
        for (int i = 0; i < COLORS.length; i++) {
            // A swatch of the colour on a dark grey ground, so white and black both show.
            SpannableString item = new SpannableString(" \u25A0  " + NAMES[i]);
            // Characters 0 to 2 are the space, the square and a space. They get the grey ground,
            // and the name after them keeps the dialog's own look.
            item.setSpan(new BackgroundColorSpan(0xff555555), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Only the square itself, character 1, takes the colour.
            item.setSpan(new ForegroundColorSpan(COLORS[i]), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            items[i] = item;
            // An exact ARGB match, so a colour that differs from an entry only in alpha checks
            // nothing.
            if (COLORS[i] == initialColor) {
                checked = i;
            }
        }
        new AlertDialog.Builder(activity)
                .setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((OnColorChosenListener) activity).onColorChosen(COLORS[which]);
                        dialog.dismiss();
                    }
                }).show();
    }
}
