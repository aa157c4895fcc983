package com.ei.selfcare.controls.activities;

import com.ei.smm.controls.activities.SMMMenuActivity;

/**
 * Base of the Selfcare screens. They keep the side menu of SMMMenuActivity, and the application's
 * activity customizer gives them their layout, title, preferences and menu.
 */
public abstract class SelfcareActivity extends SMMMenuActivity
{
}
