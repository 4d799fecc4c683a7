/*
 * Sets the api field of an EditPrivilegeActivity to the Api instance it is given.
 */
package com.meltatec.teflylife.ui.invitation;

import com.meltatec.teflylife.data.Api;

public final class EditPrivilegeActivityInjector {
  public static void injectApi(EditPrivilegeActivity instance, Api api) {
    instance.api = api;
  }
}
