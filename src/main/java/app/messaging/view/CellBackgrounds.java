/*
 * Chooses the background for a message cell. File messages get a fixed file-cell drawable. Every
 * other item gets the end-user cell drawable tinted with the theme's primary color. The choice is
 * made by runtime type in setCellBackground. If the end-user drawable cannot be resolved, the view
 * keeps its current background and a warning is logged.
 */
package app.messaging.view;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import com.cydavan.R;

import log.AppLogger;
import resources.DrawableResolver;
import util.UiUtils;

public final class CellBackgrounds {
    public static void setCellBackground(MessageItem itemData, View view) {
        // A null item fails this instanceof test, so it takes the tinted end-user branch like any
        // non-file item.
        if (itemData instanceof FileMessage) {
            setFileBackground((FileMessage)itemData, view);
        } else {
            setUserMessageCellBackground(view);
        }
    }

    private static void setFileBackground(FileMessage fileMessage, View view) {

            view.setBackgroundResource(R.drawable.zui_background_cell_file);

    }
    private static void setUserMessageCellBackground(View view) {
        Drawable background = DrawableResolver.getDrawable(view.getContext(), R.drawable.zui_background_end_user_cell);
        if (background != null) {
            int primary = UiUtils.resolveColor(R.attr.colorPrimary, view.getContext(), R.color.zui_color_primary);
            // SRC_ATOP paints the color only over the drawable's opaque pixels, so the cell shape
            // stays while its fill follows the theme.
            background.setColorFilter(new PorterDuffColorFilter(primary, PorterDuff.Mode.SRC_ATOP));
            view.setBackground(background);
        } else {
            AppLogger.warn("UtilsEndUserCellView", "Failed to set background, resource "
                + "R.drawable.zui_background_end_user_cell could not be found");
        }
    }

    public static void checkCellLayout(LinearLayout linearLayout, MessageItem itemData) {
        if (itemData instanceof MediaMessage) {
            return;
        }
        if (itemData instanceof FileMessage) {
            // File cells are not handled here
            return;
        }
    }
}
