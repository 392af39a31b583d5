/*
 * Serializable holder for a list of support-library fragments, read and written through plain
 * accessors; the setter stores the list reference as given rather than copying it.
 */
package com.eldera.android.woman.model;

import android.support.v4.app.Fragment;

import java.io.Serializable;
import java.util.ArrayList;

public class FragmentArrayList implements Serializable {
    ArrayList<Fragment> fragments;

    public ArrayList<Fragment> getFragments() {
        return fragments;
    }

    public void setFragments(ArrayList<Fragment> fragments) {
        this.fragments = fragments;
    }
}
