/*
 * Concrete main activity with no members of its own; all behaviour comes from CustomAdActivity.
 */
package com.braneren.bloodpressure.main;

import com.braneren.bloodpressure.version.lite.ads.CustomAdActivity;

public class MainActivity
	extends CustomAdActivity
{
}
