/*
 * Exercises the store's product rules without the screen. It parses a JSON product list, filters
 * it against packages installed through Robolectric's package manager shadow, and binds one
 * product into a list row. The same parsed list is filtered twice, showing that the plugin's
 * result changes with its installed version.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/** The product list's rules (the list itself: StoreActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class FeaturesFragmentTest {
    /**
     * Public so other tests can share it. It holds four products: one with a productId and price,
     * the key app, another app, and a plugin asking for version 2.1. What the filter keeps depends
     * on which of these packages a test installs.
     */
    public static final String PRODUCTS = "{\"results\":["
            + "{\"type\":2,\"productId\":\"premium\",\"name\":\"Premium\",\"shortDescription\":\"All features\",\"priceReadable\":\"$4.99\"},"
            + "{\"type\":1,\"packageName\":\"com.valreVel.androidPlayerProKey\",\"name\":\"Pro key\",\"shortDescription\":\"The key\"},"
            + "{\"type\":1,\"packageName\":\"com.example.other\",\"name\":\"Other app\",\"shortDescription\":\"Another\"},"
            + "{\"type\":0,\"packageName\":\"com.example.plugin\",\"packageVersion\":\"2.1\",\"name\":\"Plugin\",\"shortDescription\":\"Needs 2.1\"}]}";

    /**
     * Registers a package with only a name and a version name in the shadow package manager, so
     * filterFeatures sees it as installed.
     */
    private static void install(String packageName, String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void filterKeepsAppsByInstallStateAndPluginsByVersion() {
        Context context = RuntimeEnvironment.getApplication();
        install("com.example.other", "1.0");
        install("com.example.plugin", "2.0");
        ArrayList<StoreProduct> all = FeatureFetcher.parseFeatures(new ByteArrayInputStream(PRODUCTS.getBytes(StandardCharsets.UTF_8)));
        ArrayList<StoreProduct> kept = FeatureFilter.filterFeatures(context, all);
        // an installed app other than the key is dropped; the plugin is older than asked
        assertEquals(Arrays.asList("Premium", "Pro key"), names(kept));
        // The key package is never installed in this test, so it is kept but not marked purchased.
        assertFalse(kept.get(1).mPurchased);

        // Installing again replaces the plugin's version; the test expects 2.1.3 to meet the 2.1
        // the product asks for.
        install("com.example.plugin", "2.1.3");
        kept = FeatureFilter.filterFeatures(context, all);
        assertEquals(Arrays.asList("Premium", "Pro key", "Plugin"), names(kept));
        // An empty results array parses to null, not to an empty list.
        assertTrue(FeatureFetcher.parseFeatures(new ByteArrayInputStream("{\"results\":[]}".getBytes())) == null);
    }

    @Test
    public void aProductWithoutShortDescriptionIsShownWithAnEmptyDescription() {
        Context context = RuntimeEnvironment.getApplication();
        String json = "{\"results\":[{\"type\":2,\"productId\":\"premium\",\"name\":\"Premium\"}]}";
        FeaturesAdapter adapter = new FeaturesAdapter(null);
        adapter.setItems(FeatureFetcher.parseFeatures(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8))));
        // The holder is created with the adapter's own view type for position 0 and bound without
        // a RecyclerView.
        FeaturesAdapter.FeatureViewHolder holder = adapter.createFeatureViewHolder(new FrameLayout(context), adapter.getItemViewType(0));
        adapter.bindFeatureViewHolder(holder, 0);
        assertEquals("Premium", holder.title.getText().toString());
        // A missing shortDescription binds as an empty string.
        assertEquals("", holder.description.getText().toString());
    }

    /**
     * Collects product names in list order, so filter results can be compared in one assertion.
     */
    private static ArrayList<String> names(ArrayList<StoreProduct> products) {
        ArrayList<String> names = new ArrayList<String>();
        for (StoreProduct p : products)
            names.add(p.mName);
        return names;
    }
}
