// Stand-in for Kotlin's TypeIntrinsics arity check, for the one function type used here.
package typecheck;

import functions.BiFunction;

public final class TypeIntrinsics {
    public static final void checkArity(int arity, Object function) {
        if (function != null && !(arity == 2 && function instanceof BiFunction)) {
            throw new ClassCastException(function.getClass().getName() + " cannot be cast to a function of arity " + arity);
        }
    }
}
