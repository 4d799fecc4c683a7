package unnamed;

import com.meltatec.teflylife.data.Api;

public final class OrderPayDialogFragmentInjector {
  public static void injectApi(OrderPayDialogFragment instance, Api api) {
    instance.api = api;
  }
}
