/*
 * The start screen hosts TagFragment as its whole content and turns each menu item into a screen
 * launch; items it does not know go to the superclass.
 */
package com.altatro.ting.ui;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.altatro.ting.R;
import com.altatro.ting.ui.fragment.TagFragment;
import com.valvavia.kf5sdk.HelpCenterTypeActivity;

/**
 * The app's start: the tag page, with a menu that opens the app's other screens.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the existing TagFragment, so adding it
        // only on a fresh start avoids stacking a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new TagFragment())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Suggestion and listen open the same screen, told apart only by the boolean passed to
        // start.
        if (id == R.id.main_menu_login) {
            startActivity(new Intent(this, LoginActivity.class));
        } else if (id == R.id.main_menu_suggestion) {
            SuggestionActivity.start(this, false);
        } else if (id == R.id.main_menu_listen) {
            SuggestionActivity.start(this, true);
        } else if (id == R.id.main_menu_tickets) {
            CustomKFFeedBackListActivity.launch(this);
        } else if (id == R.id.main_menu_help_center) {
            startActivity(new Intent(this, HelpCenterTypeActivity.class));
        } else if (id == R.id.main_menu_vip) {
            startActivity(new Intent(this, PurchaseWebActivity.class));
        } else {
            // Items not handled here keep the superclass's answer; each handled one returns true
            // to mark the selection as consumed.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
