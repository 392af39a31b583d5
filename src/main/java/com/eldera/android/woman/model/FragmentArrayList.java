package com.eldera.android.woman.model;

import android.support.v4.app.Fragment;

import java.io.Serializable;
import java.util.ArrayList;

public class FragmentArrayList implements Serializable {
    ArrayList<Fragment> listviews;

    public ArrayList<Fragment> getListviews() {
        return listviews;
    }

    /**
     * Keeps the caller's list itself, so later edits to it show here.
     */
    public void setListviews(ArrayList<Fragment> listviews) {
        this.listviews = listviews;
    }
}
