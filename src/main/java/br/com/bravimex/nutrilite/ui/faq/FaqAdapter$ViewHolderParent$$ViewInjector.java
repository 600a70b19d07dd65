/*
 * Fills a question-row holder with its expand/collapse icon and its title text view from the
 * inflated row. It fails with the quoted field name if either id is absent. reset nulls both
 * references.
 */
package br.com.bravimex.nutrilite.ui.faq;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.bravimex.nutrilite.R;

import butterknife.ButterKnife;

public class FaqAdapter$ViewHolderParent$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, FaqAdapter.ViewHolderParent target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'vImage'");
    target.vImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.title, "field 'vTitle'");
    target.vTitle = (TextView) view;
  }

  public static void reset(FaqAdapter.ViewHolderParent target) {
    target.vImage = null;
    target.vTitle = null;
  }
}
