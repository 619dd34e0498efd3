package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FeaturesFragmentTest {
    static final String PRODUCTS = "{\"results\":["
            + "{\"type\":2,\"productId\":\"premium\",\"name\":\"Premium\",\"shortDescription\":\"All features\",\"priceReadable\":\"$4.99\"},"
            + "{\"type\":1,\"packageName\":\"com.valreVel.androidPlayerProKey\",\"name\":\"Pro key\",\"shortDescription\":\"The key\"},"
            + "{\"type\":1,\"packageName\":\"com.example.other\",\"name\":\"Other app\",\"shortDescription\":\"Another\"},"
            + "{\"type\":0,\"packageName\":\"com.example.plugin\",\"packageVersion\":\"2.1\",\"name\":\"Plugin\",\"shortDescription\":\"Needs 2.1\"}]}";

    /** A host as the store gives it: the product list's stream, no filter of its own. */
    public static class Host extends Activity implements FeaturesFragment.FeaturesHost {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(android.R.id.content + 1);
            setContentView(container);
            getFragmentManager().beginTransaction().add(container.getId(), new FeaturesFragment()).commitNow();
        }

        public InputStream getFeatureStream() {
            return new ByteArrayInputStream(PRODUCTS.getBytes(StandardCharsets.UTF_8));
        }

        public ArrayList<StoreProduct> applyFilter(ArrayList<StoreProduct> features, boolean alwaysFetch) {
            return features;
        }

        public boolean handleFeatureClick(StoreProduct product) {
            return false;
        }
    }

    private static void install(String packageName, String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void listsTheProductsAndMarksTheInstalledKeyAsOwned() throws Exception {
        install("com.valreVel.androidPlayerProKey", "1.0");
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        RecyclerView list = host.findViewById(R.id.list);
        for (int i = 0; i < 250 && (list.getAdapter().getItemCount() == 0 || list.getChildCount() == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 2000);
        }
        // the plugin is not installed: dropped; the other two apps are offered
        assertEquals(3, list.getAdapter().getItemCount());
        View premium = list.getChildAt(0);
        assertEquals("Premium", ((TextView) premium.findViewById(R.id.title)).getText().toString());
        assertEquals("$4.99", ((TextView) premium.findViewById(R.id.price)).getText().toString());
        assertEquals(View.GONE, premium.findViewById(R.id.footer).getVisibility());
        View key = list.getChildAt(1);
        assertEquals(View.VISIBLE, key.findViewById(R.id.footer).getVisibility());
        assertEquals("Installed", ((TextView) key.findViewById(R.id.footer_title)).getText().toString());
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
        assertFalse(kept.get(1).mPurchased);

        install("com.example.plugin", "2.1.3");
        kept = FeatureFilter.filterFeatures(context, all);
        assertEquals(Arrays.asList("Premium", "Pro key", "Plugin"), names(kept));
        assertTrue(FeatureFetcher.parseFeatures(new ByteArrayInputStream("{\"results\":[]}".getBytes())) == null);
    }

    private static ArrayList<String> names(ArrayList<StoreProduct> products) {
        ArrayList<String> names = new ArrayList<String>();
        for (StoreProduct p : products)
            names.add(p.mName);
        return names;
    }
}
