/*
 * Describes one vehicle variant as read from JSON. Only engine_cc is numeric, and it is boxed so
 * it can be null. Figures such as omv, manufacture_year and arf_paid stay strings exactly as sent,
 * so any arithmetic on them needs parsing first.
 */
package sg.mitazo.auctions.models;

import com.google.gson.annotations.SerializedName;

public class VehicleVariant {

    @SerializedName("supplier_name")
    public String supplierName;

    @SerializedName("sub_variant_key")
    public String subVariantKey;

    @SerializedName("sub_variant")
    public String subVariant;

    @SerializedName("description")
    public String description;

    @SerializedName("omv")
    public String omv;

    @SerializedName("manufacture_year")
    public String manufactureYear;

    @SerializedName("engine_cc")
    public Integer engineCc;

    @SerializedName("fuel")
    public String fuel;

    @SerializedName("arf_paid")
    public String arfPaid;

    @SerializedName("primary_color")
    public String primaryColor;

    @SerializedName("vac")
    public String vac;

    @SerializedName("options")
    public String options;
}
