package com.meltatec.teflylife.ui.video;

import unnamed.ch;
import unnamed.ii2;

public final class VideoPlayerActivityInjector implements ii2<VideoPlayerActivity> {
  

  /**
   * Stores the ch argument in videoCacheProxy; no other field is set.
   */
  public static void injectPlayer(VideoPlayerActivity instance, ch player) {
    instance.videoCacheProxy = player;
  }
}
