package com.welvera.android.domovea.ui.common.support.activity.actionbar;

import android.view.View;

/**
 * Description d'un bouton de l'action bar : son texte (affiche ou lu comme description) et son
 * listener de clic.
 * 
 */
public abstract class AbstractButtonData {

    private final View.OnClickListener clickListener;
    private final String text;

    /**
     * Cree un objet decrivant un bouton.
     * 
     * @param clickListener Le listener a attacher au bouton.
     * @param text Le texte du bouton (ou sa description pour un bouton image), peut etre null.
     */
    protected AbstractButtonData(View.OnClickListener clickListener, String text) {
        this.clickListener = clickListener;
        this.text = text;
    }

    /**
     * Retourne le texte du bouton.
     */
    public String getText() {
        return text;
    }

    /**
     * Retourne le listener a attacher au bouton.
     */
    public View.OnClickListener getClickListener() {
        return clickListener;
    }
}
