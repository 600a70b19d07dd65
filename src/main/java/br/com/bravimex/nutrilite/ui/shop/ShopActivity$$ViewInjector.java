/*
 * Binds the shop list view into ShopActivity.vList after the base binding, and nulls it again
 * after the base reset.
 */
package br.com.bravimex.nutrilite.ui.shop;

import android.view.View;
import android.widget.ListView;

import br.com.bravimex.nutrilite.R;
import br.com.bravimex.nutrilite.ui.common.BaseActivity$$ViewInjector;

import butterknife.ButterKnife;

public class ShopActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, ShopActivity target, Object source) {
    BaseActivity$$ViewInjector.inject(finder, target, source); 
    View view;
    // findRequiredView fails with this description if the layout has no such view.
    view = finder.findRequiredView(source, R.id.lojaLista, "field 'vList'");
    target.vList = (ListView) view;
  }

  public static void reset(ShopActivity target) {
    BaseActivity$$ViewInjector.reset(target);
    target.vList = null;
  }
}
