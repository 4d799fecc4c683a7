package unnamed

/**
 * A RuntimeException that is thrown with or without a message.
 */
class DataException : RuntimeException {
    constructor() : super()

    constructor(s: String) : super(s)
}
