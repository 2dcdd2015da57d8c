package com.dorvibex.kuyqi.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Replaces Robolectric's fake TabSpec shadow so intent tabs create their activities. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
