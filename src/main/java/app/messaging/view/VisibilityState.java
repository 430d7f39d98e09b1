package app.messaging.view;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public final class VisibilityState {

    public final int view1Visibility;
    public final int bottomMargin;
    public final int view2Visibility;

    public VisibilityState(final int view1Visibility, final int bottomMargin, final int view2Visibility) {
        this.view1Visibility = view1Visibility;
        this.bottomMargin = bottomMargin;
        this.view2Visibility = view2Visibility;
    }

    public final void applyLayout(@NonNull final View container, final View view1, final View view2) {
        if (view1 != null)
            view1.setVisibility(view1Visibility);
        if (view2 != null)
            view2.setVisibility(view2Visibility);
        ((RecyclerView.LayoutParams) container.getLayoutParams()).bottomMargin = bottomMargin;
        // Without requestLayout the new bottom margin is not applied.
        container.requestLayout();
    }

    @Override
    public final boolean equals(final Object o) {
        //Check if it is the same instance
        if (this == o) {
            return true;
        }

        //Check if object is null or of a different class
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        //Cast the object so we can compare the fields
        final VisibilityState that = (VisibilityState) o;

        //Compare both visibilities and the bottom margin
        if (view1Visibility != that.view1Visibility) {
            return false;
        }
        return bottomMargin == that.bottomMargin && view2Visibility == that.view2Visibility;
    }

    @Override
    public final int hashCode() {
        // Hash matches equals. Example: visibility 8 with margin 16 gives 31 * 8 + 16 = 264 before the second visibility is added.
        int result = view1Visibility;
        result = 31 * result + bottomMargin;
        result = 31 * result + view2Visibility;
        return result;
    }
}
