/*
 * Turns a JSON stream into a list of StoreProduct records. parseFeatures reads the whole stream
 * into one string, parseFeatureList walks its "results" array, and parseFeature fills one product
 * from each element. Each field is read on its own, so a missing or mistyped key leaves that field
 * at its default rather than dropping the product. Errors are logged and returned as null rather
 * than thrown, so callers treat null as "no features", which also covers an empty results array.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeatureFetcher
{
	/**
	 * Returns the element at i, but maps the literal text "null" in any letter case (such as
	 * "NULL") to null. A read error also gives null, so callers can filter with TextUtils.isEmpty.
	 */
	private static String getStringAt(JSONArray json, int i) {
	    try {
	    	String str = json.getString(i);
		    return str.toLowerCase().equals("null") ? null : str;
	    } catch (JSONException e) {
	    	return null;
	    }
	}

	/**
	 * Gives an object member the same null mapping. A missing key yields null instead of an
	 * exception.
	 */
	private static String getStringOrNull(JSONObject json, String name) {
	    try {
	    	String str = json.getString(name);
		    return str.toLowerCase().equals("null") ? null : str;
	    } catch (JSONException e) {
	    	return null;
	    }
	}

	/**
	 * Returns null on any read or parse error, and also when no products result. The finally block
	 * closes the reader in every case, and closing it also closes the caller's stream.
	 */
	public static ArrayList<StoreProduct> parseFeatures(InputStream stream) {
		BufferedReader reader = null;
		ArrayList<StoreProduct> features = null;
		try {
			reader = new BufferedReader(new InputStreamReader(stream));

			StringBuilder sb = new StringBuilder();
			String line;

			// readLine strips line terminators, so lines are joined with no separator, which JSON
			// tolerates between tokens.
			while ((line = reader.readLine()) != null) {
			    sb.append(line);
			}
			JSONObject json = new JSONObject(sb.toString());

			features = parseFeatureList(json);
		} catch (Exception e) {
			Log.e("FeatureFetcher", "error parsing stream", e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					Log.e("FeatureFetcher", "close error", e);
				}
			}
		}
		return features;
	}

	/**
	 * Needs a top-level "results" array; without one, the JSONException is logged and null is
	 * returned.
	 */
	private static ArrayList<StoreProduct> parseFeatureList(JSONObject json) {
		try {
			ArrayList<StoreProduct> features = new ArrayList<StoreProduct>();
			JSONArray array = json.getJSONArray("results");
			for (int i = 0; i < array.length(); i++) {
				StoreProduct feature = parseFeature(array.getJSONObject(i));
				if (feature != null) {
					features.add(feature);
				}
			}
			// Collapses an empty list to null, so callers make a single null check.
			return features.size() > 0 ? features : null;
		} catch (Exception e) {
			Log.e("FeatureFetcher", "json error", e);
		}
		return null;
	}

	private static StoreProduct parseFeature(JSONObject json) {
		StoreProduct feature = new StoreProduct();

		// Each primitive read has its own try block, so an absent key keeps the StoreProduct
		// default and the later fields still load.
		try { feature.mType = json.getInt("type"); } catch (JSONException ex) {}

		feature.mPackageName = getStringOrNull(json, "packageName");
		feature.mPackageVersion = getStringOrNull(json, "packageVersion");
		feature.mShortDescription = getStringOrNull(json, "shortDescription");
		feature.mLongDescription = getStringOrNull(json, "longDescription");
		feature.mProductId = getStringOrNull(json, "productId");
		feature.mIcon = getStringOrNull(json, "icon");
		feature.mName = getStringOrNull(json, "name");

		try { feature.mThirdParty = json.getBoolean("thirdParty"); } catch (JSONException ex) {}
		try { feature.mIconId = json.getInt("iconId"); } catch (JSONException ex) {}
		try { feature.mOnSale = json.getBoolean("onSale"); } catch (JSONException ex) {}
		try { feature.mPercentOff = json.getInt("percentOff"); } catch (JSONException ex) {}
		try { feature.mPrice = json.getDouble("price"); } catch (JSONException ex) {}

		feature.mPriceReadable = getStringOrNull(json, "priceReadable");
		feature.mPriceOnSaleReadable = getStringOrNull(json, "priceOnSaleReadable");
		feature.mDiscount = getStringOrNull(json, "discount");

		// Entries here come straight from getString, so a "null" entry is kept as text.
		// Screenshots and campaign URLs go through getStringAt instead. All three lists drop empty
		// entries.
		try {
			List<String> textFeatures = new ArrayList<String>();
			JSONArray array = json.getJSONArray("textFeatures");
			for (int i = 0; i < array.length(); i++) {
				try {
					String line = array.getString(i);
					if (!TextUtils.isEmpty(line)) {
						textFeatures.add(line);
					}
				} catch (JSONException ex) {
				}
			}
			// Assigned only after the array is read, so when the key is missing the field keeps
			// its default.
			feature.mTextFeatures = textFeatures;
		} catch (JSONException ex) {
		}

		try {
			List<String> screenshots = new ArrayList<String>();
			JSONArray array = json.getJSONArray("screenshots");
			for (int i = 0; i < array.length(); i++) {
				String line = getStringAt(array, i);
				if (!TextUtils.isEmpty(line)) {
					screenshots.add(line);
				}
			}
			feature.mScreenshots = screenshots;
		} catch (JSONException ex) {
		}

		try {
			List<String> campaign_urls = new ArrayList<String>();
			JSONArray array = json.getJSONArray("gaCampaignUrls");
			for (int i = 0; i < array.length(); i++) {
				String line = getStringAt(array, i);
				if (!TextUtils.isEmpty(line)) {
					campaign_urls.add(line);
				}
			}
			feature.mGaCampaignUrls = campaign_urls;
		} catch (JSONException ex) {
		}

		return feature;
	}
}
