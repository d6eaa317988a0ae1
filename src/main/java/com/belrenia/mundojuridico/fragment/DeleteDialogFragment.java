/*
 * Confirmation dialog without a title. Either button dismisses it, and only tv_delete then calls
 * the OnDeleteListener held in mListener.
 */
package com.belrenia.mundojuridico.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.controller.MainController;

public class DeleteDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * The caller sets this after construction. As a plain field, it is null in a dialog the system
     * recreates, so delete then only dismisses.
     */
    public OnDeleteListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DeleteDialog);
    }

    public DeleteDialogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_delete, container, false);
        view.findViewById(R.id.tv_close).setOnClickListener(this);
        view.findViewById(R.id.tv_delete).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // MainController.showContent needs MainController.mMainActivity to be set.
        MainController.showContent();
    }

    @Override
    public void onClick(View v) {
        // Dismissing first closes the dialog whichever view was tapped, before any listener runs.
        dismiss();
        switch (v.getId()) {
            case R.id.tv_delete:
                if (mListener != null) {
                    mListener.onClick();
                }
                break;

            default:
                break;
        }

    }

    public interface OnDeleteListener {
        public void onClick();
    }
}
