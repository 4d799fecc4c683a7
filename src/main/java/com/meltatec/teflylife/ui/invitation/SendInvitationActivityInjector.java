/*
 * Sets the api field of a SendInvitationActivity to the Api instance it is given.
 */
package com.meltatec.teflylife.ui.invitation;

import com.meltatec.teflylife.data.Api;

public final class SendInvitationActivityInjector {
  public static void injectApi(SendInvitationActivity instance, Api api) {
    instance.api = api;
  }
}
