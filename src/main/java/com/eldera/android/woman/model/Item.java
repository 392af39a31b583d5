/*
 * Entry for a sectioned list, where type holds ITEM (0) or SECTION (1); nothing here enforces
 * either value.
 */
package com.eldera.android.woman.model;

public class Item {

    public static final int ITEM = 0;
    public static final int SECTION = 1;

    public int type;
    public int sectionPosition;
    public int listPosition;
    public String month;

    public Record record;
}
