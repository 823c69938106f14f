/*
 * Concrete settings screen; all its behaviour is inherited from SettingsLite.
 */
package com.braneren.bloodpressure.settings;

import com.braneren.bloodpressure.version.lite.SettingsLite;

public class Settings extends SettingsLite
{
}
