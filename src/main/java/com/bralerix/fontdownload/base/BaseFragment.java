package com.bralerix.fontdownload.base;

import android.app.Fragment;
import android.content.Context;

/**
 * The lists' base: keeps the context that the fragment is attached to.
 */
public class BaseFragment extends Fragment {
    public Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // context stays null until the fragment attaches.
        this.context = context;
    }
}
