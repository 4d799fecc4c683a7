package com.meltatec.teflylife.ui.timeline.widget

/**
 * 时间轴的帖子
 */
interface TimelinePostItem
