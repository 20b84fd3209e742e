package com.zalrefen.hindidictionary;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** Shows which key of the in-app Hindi keyboard gives which letter. */
public class keymap extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keymap);
    }
}
