/*
 * Binds CartActivity's list and two text views into its fields after BaseActivity's bindings, and
 * routes the close-purchase button to actionNextStep through a debouncing listener. reset clears
 * the base bindings and then sets the three fields to null, so the activity keeps no stale views.
 */
package br.com.bravimex.nutrilite.ui.cart;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.bravimex.nutrilite.R;
import br.com.bravimex.nutrilite.ui.common.BaseActivity$$ViewInjector;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class CartActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final br.com.bravimex.nutrilite.ui.cart.CartActivity target, Object source) {
    BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.lojaLista, "field 'vList'");
    // The cast throws ClassCastException if the layout puts a different widget type under this id.
    target.vList = (ListView) view;
    view = finder.findRequiredView(source, R.id.carrinhoSomatorio, "field 'vCartPrice'");
    target.vCartPrice = (TextView) view;
    view = finder.findRequiredView(source, R.id.score, "field 'vCartPoints'");
    target.vCartPoints = (TextView) view;
    view = finder.findRequiredView(source, R.id.btnCarrinhoFecharCompra, "method 'actionNextStep'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.actionNextStep(p0);
        }
      });
  }

  public static void reset(br.com.bravimex.nutrilite.ui.cart.CartActivity target) {
    BaseActivity$$ViewInjector.reset(target);
    target.vList = null;
    target.vCartPrice = null;
    target.vCartPoints = null;
  }
}
