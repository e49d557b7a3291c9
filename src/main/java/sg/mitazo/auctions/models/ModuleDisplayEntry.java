/*
 * Bundles a string key, a ModuleDisplay and an integer position. The constructor stores all three
 * as given, with no checks, and no serialization names are declared.
 */
package sg.mitazo.auctions.models;

public class ModuleDisplayEntry {
    public String key;
    public ConfigurationResponse.ModuleDisplay display;
    public int position;

    public ModuleDisplayEntry(String key, ConfigurationResponse.ModuleDisplay display, int position) {
        this.key = key;
        this.display = display;
        this.position = position;
    }
}
