package com.meltatec.teflylife.ui.video;

import com.danikula.videocache.HttpProxyCacheServer;
import dagger.MembersInjector;

public final class VideoPlayerActivityInjector {
  

  /**
   * Stores the HttpProxyCacheServer argument in videoCacheProxy; no other field is set.
   */
  public static void injectPlayer(VideoPlayerActivity instance, HttpProxyCacheServer player) {
    instance.videoCacheProxy = player;
  }
}
