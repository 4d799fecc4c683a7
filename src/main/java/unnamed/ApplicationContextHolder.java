/*
 * Takes the application-wide Context from any Context passed in, fails fast if the argument or its
 * application context is null, and returns that same object from both getters.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.common.internal.Preconditions;

public final class ApplicationContextHolder {

  private final Context appContext;
  private final Context appContextRef;

  public ApplicationContextHolder(Context context) {
    Preconditions.checkNotNull(context);
    appContext = context.getApplicationContext();
    Preconditions.checkNotNull(
            appContext,
            "Application context can't be null");
    appContextRef = appContext;
  }

  public final Context getAppContext() {
    return appContext;
  }

  public final Context getAppContextRef() {
    return appContextRef;
  }
}
