/*
 * Binds the finish-registration screen into LoginFinishRegisterActivity. After the BaseActivity
 * bindings, it sets the two mode buttons and the text view. It then attaches a debounced listener
 * to the access button that calls actionAccess. reset nulls those three fields; the access button
 * has no field, so there is nothing to clear for it.
 */
package br.com.bravimex.nutrilite.ui.login.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.bravimex.nutrilite.R;
import br.com.bravimex.nutrilite.ui.common.BaseActivity$$ViewInjector;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class LoginFinishRegisterActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final LoginFinishRegisterActivity target, Object source) {
    BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.btn_business, "field 'vBusiness'");
    target.vBusiness = (Button) view;
    view = finder.findRequiredView(source, R.id.btn_client, "field 'vClient'");
    target.vClient = (Button) view;
    view = finder.findRequiredView(source, R.id.text, "field 'vText'");
    target.vText = (TextView) view;
    view = finder.findRequiredView(source, R.id.btn_access, "method 'actionAccess'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          // actionAccess is protected, and this class shares its package, so it can call the
          // method directly.
          target.actionAccess(p0);
        }
      });
  }

  public static void reset(LoginFinishRegisterActivity target) {
    BaseActivity$$ViewInjector.reset(target);
    target.vBusiness = null;
    target.vClient = null;
    target.vText = null;
  }
}
