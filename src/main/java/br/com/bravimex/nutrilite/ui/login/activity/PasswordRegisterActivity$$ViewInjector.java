/*
 * Binds the password registration screen's views and its send handler onto a
 * PasswordRegisterActivity, and clears them again in reset. inject first runs the base activity's
 * binding. It then looks up each required view by id through the ButterKnife finder, casts it and
 * stores it in the matching target field. Finally it wires the access button to
 * actionSendPassword.
 */
package br.com.bravimex.nutrilite.ui.login.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import br.com.bravimex.nutrilite.R;
import br.com.bravimex.nutrilite.ui.common.BaseActivity$$ViewInjector;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class PasswordRegisterActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PasswordRegisterActivity target, Object source) {
    // Inherited fields are bound by the base injector before this class's own fields.
    BaseActivity$$ViewInjector.inject(finder, target, source); 
    View view;
    view = finder.findRequiredView(source, R.id.btn_business, "field 'vBusiness'");
    target.vBusiness = (Button) view;
    view = finder.findRequiredView(source, R.id.btn_client, "field 'vClient'");
    target.vClient = (Button) view;
    view = finder.findRequiredView(source, R.id.edt_number, "field 'vNumber'");
    target.vNumber = (EditText) view;
    view = finder.findRequiredView(source, R.id.edt_password, "field 'vPassword'");
    target.vPassword = (EditText) view;
    // The access button is not stored in a field. Only the click listener below holds on to it,
    // and that listener drops repeated clicks that arrive close together.
    view = finder.findRequiredView(source, R.id.btn_access, "method 'actionSendPassword'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.actionSendPassword(p0);
        }
      });
  }

  /**
   * Only the four fields are nulled; the listener set on the access button stays attached.
   */
  public static void reset(PasswordRegisterActivity target) {
    BaseActivity$$ViewInjector.reset(target);
    target.vBusiness = null;
    target.vClient = null;
    target.vNumber = null;
    target.vPassword = null;
  }
}
