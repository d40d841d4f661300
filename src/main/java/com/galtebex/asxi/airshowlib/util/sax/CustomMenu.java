package com.galtebex.asxi.airshowlib.util.sax;

import java.util.EnumMap;
import java.util.List;

/**
 * The menu section of custom.xml: which side the menu sits on, and one CustomMenuCategory per
 * CategoryType.
 */
public class CustomMenu {
    boolean onRight = false;
    EnumMap<CustomMenuCategory.CategoryType, CustomMenuCategory> categories = new EnumMap<>(CustomMenuCategory.CategoryType.class);

    public CustomMenu() {
        for (CustomMenuCategory.CategoryType type : CustomMenuCategory.CategoryType.values()) {
            categories.put(type, new CustomMenuCategory(type));
        }
    }

    public boolean isOnRight() {
        return onRight;
    }

    public void setOnRight(boolean onRight) {
        this.onRight = onRight;
    }

    public void setOrdered(CustomMenuCategory.CategoryType type, Boolean ordered) {
        categories.get(type).setOrdered(ordered);
    }

    public void addMenuItem(CustomMenuCategory.CategoryType type, CustomMenuItem item) {
        categories.get(type).addItem(item);
    }

    /**
     * Null when custom.xml does not name the item.
     */
    public CustomMenuItem getMenuItem(CustomMenuCategory.CategoryType type, String name) {
        return categories.get(type).getItem(name);
    }

    /**
     * Null when the category is unordered.
     */
    public List<String> getOrderedItemList(CustomMenuCategory.CategoryType type) {
        return categories.get(type).getOrderedItemList();
    }
}
