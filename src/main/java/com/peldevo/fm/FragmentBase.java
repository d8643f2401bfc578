/*
 * An empty Fragment subclass with no behaviour of its own.
 */
package com.peldevo.fm;

import androidx.fragment.app.Fragment;

public class FragmentBase extends Fragment {
}
