/*
 * Builds, but does not show, an AlertDialog listing the colour names, and passes the colour int at
 * the tapped position to the listener; the caller shows it through the public dialog field.
 */
package minovan.textstickers.personalstickers.ambil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;

/**
 * Dialog listing a few colours by name. The picked colour is handed to the listener.
 */
public class ColorPickerDialog {
    /**
     * NAMES and COLORS are parallel arrays: list position i shows NAMES[i] and yields COLORS[i],
     * so both must keep the same length and order.
     */
    private static final String[] NAMES = {"Red", "Orange", "Yellow", "Green", "Blue", "Purple", "Black", "White"};
    private static final int[] COLORS = {Color.RED, 0xFFFF9800, Color.YELLOW, Color.GREEN, Color.BLUE, 0xFF9C27B0,
            Color.BLACK, Color.WHITE};

    public final AlertDialog dialog;

    public ColorPickerDialog(Context context, final OnColorSelectedListener listener) {
        dialog = new AlertDialog.Builder(context).setTitle("Pick a colour")
                .setItems(NAMES, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        listener.onColorSelected(COLORS[which]);
                    }
                }).create();
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }
}
