package com.cydafen.onthego.ui.activities;

import androidx.appcompat.app.AppCompatActivity;

import com.cydafen.onthego.ui.IChangeAwaitingConnectionName;
import com.cydafen.onthego.ui.fragments.FastForwardFragment;

/**
 * The memos (quick notes, fast forwards) screen as the uploader sees it: the listener that shows
 * the progress of a send, while the Fast Forward tab is on screen.
 */
public class MemosActivity extends AppCompatActivity {

    /**
     * The Fast Forward tab while it is attached, else null.
     */
    public static IChangeAwaitingConnectionName getMemosContext() {
        FastForwardFragment fastForward = FastForwardFragment.getFastForwardObject();
        if (fastForward != null && fastForward.isAdded()) {
            return fastForward;
        }
        return null;
    }
}
