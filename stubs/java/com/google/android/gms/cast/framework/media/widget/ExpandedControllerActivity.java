package com.google.android.gms.cast.framework.media.widget;

import androidx.appcompat.app.AppCompatActivity;

/** Stand-in for the Cast SDK's ExpandedControllerActivity: a plain screen for the cast media's controls. */
public class ExpandedControllerActivity extends AppCompatActivity {
}
