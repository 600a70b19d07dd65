/*
 * Looks up the answer TextView in an inflated child row and stores it in the holder. reset drops
 * that reference again.
 */
package br.com.bravimex.nutrilite.ui.faq;

import android.view.View;
import android.widget.TextView;

import br.com.bravimex.nutrilite.R;

import butterknife.ButterKnife;

public class FaqAdapter$ViewHolderChild$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, FaqAdapter.ViewHolderChild target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text, "field 'vText'");
    target.vText = (TextView) view;
  }

  public static void reset(FaqAdapter.ViewHolderChild target) {
    target.vText = null;
  }
}
