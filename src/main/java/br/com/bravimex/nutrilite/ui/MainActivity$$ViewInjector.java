/*
 * Connects MainActivity's three buttons to its action methods for ButterKnife. inject first lets
 * BaseActivity's binder handle the inherited views. It then finds each button in source and
 * attaches a debouncing click listener that forwards to the matching method. reset only delegates,
 * because no fields of this class are bound.
 */
package br.com.bravimex.nutrilite.ui;

import android.view.View;
import android.widget.ImageButton;

import br.com.bravimex.nutrilite.R;
import br.com.bravimex.nutrilite.ui.common.BaseActivity$$ViewInjector;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class MainActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final br.com.bravimex.nutrilite.ui.MainActivity target, Object source) {
    BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    // findRequiredView fails when the id is absent from source, and this string names the binding
    // in that error.
    view = finder.findRequiredView(source, R.id.btn_access, "method 'actionAccess'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          // The cast throws ClassCastException if the layout puts another widget type under this
          // id.
          target.actionAccess((ImageButton) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_test, "method 'actionTest'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.actionTest((ImageButton) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_register, "method 'actionRegister'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.actionRegister((ImageButton) p0);
        }
      });
  }

  public static void reset(br.com.bravimex.nutrilite.ui.MainActivity target) {
    BaseActivity$$ViewInjector.reset(target);
  }
}
