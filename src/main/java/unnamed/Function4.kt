package unnamed

    /**
     * A function with 4 arguments
     */
    interface Function4<P1, P2, P3, P4, R: Any?> : ResultType<R> {
        /**
         * Takes all four arguments in order. R may be nullable.
         */
        operator fun invoke(p1: P1, p2: P2, p3: P3, p4: P4): R
    }
