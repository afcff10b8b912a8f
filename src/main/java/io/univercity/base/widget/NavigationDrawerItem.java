/*
 * Provides a TextView drawer entry that records its own view id, normally from the layout's
 * android:id, as the action id the drawer reports. Its constructors chain down to the
 * three-argument one.
 */
package io.univercity.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class NavigationDrawerItem extends TextView
{
    private static final String FACE_REGULAR = "roboto_regular";
    private static final String FACE_MEDIUM = "roboto_medium";
    private static final String FACE_BOLD = "roboto_bold";
    private static final String FACE_LIGHT = "roboto_light";
    private static final String FACE_CONDENSED_REGULAR = "roboto_condensed_regular";
    private static final String FACE_CONDENSED_BOLD = "roboto_condensed_bold";
    private static final String FACE_CONDENSED_LIGHT = "roboto_condensed_light";

    /**
     * The value is fixed at construction. A later setId does not change it, and an item without an
     * id carries View.NO_ID.
     */
    private final int actionId;

    public NavigationDrawerItem ( Context context )
    {
        this( context, null );
    }

    public NavigationDrawerItem ( Context context, AttributeSet attrs )
    {
        this( context, attrs, 0 );
    }

    public NavigationDrawerItem ( Context context, AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle );

        // By this point the super constructor has applied the XML attributes, so getId returns the
        // id from the layout.
        this.actionId = getId();
    }

    public int getActionId ()
    {
        return actionId;
    }


    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
    }
}
