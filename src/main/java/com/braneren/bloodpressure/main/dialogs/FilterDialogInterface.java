/*
 * Receives FilterDialog's mode and per-row checked flags when the user saves.
 */
package com.braneren.bloodpressure.main.dialogs;

public interface FilterDialogInterface
{ public void updateFilterState(int filterMode, boolean[] filterState); }
