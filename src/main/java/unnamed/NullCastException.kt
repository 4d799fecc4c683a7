package unnamed

/**
 * 将 null 强制转换为非空类型时抛出的异常。
 */
open class NullCastException(message: String) : ClassCastException(message)
