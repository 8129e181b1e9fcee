/*
 * Builds a title-less dialog from dialog_image_view for one entry of an image list: show() fills
 * in its title text and loads the picture with Picasso, and the close text, wired to this object,
 * calls onClick to dismiss it. The dialog is created anew on each show() call and kept in a field
 * so onClick can reach it.
 */
package com.pritetec.Helper.ImageDialogViewHelper;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritetec.Helper.ImageDialogViewHelper.Objects.Image;
import com.pritetec.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Shows the image at position in a dialog with its title; the close text dismisses it.
 */
public class ImageDialogViewHelper implements View.OnClickListener {
    Context context;
    List<Image> imageList;
    int position;
    /**
     * Set only by show(); onClick dismisses whichever dialog show() made last.
     */
    Dialog dialog;

    public ImageDialogViewHelper(Context context, List<Image> imageList, int position) {
        this.context = context;
        this.imageList = imageList;
        this.position = position;
    }

    public void show() {
        // position must be a valid index into imageList, or get throws.
        Image image = imageList.get(position);
        dialog = new Dialog(context);
        // Has to come before setContentView, as Android rejects window features requested after
        // the content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_image_view);
        TextView textView_image_title = (TextView) dialog.findViewById(R.id.textView_image_title);
        ImageView imageView_dialog_image = (ImageView) dialog.findViewById(R.id.imageView_dialog_image);
        TextView textView_close = (TextView) dialog.findViewById(R.id.textView_close);
        textView_image_title.setText(image.getTitle());
        // An empty URL makes Picasso throw, so the picture is left blank then.
        if (image.getUrl() != null && !image.getUrl().trim().isEmpty()) {
            Picasso.get().load(image.getUrl()).into(imageView_dialog_image);
        }
        textView_close.setOnClickListener(this);
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
