/*
 * Wires the login screen's views into LoginActivity. It runs the BaseActivity bindings first, then
 * looks up each required view by id and casts it into the matching field. For each button it also
 * installs a click listener that forwards to the named action method. These listeners are
 * ButterKnife's debouncing kind, which drops a repeat click that arrives before the first has been
 * dispatched. reset nulls the fields, starting with the base ones.
 */
package br.com.bravimex.nutrilite.ui.login.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import br.com.bravimex.nutrilite.R;
import br.com.bravimex.nutrilite.ui.common.BaseActivity$$ViewInjector;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class LoginActivity$$ViewInjector {
  /**
   * target is final so the anonymous listeners can capture it. Each listener therefore keeps the
   * activity reachable from its view.
   */
  public static void inject(ButterKnife.Finder finder, final LoginActivity target, Object source) {
    BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    // This description goes into the error raised when the id is missing from the layout. It names
    // both the field and the handler bound to that view.
    view = finder.findRequiredView(source, R.id.btn_business, "field 'vBusiness' and method 'actionBusiness'");
    target.vBusiness = (Button) view;
    // Clicks on the business toggle call actionBusiness with the clicked view.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.actionBusiness(p0);
        }
      });
    // Clicks on the client toggle call actionClient with the clicked view.
    view = finder.findRequiredView(source, R.id.btn_client, "field 'vClient' and method 'actionClient'");
    target.vClient = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.actionClient(p0);
        }
      });
    // The help, forget, access and terms buttons follow the same pattern: field assignment, then a
    // listener calling the matching action method.
    view = finder.findRequiredView(source, R.id.btn_help, "field 'vHelp' and method 'actionHelp'");
    target.vHelp = (ImageButton) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.actionHelp(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_forget, "field 'vForgetPassword' and method 'actionForgetPassword'");
    target.vForgetPassword = (ImageButton) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.actionForgetPassword(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_access, "field 'vAccess' and method 'actionAccess'");
    target.vAccess = (ImageButton) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.actionAccess(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_terms, "field 'vTerms' and method 'actionTerms'");
    target.vTerms = (ImageButton) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.actionTerms(p0);
        }
      });
    // The text inputs, the checkbox and the two layouts get fields only, with no click handling
    // attached.
    view = finder.findRequiredView(source, R.id.edt_number, "field 'vNumber'");
    target.vNumber = (EditText) view;
    view = finder.findRequiredView(source, R.id.edt_password, "field 'vPassword'");
    target.vPassword = (EditText) view;
    view = finder.findRequiredView(source, R.id.checkbox, "field 'vCheckTerms'");
    target.vCheckTerms = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.ll_password, "field 'vViewPassword'");
    target.vViewPassword = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.ll_forget, "field 'vViewForget'");
    target.vViewForget = (LinearLayout) view;
    // The register button has a handler but no field. It is looked up only to attach the listener,
    // so reset has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.btn_register, "method 'actionRegister'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.actionRegister(p0);
        }
      });
  }

  public static void reset(LoginActivity target) {
    // Listeners stay attached to their views. Only the field references are dropped.
    BaseActivity$$ViewInjector.reset(target);
    target.vBusiness = null;
    target.vClient = null;
    target.vHelp = null;
    target.vForgetPassword = null;
    target.vAccess = null;
    target.vTerms = null;
    target.vNumber = null;
    target.vPassword = null;
    target.vCheckTerms = null;
    target.vViewPassword = null;
    target.vViewForget = null;
  }
}
