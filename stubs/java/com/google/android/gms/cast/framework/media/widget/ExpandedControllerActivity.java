// Cast SDK stand-in (play-services-cast-framework is not served here); the class comment says what it keeps.
package com.google.android.gms.cast.framework.media.widget;

import androidx.appcompat.app.AppCompatActivity;

/** Stand-in for the Cast SDK's ExpandedControllerActivity: a plain screen for the cast media's controls. */
public class ExpandedControllerActivity extends AppCompatActivity {
}
