package unnamed;

import com.meltatec.teflylife.data.Api;

public final class OrderDialogFragmentInjector {
  public static void injectApi(OrderDialogFragment instance, Api api) {
    instance.api = api;
  }
}
