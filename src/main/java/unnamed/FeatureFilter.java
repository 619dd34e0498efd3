/*
 * Narrows parsed products to those that apply on this device, keeping input order. Type 1 entries
 * are kept when their package is not installed, or when it is one specific package, which is then
 * marked purchased. Type 0 entries need their package installed at mPackageVersion or newer. Other
 * types pass unchanged.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

public class FeatureFilter
{
	public static ArrayList<StoreProduct> filterFeatures(Context context, ArrayList<StoreProduct> features) {
		ArrayList<StoreProduct> ret = new ArrayList<StoreProduct>();
		for (StoreProduct feature : features) {
			if (feature.mType == 1) {
				if (SystemUtils.isPackageInstalled(context, feature.mPackageName)) {
					boolean doInclude = false;
					if ("com.valreVel.androidPlayerProKey".equals(feature.mPackageName)) {
						doInclude = true;
						// This purchased flag makes the adapter show the footer and makes a click
						// show a toast instead of opening the store.
						feature.mPurchased = true;
					}
					if (!doInclude) continue;
				}
			} else if (feature.mType == 0) {
				// only kept when the package is installed at the required version or newer
				String version = SystemUtils.getVersionName(context, feature.mPackageName);
				if (TextUtils.isEmpty(version)) continue;
				int result = StringUtils2.VersionComparator.compareVersions(version, feature.mPackageVersion);
				if (result < 0) continue;
			}
			ret.add(feature);
		}
		return ret;
	}
}
