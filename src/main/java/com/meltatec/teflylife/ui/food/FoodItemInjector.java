/*
 * Targets BabyFoodFragment, setting its api field directly.
 */
package com.meltatec.teflylife.ui.food;

import com.meltatec.teflylife.data.Api;

public final class FoodItemInjector {
  public static void injectApi(BabyFoodFragment instance, Api api) {
    instance.api = api;
  }
}
