/*
 * Sets BabyFoodActivity's api field directly; a repeat replaces it.
 */
package com.meltatec.teflylife.ui.food;

import com.meltatec.teflylife.data.Api;

public final class BabyFoodActivityInjector {
  public static void injectApi(BabyFoodActivity instance, Api api) {
    instance.api = api;
  }
}
