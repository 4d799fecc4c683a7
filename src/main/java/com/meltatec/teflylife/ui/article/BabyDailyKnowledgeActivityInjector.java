/*
 * Gives BabyDailyKnowledgeActivity its Api by writing the api field directly.
 */
package com.meltatec.teflylife.ui.article;

import com.meltatec.teflylife.data.Api;

public final class BabyDailyKnowledgeActivityInjector {
  public static void injectApi(BabyDailyKnowledgeActivity instance, Api api) {
    instance.api = api;
  }
}
