/*
 * Activity that creates a MyCanvas, sets the frame_masking layout as its content and registers the
 * canvas as the callback of its own surface holder.
 */
package com.fenrotix.test;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.fenrotix.cinematography.R;

public class MyTest extends AppCompatActivity {

    private MyCanvas view;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view=new MyCanvas(this);

        setContentView(R.layout.frame_masking);
        view.getHolder().addCallback(view);
    }
}
