package org.support.v4.app;

/** Stands in for the help-desk SDK's repackaged support FragmentActivity: the served support-v4 one. */
public class FragmentActivity extends android.support.v4.app.FragmentActivity {
}
