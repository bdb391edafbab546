/*
 * Callback contract that takes two arbitrary objects and returns an object.
 */
package app.functions;

public interface BinaryFunction extends kotlin.Function<Object> {
    Object apply(Object one, Object two);
}
