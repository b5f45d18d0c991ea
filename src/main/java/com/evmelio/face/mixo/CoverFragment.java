/*
 * Inflates one of two cover layouts, chosen by the style number that setCoverStyle stores before
 * the view is created.
 */
package com.evmelio.face.mixo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * A simple {@link Fragment} subclass.
 */
public class CoverFragment extends Fragment {

    /**
     * Starts at -1; every value other than 1, this default included, selects fragment_cover1, so
     * only style 1 gives fragment_cover2.
     */
    int coverStyle  = -1;

    public void setCoverStyle(int style)
    {
        coverStyle = style;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup,
                             @Nullable Bundle savedInstanceState) {
        View view = null;
        // The style is read only when the view is inflated, so a later setCoverStyle call does not
        // change a view that already exists.
        if (coverStyle != 1)
            view = layoutInflater.inflate(R.layout.fragment_cover1, viewGroup, false);
        else
            view = layoutInflater.inflate(R.layout.fragment_cover2, viewGroup, false);

        return view;
    }

}
