/*
 * Placeholder detail pane that shows a default sweet image, which plays the jump animation each
 * time it is tapped.
 */
package com.belberen.dulcesjaponeses.model;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.belberen.dulcesjaponeses.R;

public class SweetDetailDefaultFragment extends Fragment {
    Animation jumpAnim;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sweet_detail_default, container, false);

        ImageView imgSweetDefault = rootView.findViewById(R.id.imgSweetDefault);

        // Loaded once per created view and reused on every tap, so each tap restarts the same
        // animation rather than loading a new one.
        jumpAnim = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.jump);

        imgSweetDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(jumpAnim);
            }
        });

        return rootView;
    }
}
