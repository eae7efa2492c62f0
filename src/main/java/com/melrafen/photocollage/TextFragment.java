/*
 * On OK it trims the typed text and, if any is left, draws it into a tight bitmap and adds it to
 * the collage as a StickerView. The view is kept in AppState.textSession, so a later OK replaces
 * it and only one text sticker is tracked. The keyboard is then hidden and the activity closes the
 * panel, whatever was typed.
 */
package com.melrafen.photocollage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.brilano.common.ui.StickerView;
import com.brilano.photoeditor4.R;

/**
 * Types a text and puts it on the collage as a sticker of its own, which moves like one.
 */
public class TextFragment extends Fragment implements View.OnClickListener
{
    EditText editText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.pc_fragment_text, container, false);
        editText = (EditText) view.findViewById(R.id.pc_text_edit);
        view.findViewById(R.id.pc_text_ok).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v)
    {
        String text = editText.getText().toString().trim();
        // Empty or whitespace-only text adds nothing, but the keyboard and panel still close.
        if (text.length() > 0)
        {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // An eighth of the collage width divided by density, e.g. width 960 at density 2 gives
            // 60.
            paint.setTextSize(AppState.collageWidth / 8f / getResources().getDisplayMetrics().density);
            paint.setColor(0xFFE91E63);
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            // Adds a 4 px margin on every side of the measured text box.
            Bitmap bitmap = Bitmap.createBitmap(bounds.width() + 8, bounds.height() + 8, Bitmap.Config.ARGB_8888);
            // Bounds are relative to the baseline origin, with top negative; drawing at 4 - left,
            // 4 - top puts the box at (4, 4): a top of -40 gives a baseline at y 44.
            new Canvas(bitmap).drawText(text, 4 - bounds.left, 4 - bounds.top, paint);
            // An edited text replaces its old view
            if (AppState.textSession != null)
            {
                AppState.collageView.removeView(AppState.textSession);
            }
            AppState.textSession = new StickerView(getActivity(), bitmap);
            AppState.collageView.addView(AppState.textSession);
        }
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(editText.getWindowToken(), 0);
        ((MainActivity) getActivity()).closeFragment();
    }
}
