/*
 * A settings list whose dialog rows each pair an entry's text with a picture. The constructor
 * reads drawable ids from the array given by the entryImages attribute. onPrepareDialogBuilder
 * then replaces the stock list with an adapter that fills R.layout.listitem rows, checks the
 * current value and saves a tapped entry at once.
 */
package com.fenrino.solitaire;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

/**
 * A list preference whose rows show an image beside each entry. The images are the drawables of
 * the array named by the attribute entryImages, in entry order (R.layout.listitem rows).
 */
public class ImageListPreference extends ListPreference {

    /**
     * Drawable ids in entry order; it stays empty when no array is given, and a 0 entry means that
     * row shows no picture.
     */
    private int[] images = new int[0];

    public ImageListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageListPreference);
        int arrayId = a.getResourceId(R.styleable.ImageListPreference_entryImages, 0);
        a.recycle();
        if (arrayId != 0) {
            TypedArray imgs = context.getResources().obtainTypedArray(arrayId);
            images = new int[imgs.length()];
            for (int i = 0; i < images.length; i++) {
                images[i] = imgs.getResourceId(i, 0);
            }
            imgs.recycle();
        }
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        final CharSequence[] entries = getEntries();
        final CharSequence[] values = getEntryValues();
        // findIndexOfValue gives -1 when the current value matches no entry value, so then no row
        // is checked.
        final int selected = findIndexOfValue(getValue());
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getContext(), R.layout.listitem, R.id.check, entries) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.listitem, parent, false);
                CheckedTextView text = (CheckedTextView) row.findViewById(R.id.check);
                text.setText(entries[position]);
                text.setChecked(position == selected);
                ImageView image = (ImageView) row.findViewById(R.id.image);
                // Rows are reused through convertView, so a row past the image list or with a 0 id
                // must clear its picture, or it would keep the one shown before.
                if (position < images.length && images[position] != 0) {
                    image.setImageResource(images[position]);
                } else {
                    image.setImageDrawable(null);
                }
                return row;
            }
        };
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row, and entries and entry values share an index, e.g. row 2
                // saves values[2]; callChangeListener can refuse the change.
                String v = values[which].toString();
                if (callChangeListener(v)) {
                    setValue(v);
                }
                dialog.dismiss();
            }
        });
        // With no positive button, tapping a row is the only way to choose, and onClick closes the
        // dialog itself.
        builder.setPositiveButton(null, null);
    }
}
