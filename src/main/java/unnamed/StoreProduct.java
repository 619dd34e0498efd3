/*
 * Serializable data holder for one store product: its identity, display text and images, prices
 * and discount, sale and purchase flags, and package details, all as public fields with no
 * behavior.
 */
package unnamed;

import java.io.Serializable;
import java.util.List;

public class StoreProduct implements Serializable {
    /**
     * A fixed serialVersionUID keeps previously serialized instances readable as long as field
     * changes stay compatible.
     */
    private static final long serialVersionUID = -765267884643640399L;

    public String mProductId;
    public String mIcon;
    public String mName;
    public String mShortDescription;
    public String mLongDescription;
    public String mDiscount;
    public String mPriceReadable;
    public String mPriceOnSaleReadable;
    public int mIconId;
    public List<String> mTextFeatures;
    public List<String> mScreenshots;
    public int mType;
    public List<String> mGaCampaignUrls;
    public int mPercentOff;
    public String mPackageName;
    public double mPrice;
    public boolean mOnSale;
    public boolean mPurchased;
    public boolean mThirdParty;
    public String mPackageVersion;
}
