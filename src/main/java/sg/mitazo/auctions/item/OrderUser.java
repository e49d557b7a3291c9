/*
 * Key/value pair filled by its constructor, with no Gson mapping.
 */
package sg.mitazo.auctions.item;

public class OrderUser {
    public String key;
    public String value;

    public OrderUser(String key, String value){
        this.key = key;
        this.value = value;
    }
}
