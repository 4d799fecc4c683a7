/*
 * KeyWords stores these by ordinal, so reordering constants changes decoded types.
 */
package com.meltatec.teflylife.data.model

enum class KeywordsViewType {
  HotKeyword, LocalKeyword, HotTitle, LocalTitle, CleanLocal
}
