/*
 * Detail view of an inventory vehicle that adds a financing flag and a list of variant key/label
 * pairs to every field InventoryItem maps.
 */
package sg.mitazo.auctions.item;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Vehicle Item
 */

public class InventoryDetailItem extends InventoryItem {
    @SerializedName("allow_financing")
    public Boolean allowFinancing;

    @SerializedName("variants")
    public List<VariantOption> variants;

    public class VariantOption {
        @SerializedName("variant_key")
        public String variantKey;

        @SerializedName("variant")
        public String variant;
    }

}
