/*
 * Holds one piece of text in a public, mutable field set at construction.
 */
package com.eldera.android.woman.model;

public class FaceText {
    public String text;
    public FaceText(String text)
    {
        this.text = text;
    }
}
