/*
 * Empty inject and reset hooks that ButterKnife finds for BaseActivity, so binding or resetting a
 * BaseActivity touches no fields.
 */
package br.com.bravimex.nutrilite.ui.common;

import butterknife.ButterKnife;

/**
 * BaseActivity binds no views of its own; the subclass injectors call these first.
 */
public class BaseActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final BaseActivity target, Object source) {
  }

  public static void reset(BaseActivity target) {
  }
}
