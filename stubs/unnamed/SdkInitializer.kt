// Stand-in for a third-party SDK's entry point that App.onCreate calls with the application right
// after Fresco (SdkInitializer.init); the code does not say which SDK it is. It starts nothing.
package unnamed

import android.app.Application

object SdkInitializer {
    @JvmStatic fun init(application: Application) {}
}
