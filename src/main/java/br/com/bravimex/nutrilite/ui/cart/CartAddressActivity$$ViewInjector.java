/*
 * Binds CartAddressActivity's address fields, order value labels and two buttons after
 * BaseActivity's own bindings. Every lookup uses findRequiredView, so a layout missing any of
 * these ids makes injection fail, with the description string in the error. btn_access is both
 * stored in vAcess and given a click listener, because the activity hides it as well as handling
 * its clicks; btn_next only gets a listener. reset mirrors inject: it clears the base bindings,
 * then sets every field injected here back to null.
 */
package br.com.bravimex.nutrilite.ui.cart;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.bravimex.nutrilite.R;
import br.com.bravimex.nutrilite.ui.common.BaseActivity$$ViewInjector;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class CartAddressActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final br.com.bravimex.nutrilite.ui.cart.CartAddressActivity target, Object source) {
    BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.txtEndCidade, "field 'vCity'");
    // Typed as AutoCompleteTextView rather than TextView because the activity attaches a city
    // suggestion adapter to this field.
    target.vCity = (AutoCompleteTextView) view;
    view = finder.findRequiredView(source, R.id.txtEndRua, "field 'vStreet'");
    target.vStreet = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtEndBairro, "field 'vComplement'");
    target.vComplement = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtEndUF, "field 'vUF'");
    target.vUF = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtEndCep, "field 'vCEP'");
    target.vCEP = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtEndereco, "field 'vEndereco'");
    target.vEndereco = (TextView) view;
    view = finder.findRequiredView(source, R.id.btn_access, "field 'vAcess' and method 'actionAccessSite'");
    // The field and the listener are set on the same view object, so hiding vAcess also removes
    // the clickable button.
    target.vAcess = (ImageButton) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.actionAccessSite(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.txtValPedido, "field 'vValPedido'");
    target.vValPedido = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtValPedidoValue, "field 'vValPedidoValue'");
    target.vValPedidoValue = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtValFrete, "field 'vValFrete'");
    target.vValFrete = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtValFreteValue, "field 'vValFreteValue'");
    target.vValFreteValue = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtValTotalPedido, "field 'vValTotalPedido'");
    target.vValTotalPedido = (TextView) view;
    view = finder.findRequiredView(source, R.id.txtValTotalPedidoValue, "field 'vValTotalPedidoValue'");
    target.vValTotalPedidoValue = (TextView) view;
    // Forwards the raw View, since actionNextStep takes a View rather than a specific widget type.
    view = finder.findRequiredView(source, R.id.btn_next, "method 'actionNextStep'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.actionNextStep(p0);
        }
      });
  }

  /**
   * Nulling the fields lets the activity drop its references to views it no longer shows.
   */
  public static void reset(br.com.bravimex.nutrilite.ui.cart.CartAddressActivity target) {
    BaseActivity$$ViewInjector.reset(target);
    target.vCity = null;
    target.vStreet = null;
    target.vComplement = null;
    target.vUF = null;
    target.vCEP = null;
    target.vEndereco = null;
    target.vAcess = null;
    target.vValPedido = null;
    target.vValPedidoValue = null;
    target.vValFrete = null;
    target.vValFreteValue = null;
    target.vValTotalPedido = null;
    target.vValTotalPedidoValue = null;
  }
}
