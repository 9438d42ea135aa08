/*
 * Hosts the registration flow: sets the toolbar as the action bar, loads RegisterEmailFragment
 * into the container on first creation, and lets hosted fragments change the title through
 * setActionBarTitle.
 */
package com.cydafen.onthego.ui.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.cydafen.onthego.R;
import com.cydafen.onthego.ui.fragments.RegisterEmailFragment;
import com.cydafen.onthego.util.Utils;

public class RegisterActivity extends AppCompatActivity {
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        toolbar = findViewById(R.id.app_bar_register);
        setSupportActionBar(toolbar);

        // After recreation the fragment manager restores the existing fragment itself, so one is
        // added only on first creation to avoid stacking a duplicate.
        if (savedInstanceState == null) {
            setFragment(new RegisterEmailFragment());
        }
        //Sending affected user details to raygun
        Utils.sendAffectedUserDetailsToRaygun();
    }

    private void setFragment(RegisterEmailFragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_register_container, fragment);
        ft.commit();
    }

    /**
     * Called by hosted fragments; it relies on the toolbar having been installed as the action bar
     * in onCreate.
     */
    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }
}
