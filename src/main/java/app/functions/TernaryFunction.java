package app.functions;

public interface TernaryFunction extends c4.a_2 {
    Object applyWith(y4.i_2 environment, Object one, Object two);
}
