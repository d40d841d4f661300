/*
 * Holds the menu items of one category in a HashMap keyed by item name. While the ordered flag is
 * set, it also keeps their names in insertion order in a list. Ordering must be switched on before
 * items are added for them to appear in that list; setItems swaps in a new map and switches
 * ordering off.
 */
package com.galtebex.asxi.airshowlib.util.sax;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomMenuCategory {
    public enum CategoryType {
        Perspectives,
        Layers
    }

    CategoryType type;
    HashMap<String, CustomMenuItem> items;
    Boolean ordered;
    List<String> orderedItemList = new ArrayList<String>();

    public CustomMenuCategory(CategoryType type) {
        ordered = false;
        this.type = type;
        items = new HashMap<>();
    }

    public HashMap<String, CustomMenuItem> getItems() {
        return items;
    }

    public void setItems(HashMap<String,CustomMenuItem> items) {
        this.ordered = false;
        orderedItemList.clear();
        this.items = items;
    }

    public CategoryType getType() {
        return type;
    }

    public void setType(CategoryType t) {
        type = t;
    }

    public CustomMenuItem getItem(String name) {
        return items.get(name);
    }

    public void setOrdered(Boolean ordered) {
        this.ordered = ordered;
    }

    public Boolean isOrdered() {
        return ordered;
    }

    /**
     * Returns null, not an empty list, while ordering is off, so callers must handle null.
     */
    public List<String> getOrderedItemList() {
        if (!ordered) return null;
        return orderedItemList;
    }


    /**
     * A repeated name replaces the earlier item in the map, but in ordered mode that name is
     * appended to the list a second time.
     */
    public void addItem(CustomMenuItem item) {
        if (this.ordered) {
            orderedItemList.add(item.getName());
        }
        items.put(item.getName(), item);
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        if (type == CategoryType.Perspectives) {
            str.append("Perspectives:\n");
        } else if (type == CategoryType.Layers) {
            str.append("Layers:\n");
        }
        // Walks the map, so items print in hash order rather than in the ordered list's order.
        for(CustomMenuItem item : items.values()) {
            str.append("\t");
            str.append(item.toString());
            str.append("\n");
        }
        return str.toString();
    }

}
