// Stand-in for youth Banner's listener (com.youth.banner:banner 1.4, not served).
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
