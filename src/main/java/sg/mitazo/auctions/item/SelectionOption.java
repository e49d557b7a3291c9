package sg.mitazo.auctions.item;

/**
 * This in-app value holder has no Gson names and is not Serializable. iconResId is the drawable
 * shown with it, value is the stored form and label is the shown text.
 */
public class SelectionOption {

    public int iconResId;
    public String value;
    public String label;

    public SelectionOption(int iconResId, String value, String label){
        this.iconResId = iconResId;
        this.value = value;
        this.label = label;
    }
}
