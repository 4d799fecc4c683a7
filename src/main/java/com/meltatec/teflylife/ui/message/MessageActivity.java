/*
 * Shows one MessageFragment in the container view, reusing a fragment the fragment manager already
 * holds under its tag rather than always building a new one.
 */
package com.meltatec.teflylife.ui.message;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.meltatec.teflylife.base.AppBaseActivity;
import com.onemenaapp.teflylife.R;

public class MessageActivity extends AppBaseActivity {

    MessageFragment messageFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        // The lookup and the replace must use the same tag string, or this lookup always misses
        // and a fresh fragment replaces a restored one.
        messageFragment = (MessageFragment) getSupportFragmentManager().findFragmentByTag("message_fargment");
        if (messageFragment == null) {
            messageFragment = new MessageFragment();
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, messageFragment, "message_fargment");
        // commit only schedules the transaction, so the fragment is attached after onCreate
        // returns.
        transaction.commit();
    }
}
