/*
 * Wraps one function that takes the current value and an action and returns the next value paired
 * with a list of Effect objects typed by the same action.
 */
package fi.selbenix.common.reducerstore;

import java.util.List;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function2;

public final class Reducer<Value, Action> {
    private final Function2<Value, Action, Pair<Value, List<Effect<Action>>>> run;

    public Reducer(Function2<Value, Action, Pair<Value, List<Effect<Action>>>> run) {
        Intrinsics.checkNotNullParameter(run, "run");
        this.run = run;
    }

    public final Function2<Value, Action, Pair<Value, List<Effect<Action>>>> getRun() {
        return this.run;
    }
}
