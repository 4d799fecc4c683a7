package unnamed

/** Base of the presenters that the fragment bases make through createPresenter(). */
open class BasePresenter

/** The presenter of a screen that has no presenter logic. */
class EmptyPresenter : BasePresenter()

/** The presenter of the create-baby page; the fragment itself starts the create screens. */
class CreateBabyPresenter : BasePresenter()
