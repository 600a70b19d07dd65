/*
 * Puts a count badge over any view by inserting a FrameLayout into the view tree; later badges
 * made for the same view forward to the badge already drawn. The constructor picks the role by
 * looking at the target's parent, and the overridden text and visibility methods then either act
 * on this TextView or delegate to badgeVisivel. Call it on the UI thread, with a target that
 * already has a ViewGroup parent.
 */
package br.com.bravimex.nutrilite.helpers.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count badge drawn over the top right corner of a target view. The first badge made for a
 * target wraps it in a FrameLayout that takes the target's place (same index and layout params in
 * the same parent) and holds the target and the badge; the target keeps its id. The badge starts
 * hidden.
 * <p>
 * Screens make more than one badge for the same cart button (the one they hand to their adapter,
 * then the one Diversos.configuraRodape makes). A badge made for a target that is already wrapped
 * draws nothing of its own: its text, show, increment and isShown all act on the first badge, so
 * whichever of them a caller updates is the one seen.
 */
public class BadgeView extends TextView {

    /**
     * The badge actually drawn over the target: this one, or the one the target already had.
     */
    private BadgeView badgeVisivel;

    public BadgeView(Context context, View target) {
        super(context);

        ViewParent parent = target.getParent();
        // The wrapper's type marks a target as already badged; any other parent means this is the
        // first badge, which styles itself and wraps the target.
        if (parent instanceof MolduraBadge) {
            badgeVisivel = ((MolduraBadge) parent).badge;
        } else {
            badgeVisivel = this;
            configuraAparencia();
            envolveAlvo(context, target);
        }
    }

    private void configuraAparencia() {
        float densidade = getResources().getDisplayMetrics().density;

        GradientDrawable fundo = new GradientDrawable();
        fundo.setColor(Color.RED);
        // Sizes are given in dp and multiplied by the screen density, e.g. a radius of 8 becomes
        // 24 px at density 3.
        fundo.setCornerRadius(8 * densidade);
        setBackground(fundo);

        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setTypeface(Typeface.DEFAULT_BOLD);
        setGravity(Gravity.CENTER);
        int horizontal = (int) (5 * densidade);
        int vertical = (int) (1 * densidade);
        setPadding(horizontal, vertical, horizontal, vertical);
    }

    private void envolveAlvo(Context context, View target) {
        ViewGroup pai = (ViewGroup) target.getParent();
        // Index and layout params are read before removeView, so the wrapper goes back into
        // exactly the same slot and keeps the parent's order and any rules or weights the target
        // had.
        int indice = pai.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        pai.removeView(target);

        MolduraBadge moldura = new MolduraBadge(context, this);
        // The target fills the wrapper, while the wrapper takes the target's old layout params, so
        // the on-screen size stays the same.
        moldura.addView(target, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the target, so it draws above it.
        moldura.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT));
        setVisibility(View.GONE);

        pai.addView(moldura, indice, params);
    }

    private boolean isVisivel() {
        // Still null while TextView's constructor runs.
        return badgeVisivel == null || badgeVisivel == this;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (isVisivel()) {
            super.setText(text, type);
        } else {
            // A delegating badge keeps no text of its own, so text set through it lands on the
            // first badge.
            badgeVisivel.setText(text, type);
        }
    }

    @Override
    public CharSequence getText() {
        if (isVisivel()) {
            return super.getText();
        }
        return badgeVisivel.getText();
    }

    @Override
    public boolean isShown() {
        if (isVisivel()) {
            return super.isShown();
        }
        return badgeVisivel.isShown();
    }

    public void show() {
        // Even a delegating badge shows the shared badge, since its own view was never added to
        // the layout.
        badgeVisivel.setVisibility(View.VISIBLE);
    }

    /**
     * Adds offset to the number shown; an empty badge counts from 0, so increment(1) shows "1".
     * Showing the badge is left to show().
     */
    public void increment(int offset) {
        CharSequence texto = getText();
        // Text that is not a plain integer, such as "9+", makes parseInt throw
        // NumberFormatException.
        int valor = texto.length() == 0 ? 0 : Integer.parseInt(texto.toString());
        setText(String.valueOf(valor + offset));
    }

    /**
     * The FrameLayout put in the target's place; it remembers its badge so later badges for the
     * same target find it.
     */
    private static class MolduraBadge extends FrameLayout {

        private final BadgeView badge;

        MolduraBadge(Context context, BadgeView badge) {
            super(context);
            this.badge = badge;
        }
    }
}
