package com.ei.smm.controls.activities;

/**
 * Host of the SPID pages that are not a root: the side menu stays available, but no drawer toggle
 * is shown in the toolbar, so home goes back.<br>
 * <br>
 * It descends from {@link SMMActivity SMMActivity}; {@link SMMMenuActivity SMMMenuActivity} adds the
 * toggle.
 */
public class SMMInvisibleMenuActivity extends SMMActivity
{
}
