/*
 * Adds nothing to BloodPressureCore, so all startup behaviour comes from it.
 */
package com.braneren.bloodpressure;

public class BloodPressure extends BloodPressureCore
{
}
