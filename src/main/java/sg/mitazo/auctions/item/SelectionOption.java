package sg.mitazo.auctions.item;

/**
 * This in-app value holder has no Gson names and is not Serializable. optionId identifies the
 * choice, value is the stored form and label is the shown text.
 */
public class SelectionOption {

    public int optionId;
    public String value;
    public String label;

    public SelectionOption(int optionId, String value, String label){
        this.optionId = optionId;
        this.value = value;
        this.label = label;
    }
}
