package app.functions;

public interface BinaryFunction extends c4.a_2 {
    Object apply(Object one, Object two);
}
