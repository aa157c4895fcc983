package com.ei.smm.controls.activities;

/**
 * Host of the Spid pages that are not a root: an {@link SMMActivity} without the drawer toggle that
 * {@link SMMMenuActivity} adds.
 */
public class SMMInvisibleMenuActivity extends SMMActivity
{
}
