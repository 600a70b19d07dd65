/*
 * Binds the FAQ screen's expandable list into FaqActivity after the BaseActivity bindings, and
 * clears that field again on reset.
 */
package br.com.bravimex.nutrilite.ui.faq;

import android.view.View;
import android.widget.ExpandableListView;

import br.com.bravimex.nutrilite.R;
import br.com.bravimex.nutrilite.ui.common.BaseActivity$$ViewInjector;

import butterknife.ButterKnife;

public class FaqActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, FaqActivity target, Object source) {
    // Base bindings run first so the inherited fields are set before this class's own.
    // findRequiredView throws with the quoted field description if the layout lacks the id.
    BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.lista, "field 'vExpandableList'");
    target.vExpandableList = (ExpandableListView) view;
  }

  public static void reset(FaqActivity target) {
    BaseActivity$$ViewInjector.reset(target);
    target.vExpandableList = null;
  }
}
