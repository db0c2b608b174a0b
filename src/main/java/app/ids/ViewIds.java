/*
 * Republishes two generated Android view identifiers from the app's R class as constants.
 */
package app.ids;

import com.aventri.miamicosmeticsurgery300002969.R;

public final class ViewIds {
    public static final int fragmentLayoutId = R.id.ff_Layout;
    public static final int tabLayoutId = R.id.tl_Layout;
}
