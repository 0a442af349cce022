/*
 * Holds a description string; the name argument is not kept.
 */
package pl.draralia.leaflets.db;

public class DBKeyValueHelper {
    public String description;

    public DBKeyValueHelper(String name, String descr) {
        description = descr;
    }
}
