/*
 * Callback contract that takes a coroutine context and two objects and returns an object.
 */
package app.functions;

public interface TernaryFunction extends kotlin.Function<Object> {
    Object applyWith(kotlin.coroutines.CoroutineContext environment, Object one, Object two);
}
