/*
 * Dialog with no content, built with a null context. The protected constructor limits creation to
 * this package and subclasses.
 */
package com.gardaria.android.dialog;

public class EmptyDialog extends AbstractDialog {

    protected EmptyDialog() {
        super(null);
    }
}
