// Stand-in for Fragmentation's anim.FragmentAnimator and DefaultNoAnimator
// (me.yokeyword:fragmentationx, not served): the enter/exit animation resource ids of a fragment.
package me.yokeyword.fragmentation.anim

open class FragmentAnimator(
    val enter: Int = 0,
    val exit: Int = 0,
    val popEnter: Int = 0,
    val popExit: Int = 0
)

class DefaultNoAnimator : FragmentAnimator()

