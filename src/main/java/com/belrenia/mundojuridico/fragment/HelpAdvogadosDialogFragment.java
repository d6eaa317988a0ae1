/*
 * Shows a full-height dialog with no title, holding three header and text pairs and an OK button
 * that dismisses it. The texts are set from string resources in onCreateView, and
 * MainController.showContent is called on every resume, as in the about page.
 */
package com.belrenia.mundojuridico.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.controller.MainController;

/**
 * Ajuda da primeira visita aos advogados: os três passos da busca (estado, cidade, advogado),
 * com os mesmos textos que cada tela mostra no seu cabeçalho.
 */
public class HelpAdvogadosDialogFragment extends DialogFragment implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is created.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullHeightDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each TextView gets its string in code, so any text the layout itself holds is replaced.
        View view = inflater.inflate(R.layout.fragment_help_advogados, container, false);

        ((TextView) view.findViewById(R.id.tv_help_advogado_1_header)).setText(R.string.help_advogado_1_header);
        ((TextView) view.findViewById(R.id.tv_help_advogado_1_text)).setText(R.string.help_advogado_1_text);
        ((TextView) view.findViewById(R.id.tv_help_advogado_2_header)).setText(R.string.help_advogado_2_header);
        ((TextView) view.findViewById(R.id.tv_help_advogado_2_text)).setText(R.string.help_advogado_2_text);
        ((TextView) view.findViewById(R.id.tv_help_advogado_3_header)).setText(R.string.help_advogado_3_header);
        ((TextView) view.findViewById(R.id.tv_help_advogado_3_text)).setText(R.string.help_advogado_3_text);

        view.findViewById(R.id.bt_ok).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on each resume, including when the dialog comes back from the background.
        MainController.showContent();
    }

    @Override
    public void onClick(View v) {
        // Only the OK button is wired to this listener.
        switch (v.getId()) {
            case R.id.bt_ok:
                dismiss();
                break;
        }
    }
}
