package unnamed

/**
 * A request that the server answered with an error: [code] is the body's status (-1 when the body
 * has none, -2 when the response could not be read) and the message its error text.
 */
class ApiError(val code: Int, message: String) : Exception(message)
