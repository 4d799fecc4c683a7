// Stand-in for the maker's own ad library's resources (see AdConfig.kt): the ad networks'
// placement ids, which are placeholders here (values/ads_placeholders.xml).
package unnamed;

import com.onemenaapp.teflylife.R;

public final class ResIds {
    public static final int facebook_interstitial_high_placement_id = R.string.facebook_interstitial_high_placement_id;
    public static final int facebook_interstitial_middle_placement_id = R.string.facebook_interstitial_middle_placement_id;
    public static final int facebook_interstitial_low_placement_id = R.string.facebook_interstitial_low_placement_id;
    public static final int admob_interstitial_high_placement_id = R.string.admob_interstitial_high_placement_id;
    public static final int admob_interstitial_middle_placement_id = R.string.admob_interstitial_middle_placement_id;
    public static final int admob_interstitial_low_placement_id = R.string.admob_interstitial_low_placement_id;
    public static final int facebook_native_high_placement_id = R.string.facebook_native_high_placement_id;
    public static final int facebook_native_middle_placement_id = R.string.facebook_native_middle_placement_id;
    public static final int facebook_native_low_placement_id = R.string.facebook_native_low_placement_id;
    public static final int admob_native_high_placement_id = R.string.admob_native_high_placement_id;
    public static final int admob_native_middle_placement_id = R.string.admob_native_middle_placement_id;
    public static final int admob_native_low_placement_id = R.string.admob_native_low_placement_id;
}
