package com.evberen.ott.fragments;

import androidx.fragment.app.Fragment;

/**
 * Holder of a dialog's request arguments (BottomRenderingDialogFragment.newInstance puts the
 * dialog type in its arguments); it shows nothing.
 */
public class DialogArgsFragment extends Fragment {
}
