/*
 * When its view is clicked, shows the fragment's photo credit text whole in a long toast.
 */
package ru.galnero.differences.tendef;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

/**
 * A click on the photo credit shows it in full.
 */
public class AuthorClickListener implements View.OnClickListener {
    public final GameFragment fragment;

    public AuthorClickListener(GameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        CharSequence credit = fragment.authorNameText.getText();
        // A null or empty credit shows nothing.
        if (!TextUtils.isEmpty(credit)) {
            Toast.makeText(view.getContext(), credit, Toast.LENGTH_LONG).show();
        }
    }
}
