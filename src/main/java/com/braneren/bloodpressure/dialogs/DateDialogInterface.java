/*
 * Callback through which date dialogs deliver a picked yyyy-MM-dd string, together with the tag
 * that says which input asked for it.
 */
package com.braneren.bloodpressure.dialogs;

public interface DateDialogInterface {
    void updateInput(String tag, String datetime);
}
