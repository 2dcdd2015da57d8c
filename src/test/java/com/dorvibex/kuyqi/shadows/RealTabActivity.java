package com.dorvibex.kuyqi.shadows;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Replaces Robolectric's fake TabActivity shadow so the framework's own TabActivity code runs. */
@Implements(TabActivity.class)
public class RealTabActivity extends ShadowActivity {
}
