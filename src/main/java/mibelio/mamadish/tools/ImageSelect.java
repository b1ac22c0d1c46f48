/*
 * Holds a fragment and a request code, and on every click starts an ACTION_GET_CONTENT request for
 * any image type from that fragment, so each click opens a fresh picker and one listener can be
 * shared by several views.
 */
package mibelio.mamadish.tools;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Asks for an image when clicked; the fragment gets the picked image in onActivityResult with the
 * given request code.
 */
public class ImageSelect implements View.OnClickListener {
    private final Fragment fragment;
    private final int requestCode;

    public ImageSelect(Fragment fragment, int requestCode) {
        this.fragment = fragment;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        fragment.startActivityForResult(intent, requestCode);
    }
}
