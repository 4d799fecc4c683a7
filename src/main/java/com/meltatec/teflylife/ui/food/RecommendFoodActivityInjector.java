/*
 * Gives RecommendFoodActivity its Api by writing the api field directly.
 */
package com.meltatec.teflylife.ui.food;

import com.meltatec.teflylife.data.Api;

public final class RecommendFoodActivityInjector {
  public static void injectApi(RecommendFoodActivity instance, Api api) {
    instance.api = api;
  }
}
