// Stand-in for the colour picker dialog library (not served by the package repositories used here):
// a dialog showing a grid of colour swatches built in code; tapping a swatch picks its colour and
// dismisses. Each swatch carries its colour as an Integer tag; the initial colour is outlined
// (and added first to the grid if it is not one of the palette colours).
package colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

public class ColorPickerDialog extends Dialog {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private static final int COLUMNS = 4;
    private static final int[] COLORS = {
            0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7,
            0xFF3F51B5, 0xFF2196F3, 0xFF03A9F4, 0xFF00BCD4,
            0xFF009688, 0xFF4CAF50, 0xFF8BC34A, 0xFFCDDC39,
            0xFFFFEB3B, 0xFFFFC107, 0xFFFF9800, 0xFFFF5722,
            0xFF795548, 0xFF9E9E9E, 0xFF607D8B, 0xFF000000,
    };

    private final int initialColor;
    private final OnColorSelectedListener listener;

    public ColorPickerDialog(Context context, int initialColor, OnColorSelectedListener listener) {
        super(context);
        this.initialColor = initialColor;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Pick a colour");
        float density = getContext().getResources().getDisplayMetrics().density;
        int size = (int) (48 * density);
        int margin = (int) (4 * density);

        LinearLayout grid = new LinearLayout(getContext());
        grid.setOrientation(LinearLayout.VERTICAL);
        grid.setPadding(margin * 2, margin * 2, margin * 2, margin * 2);

        int[] colors = COLORS;
        boolean known = false;
        for (int c : COLORS) {
            known |= c == initialColor;
        }
        if (!known) {
            // keep the current colour on offer, first in the grid
            colors = new int[COLORS.length + 1];
            colors[0] = initialColor;
            System.arraycopy(COLORS, 0, colors, 1, COLORS.length);
        }

        LinearLayout row = null;
        for (int i = 0; i < colors.length; i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                grid.addView(row);
            }
            final int color = colors[i];
            View swatch = new View(getContext());
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(color);
            if (color == initialColor) {
                bg.setStroke(margin, isDark(color) ? Color.WHITE : Color.BLACK);
            }
            swatch.setBackground(bg);
            swatch.setTag(Integer.valueOf(color));
            swatch.setContentDescription(String.format("#%06X", color & 0xFFFFFF));
            swatch.setSelected(color == initialColor);
            swatch.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onColorSelected(color);
                }
                dismiss();
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(margin, margin, margin, margin);
            row.addView(swatch, lp);
        }
        setContentView(grid);
    }

    private static boolean isDark(int color) {
        return Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114 < 128000;
    }
}
